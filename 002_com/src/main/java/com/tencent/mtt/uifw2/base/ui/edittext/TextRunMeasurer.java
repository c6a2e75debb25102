/*
 * Measures per-character advance widths of one paragraph range, run by run. setText copies the
 * chars, replaces ReplacementSpan ranges with U+FFFC and, unless the text counts as simple under
 * one of three left-to-right heuristics, computes java.text.Bidi levels. measureRun and
 * measureSpanned are then called for consecutive runs. Each one advances a shared cursor and fills
 * widths from it, so runs are measured in order from the paragraph start. Instances are pooled
 * through obtain and recycle, under a lock on EMPTY_POOL.
 */
package com.tencent.mtt.uifw2.base.ui.edittext;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

import java.text.Bidi;

public class TextRunMeasurer
{
    CharSequence text;
    int start;
    int length;
    int direction;
    char[] chars;
    byte[] levels;
    float[] widths;
    boolean simpleRun;
    private int cursor;
    /**
     * EMPTY_POOL serves only as the lock object; POOL holds up to three idle measurers.
     */
    private static final Object[] EMPTY_POOL;
    private static TextRunMeasurer[] POOL;
    private TextPaint workPaint;

    static
    {
        EMPTY_POOL = new Object[0];
        POOL = new TextRunMeasurer[3];
    }

    private TextRunMeasurer()
    {
        workPaint = new TextPaint();
    }

    /**
     * Writes each char's advance from Paint.getTextWidths into widths from start onward, through a
     * temporary array of count entries, and returns their sum.
     */
    private float measureWidths(Paint paint, char[] chars, int index, int count, int contextIndex, int contextCount, int direction, float[] widths, int start)
    {
        float result = 0;
        float[] runWidths = new float[count];
        paint.getTextWidths(chars, index, count, runWidths);
        for (int i = 0; i < count; i++)
        {
            widths[start + i] = runWidths[i];
            result += runWidths[i];
        }
        return result;
    }

    static TextRunMeasurer obtain()
    {
        // Hands out the highest-index pooled measurer and clears its slot, or creates a new one
        // when every slot is empty.
        synchronized (EMPTY_POOL)
        {
            for (int i = POOL.length - 1; i >= 0; i--)
            {
                if (POOL[i] != null)
                {
                    TextRunMeasurer mc = POOL[i];
                    POOL[i] = null;
                    return mc;
                }
            }
        }
        return new TextRunMeasurer();
    }

    static TextRunMeasurer recycle(TextRunMeasurer measurer)
    {
        // Clears text and pools the measurer in the first empty slot, unless length is 1000 or
        // more or all slots are taken; always returns null.
        measurer.text = null;
        if (measurer.length < 1000)
        {
            synchronized (EMPTY_POOL)
            {
                for (int i = 0; i < POOL.length; i++)
                {
                    if (POOL[i] == null)
                    {
                        POOL[i] = measurer;
                        measurer.text = null;
                        break;
                    }
                }
            }
        }
        return null;
    }

    float measureRun(TextPaint paint, int runLength, Paint.FontMetricsInt fi)
    {
        float width = 0;
        if (fi != null)
        {
            paint.getFontMetricsInt(fi);
        }
        // The cursor is advanced before measuring, so each run starts where the previous one
        // ended.
        int offset = this.cursor;
        this.cursor += runLength;
        if (this.simpleRun)
        {
            // A simple run is all left-to-right and is measured in one call.
            int dir = this.direction == 1 ? 0 : 1;
            return this.measureWidths(paint, this.chars, offset, runLength, offset, runLength, dir, this.widths, offset);
        }
        // Splits the run into stretches of equal bidi level, with odd levels right-to-left: levels
        // 0,0,1,1,1 over a run of 5 measure [0,2) then [2,5) and return the sum.
        byte currLevel = this.levels[offset];
        int i = offset + 1;
        for (int last = offset + runLength; ; ++i)
        {
            if (i != last && this.levels[i] == currLevel)
            {
                continue;
            }
            int dir = (currLevel & 1) == 0 ? 0 : 1;
            width += this.measureWidths(paint, this.chars, offset, i - offset, offset, i - offset, dir, this.widths, offset);
            if (i == last)
            {
                break;
            }
            offset = i;
            currLevel = this.levels[i];
        }
        return width;
    }

