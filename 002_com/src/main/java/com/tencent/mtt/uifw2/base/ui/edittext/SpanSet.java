/*
 * Parallel arrays of spans and their offsets, of which the first count entries are live, with
 * range queries over them.
 */
package com.tencent.mtt.uifw2.base.ui.edittext;

import android.text.Spanned;

public class SpanSet<E>
{
    E[] spans;
    int[] starts;
    int[] ends;
    private final Class<? extends E> type;
    int count;

    SpanSet(Class<? extends E> type)
    {
        this.type = type;
        this.count = 0;
    }

    public void clear()
    {
        // Nulls the live span references but leaves count and the offset arrays as they are.
        for (int i = 0; i < this.count; i++)
        {
            spans[i] = null;
        }
    }

    public void removeSpans(Spanned text, int startInPara, int endInPara)
    {
        this.count = 0;
    }

    public boolean hasOverlap(int startInPara, int endInPara)
    {
        // Comparisons are strict, so span [0,5) against range [5,8) gives false.
        for(int i = 0; i < this.count; ++i)
        {
            int spanStart = this.starts[i];
            int spanEnd = this.ends[i];
            if(spanStart < endInPara && spanEnd > startInPara)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the nearest span start or end strictly between start and limit, else limit: spans
     * [2,5) and [4,8) with start 0 and limit 10 give 2.
     */
    int nextTransition(int start, int limit)
    {
        for (int i = 0; i < this.count; ++i)
        {
            int spanStart = this.starts[i];
            int spanEnd = this.ends[i];
            if (spanStart > start && spanStart < limit)
            {
                limit = spanStart;
            }
            if (spanEnd > start && spanEnd < limit)
            {
                limit = spanEnd;
            }
        }
        return limit;
    }

}
