/*
 * Resolves a dimension resource to pixels, first swapping its id for a substitute id from a table.
 * The table is built once in the static initializer, and only on tablets; wide screens get an
 * extra set of pairs. On other devices the table stays null and every id resolves unchanged.
 */
package com.tencent.mtt.browser.homepage;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

import java.util.HashMap;

public class DimenRemapper
{
    public static final boolean USE_DIMEN_MAP = HomePageBase.isTablet;
    private static HashMap<Integer, Integer> dimenMap;

    /**
     * Looks up the id in the table and falls back to the id itself when there is no table, no
     * entry, or an entry of 0. The chosen id is then resolved with
     * ResourceHelper.getDimensionPixelSize.
     */
    public static int getRemappedDimen(int id)
    {
        int dimen = id;

        if (dimenMap != null)
        {
            Integer map = dimenMap.get(dimen);

            // A stored 0 counts as no mapping, so the requested id is kept.
            if (map != null && map.intValue() != 0)
                dimen = map.intValue();
        }

        return ResourceHelper.getDimensionPixelSize(dimen);
    }

    static
    {
        dimenMap = null;

        // USE_DIMEN_MAP comes from HomePageBase.isTablet, which is fixed once at class load, so
        // the table never changes afterwards.
        if (USE_DIMEN_MAP)
        {
            dimenMap = new HashMap<Integer, Integer>();
            dimenMap.put(R.dimen.bi, R.dimen.bj);
            dimenMap.put(R.dimen.bg, R.dimen.bh);
            dimenMap.put(R.dimen.bk, R.dimen.bl);
            dimenMap.put(R.dimen.bw, R.dimen.bx);
            dimenMap.put(R.dimen.d4, R.dimen.d6);
            dimenMap.put(R.dimen.d5, R.dimen.d7);
            dimenMap.put(R.dimen.d2, R.dimen.d3);

            // The wide-screen pairs are only reached on a tablet, because this check sits inside
            // the tablet branch.
            if (HomePageBase.isWide)
            {
                dimenMap.put(R.dimen.ai, R.dimen.am);
                dimenMap.put(R.dimen.aa, R.dimen.ab);
                dimenMap.put(R.dimen.a5, R.dimen.a6);
                dimenMap.put(R.dimen.ac, R.dimen.ad);
                dimenMap.put(R.dimen.a7, R.dimen.a8);
                dimenMap.put(R.dimen.aj, R.dimen.an);
                dimenMap.put(R.dimen.ak, R.dimen.ao);
                dimenMap.put(R.dimen.al, R.dimen.ap);
                dimenMap.put(R.dimen.aa, R.dimen.ab);
                dimenMap.put(R.dimen.ae, R.dimen.af);
                dimenMap.put(R.dimen.ag, R.dimen.ah);
                dimenMap.put(R.dimen.a3, R.dimen.a4);
                dimenMap.put(R.dimen.b0, R.dimen.b1);
                dimenMap.put(R.dimen.ax, R.dimen.ay);
                dimenMap.put(R.dimen.a9, R.dimen.a_);
            }
        }
    }
}