    float measureSpanned(TextPaint paint, MetricAffectingSpan[] spans, int runLength, Paint.FontMetricsInt fi)
    {
        float width = 0;
        // Works on a copy of the paint with baselineShift reset, so the spans' measure-state
        // changes stay off the caller's paint.
        this.workPaint.set(paint);
        this.workPaint.baselineShift = 0;
        ReplacementSpan replacement = null;
        for(int i = 0; i < spans.length; ++i)
        {
            MetricAffectingSpan mas = spans[i];
            // With several ReplacementSpans, the last one in the array is used.
            if(mas instanceof ReplacementSpan)
            {
                replacement = (ReplacementSpan)mas;
            } else
            {
                mas.updateMeasureState(this.workPaint);
            }
        }

        if(replacement != null)
        {
            // The replacement's whole size goes to the run's first char and the rest get 0; the
            // cursor advances here because measureRun is not called.
            width = (float)replacement.getSize(this.workPaint, this.text, this.start + this.cursor, this.start + this.cursor + runLength, fi);
            this.widths[this.cursor] = width;
            for(int k = this.cursor + 1; k < this.cursor + runLength; ++k)
            {
                this.widths[k] = 0;
            }

            this.cursor += runLength;
        } else
        {
            width = this.measureRun(this.workPaint, runLength, fi);
        }

        if(fi != null)
        {
            // A negative shift raises the text, so ascent and top grow upward; otherwise descent
            // and bottom grow. Shift -3 turns ascent -10 into -13.
            if(this.workPaint.baselineShift < 0)
            {
                fi.ascent += this.workPaint.baselineShift;
                fi.top += this.workPaint.baselineShift;
            } else
            {
                fi.descent += this.workPaint.baselineShift;
                fi.bottom += this.workPaint.baselineShift;
            }
        }

        return width;
    }

    void setText(CharSequence text, int start, int end, android.text.TextDirectionHeuristic textDir)
    {
        this.text = text;
        this.start = start;
        this.length = end - start;
        this.cursor = 0;
        // Buffers grow only when too small, to ArrayPool sizes: length 20 gives 29 widths
        // (idealByteArraySize(80) is 116, divided by 4) and 26 chars.
        if (this.widths == null || this.widths.length < this.length)
        {
            this.widths = new float[ArrayPool.idealIntArraySize(this.length)];
        }
        if (this.chars == null || this.chars.length < this.length)
        {
            this.chars = new char[ArrayPool.idealCharArraySize(this.length)];
        }
        TextUtils.getChars(text, start, end, this.chars, 0);
        if (text instanceof Spanned)
        {
            Spanned spanned = (Spanned) text;
            ReplacementSpan[] spans = spanned.getSpans(start, end, ReplacementSpan.class);
            for (int i = 0; i < spans.length; i++)
            {
                // Span offsets become paragraph-relative and are clamped to [0, length); every
                // char they cover becomes U+FFFC, the object replacement character.
                int startInPara = spanned.getSpanStart(spans[i]) - start;
                int endInPara = spanned.getSpanEnd(spans[i]) - start;
                if (startInPara < 0)
                {
                    startInPara = 0;
                }
                if (endInPara > this.length)
                {
                    endInPara = this.length;
                }
                for (int j = startInPara; j < endInPara; j++)
                {
                    this.chars[j] = '\uFFFC';
                }
            }
        }
        // For the three left-to-right heuristics Bidi is skipped when DirectionCheck.isSimple
        // reports the chars simple; any other heuristic always runs Bidi.
        boolean useIcu = true;
        if (textDir == TextDirectionHeuristics.LTR
                || textDir == TextDirectionHeuristics.FIRSTSTRONG_LTR
                || textDir == TextDirectionHeuristics.ANYRTL_LTR)
        {
            useIcu = !DirectionCheck.isSimple(this.chars, 0, this.length);
        }
        if (useIcu)
        {
            if (this.levels == null || this.levels.length < this.length)
            {
                this.levels = new byte[ArrayPool.idealByteArraySize(this.length)];
            }
            boolean isRtl = true;
            // The heuristic's own isRtl is consulted only for heuristics other than these four;
            // RTL keeps isRtl true, and the checks below override the flags for LTR and the
            // first-strong heuristics.
            if (textDir != TextDirectionHeuristics.LTR
                    && textDir != TextDirectionHeuristics.RTL
                    && textDir != TextDirectionHeuristics.FIRSTSTRONG_LTR
                    && textDir != TextDirectionHeuristics.FIRSTSTRONG_RTL)
            {
                isRtl = textDir.isRtl(this.chars, 0, this.length);
            }
            int flags = isRtl ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT;
            if (textDir == TextDirectionHeuristics.LTR)
            {
                flags = Bidi.DIRECTION_LEFT_TO_RIGHT;
            } else if (textDir == TextDirectionHeuristics.FIRSTSTRONG_LTR)
            {
                flags = Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
            } else if (textDir == TextDirectionHeuristics.FIRSTSTRONG_RTL)
            {
                flags = Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT;
            }
            Bidi bidi = new Bidi(this.chars, 0, null, 0, this.length, flags);
            for (int i = 0; i < this.length; i++)
            {
                this.levels[i] = (byte) bidi.getLevelAt(i);
            }
            // direction is 1 for a left-to-right paragraph base and -1 otherwise; simpleRun false
            // makes measureRun split by levels.
            this.direction = bidi.baseIsLeftToRight() ? 1 : -1;
            this.simpleRun = false;
        } else
        {
            // For simple text no levels are computed, and measureRun measures each run in one
            // piece.
            this.direction = 1;
            this.simpleRun = true;
        }
    }

}
