/*
 * Builds the navigation block of the home page as a vertical stack of rows. Each row holds one
 * category and splits its width equally among NavItemView cells for that category's items. setData
 * rebuilds all rows from the category list. drawChild overlays optional row and column divider
 * lines in the skin's divider colour, which is updated on switchSkin.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.homepage.HomeSiteList;
import com.tencent.mtt.browser.homepage.content.HomepageCard;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavListView extends SkinLinearLayout {

    private final int itemHeight = DimenRemapper.getRemappedDimen(R.dimen.bg);

    private final int rowTopMargin = DimenRemapper.getRemappedDimen(R.dimen.bn);
    private final int sideMargin = ResourceHelper.getDimensionPixelSize(R.dimen.bp);
    private final int innerMargin = ResourceHelper.getDimensionPixelSize(R.dimen.bq);
    private final int gapSize = ResourceHelper.getDimensionPixelSize(R.dimen.br);

    private int dividerColor;
    private int rowCount = 0;

    /**
     * Both divider kinds are off by default, and drawDividers paints nothing for a kind that is
     * off.
     */
    private boolean showRowDividers = false;
    private boolean showBottomDivider = false;

    private Paint dividerPaint;

    public NavListView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        dividerPaint = new Paint();
        dividerColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_fold_line);

    }

    /**
     * Expects every child to be a SkinLinearLayout row whose children are NavItemView cells, since
     * both are cast directly. A horizontal line is drawn at the top of each row after the first. A
     * vertical line is drawn at the left edge of each cell after the first, offset by the row's
     * left because cell positions are row-relative. The paint's colour is restored afterwards
     * because the same Paint is reused.
     */
    private void drawDividers(Canvas c, Paint p) {
        int count = getChildCount();

        int color = p.getColor();
        p.setColor(dividerColor);

        if (showRowDividers) {
            for (int i = 0; i < count; i++) {
                SkinLinearLayout child = (SkinLinearLayout) getChildAt(i);
                int rowLeft = child.getLeft();
                int rowTop = child.getTop();
                if (i > 0) {
                    c.drawLine(rowLeft, rowTop, child.getRight(), rowTop, p);
                }

                int itemCount = child.getChildCount();
                for (int j = 1; j < itemCount; j++) {
                    NavItemView item = (NavItemView) child.getChildAt(j);
                    int left = rowLeft + item.getLeft();
                    c.drawLine(left, rowTop + item.getTop(), left, rowTop + item.getBottom(), p);
                }

            }
        }

        if (showBottomDivider) {
            int bottom = getHeight() - 1;
            c.drawLine(sideMargin, bottom, getWidth() - sideMargin, bottom, p);
        }

        p.setColor(color);
    }

    /**
     * A null or empty list leaves the current rows untouched. Otherwise all views are removed, and
     * a row is created only for each category that has items, so rowCount counts rows actually
     * added. The first row gets an extra top margin and the last an equal bottom margin; a single
     * row gets both. Every cell uses weight 1, so three items each take a third of the row.
     */
    public void setData(ArrayList<HomeSiteList> categories, int rowLimit) {
        if (categories == null || categories.size() < 1) {
            return;
        }

        rowCount = 0;

        removeAllViews();

        int textSize = DimenRemapper.getRemappedDimen(R.dimen.bk);

        int limit = rowLimit / 4;

        SkinLinearLayout lastRow = null;
        int rows = 0;
        for (HomeSiteList cat : categories) {
            List<HomepageCard> items = cat.getItems();
            if (items == null || items.size() < 1) {
                continue;
            }
            SkinLinearLayout row = new SkinLinearLayout(getContext());
            lastRow = row;
            row.setOrientation(SkinLinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            lp.setMargins(sideMargin, 0, sideMargin, 0);
            if (rows == 0) {
                lp.setMargins(sideMargin, rowTopMargin + sideMargin, sideMargin, 0);
            } else {
                lp.setMargins(sideMargin, 0, sideMargin, 0);
            }
            row.setLayoutParams(lp);

            row.setGravity(Gravity.CENTER_VERTICAL);

            for (HomepageCard info : items) {
                String title = info.title;
                String category = info.url;
                Bitmap icon = info.icon;
                NavItemView item = new NavItemView(BrowserEngine.getInstance().getContext(), textSize);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp1.weight = 1f;
                item.setLayoutParams(lp1);
                item.setText(title);
                item.setUrl(category);
                item.setExtra(info.reportTag);
                item.setIcon(icon);
                row.addView(item);

            }
            addView(row);
            rows++;
        }

        // The bottom margin is set after the loop because the last non-empty category is known
        // only once every category has been seen.
        if (lastRow != null) {
            LinearLayout.LayoutParams lp = (LayoutParams) lastRow.getLayoutParams();
            lp.bottomMargin = rowTopMargin + sideMargin;
            lastRow.setLayoutParams(lp);
        }
        rowCount = rows;
        requestLayout();
    }

    /**
     * Dividers are drawn after each child so that they appear on top of the rows.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean br = super.drawChild(canvas, child, drawingTime);
        drawDividers(canvas, dividerPaint);
        return br;
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        dividerColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_fold_line);
    }
}
