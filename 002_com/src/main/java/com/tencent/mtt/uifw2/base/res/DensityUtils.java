/*
 * Converts dp values to whole pixels using the display density, which is read once from the app
 * engine's context. It also precomputes a table of such pixel sizes as static constants.
 */
package com.tencent.mtt.uifw2.base.res;

import com.tencent.mtt.uifw2.QBUIAppEngine;

public class DensityUtils {
    /**
     * Read when the class initializes, so the app engine must already have an application context
     * when this class is first used. Later density changes are not seen.
     */
    private static float density = QBUIAppEngine.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
    /**
     * Rounds to the nearest pixel by adding 0.5 and truncating: at density 2.75, 9 dp gives 24.75
     * + 0.5 = 25.25, so 25 px. Truncation goes toward zero, so negative inputs round differently:
     * -1 dp at density 1.5 gives -1.5 + 0.5 = -1.
     */
    public static int dpToPx(float dpValue) {
        return (int) (density * dpValue + 0.5f);
    }

    /**
     * Every value is computed once, when this nested class initializes, from the density held at
     * that time. Fields with a letter suffix hold the same dp size as the field without one.
     */
    public static class DimenConstants {

        public static final int Dp120 = dpToPx(120);
        public static final int Dp42 = dpToPx(42);
        public static final int Dp9A = dpToPx(9);
        public static final int Dp38 = dpToPx(38);
        public static final int Dp500 = dpToPx(500);
        public static final int Dp1 = dpToPx(1);
        public static final int Dp9B = dpToPx(9);
        public static final int Dp48 = dpToPx(48);
        public static final int Dp25 = dpToPx(25);
        public static final int Dp8 = dpToPx(8);
        public static final int Dp50 = dpToPx(50);
        public static final int Dp130 = dpToPx(130);
        public static final int Dp10 = dpToPx(10);
        public static final int Dp70 = dpToPx(70);
        public static final int Dp6 = dpToPx(6);
        public static final int Dp42B = dpToPx(42);
        public static final int Dp5 = dpToPx(5);
        public static final int Dp5B = dpToPx(5);
        public static final int Dp3 = dpToPx(3);
        public static final int Dp1B = dpToPx(1);
        public static final int Dp14 = dpToPx(14);
        public static final int Dp12 = dpToPx(12);
        public static final int Dp16 = dpToPx(16);
        public static final int Dp18 = dpToPx(18);
        public static final int Dp16B = dpToPx(16);
        public static final int Dp13 = dpToPx(13);
        public static final int Dp8B = dpToPx(8);
        public static final int Dp40 = dpToPx(40);
        public static final int Dp40B = dpToPx(40);
        public static final int Dp48B = dpToPx(48);
        public static final int Dp48C = dpToPx(48);
        public static final int Dp15 = dpToPx(15);
        public static final int Dp6B = dpToPx(6);
        /**
         * Always 0 px, whatever the density.
         */
        public static final int Dp0 = dpToPx(0);
        public static final int Dp50B = dpToPx(50);
        public static final int Dp14B = dpToPx(14);
        public static final int Dp2 = dpToPx(2);
        public static final int Dp5C = dpToPx(5);
        public static final int Dp24 = dpToPx(24);
        public static final int Dp24B = dpToPx(24);
        public static final int Dp50C = dpToPx(50);
        public static final int Dp54 = dpToPx(54);
        public static final int Dp40C = dpToPx(40);
        public static final int Dp54B = dpToPx(54);
        public static final int Dp24C = dpToPx(24);
        public static final int Dp20 = dpToPx(20);
        public static final int Dp9C = dpToPx(9);
        public static final int Dp40D = dpToPx(40);
        public static final int Dp20B = dpToPx(20);
        public static final int Dp20C = dpToPx(20);
        public static final int Dp27 = dpToPx(27);
        public static final int Dp11 = dpToPx(11);
        public static final int Dp4 = dpToPx(4);
        public static final int Dp10B = dpToPx(10);
        public static final int Dp1C = dpToPx(1);
        public static final int Dp48D = dpToPx(48);
        public static final int Dp28 = dpToPx(28);
        /**
         * Fractional input: at density 3, 1.2 dp gives 3.6 + 0.5 = 4.1, so 4 px.
         */
        public static final int Dp1Point2 = dpToPx(1.2f);
        public static final int Dp16C = dpToPx(16);
        public static final int Dp7 = dpToPx(7);
        public static final int Dp3B = dpToPx(3);

        /** Heights of the address bar and the toolbar. */
        public static final int ADDRESS_BAR_HEIGHT = dpToPx(48);
        public static final int TOOLBAR_HEIGHT = dpToPx(48);
        /** An option row: its height, icon, margins; text sizes are in sp. */
        public static final int ITEM_HEIGHT = dpToPx(56);
        public static final int ICON_SIZE = dpToPx(24);
        public static final int ITEM_MARGIN = dpToPx(16);
        public static final int ICON_TEXT_MARGIN = dpToPx(12);
        /**
         * Plain numbers, not passed through dpToPx.
         */
        public static final int TEXT_SIZE_TITLE = 16;
        public static final int TEXT_SIZE_EXPLAIN = 12;
        /** Where a page indicator's dots start when it is not centred. */
        public static final int IndicatorStartOffset = dpToPx(16);
        /** The view type of the refresh footer that ends a list, apart from the items' own types. */
        public static final int VIEW_TYPE_REFRESH_FOOTER = Integer.MAX_VALUE - 1;
    }
}
