/*
 * Draws a section divider in the navigation home page: an optional title line above a one-pixel
 * rule along the bottom edge. The title view stays gone until setTitle gets a non-empty string, so
 * an untitled divider takes only the height of its rule. The rule's colour comes from the theme
 * and is reloaded in switchSkin, and both the title margins and the rule are inset by sidePadding
 * so that they line up.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class DividerView extends SkinLinearLayout {
    private static final int padding = ResourceHelper.getDimensionPixelSize(R.dimen.ce);
    /**
     * The folder title padding minus the item shadow width, so the text and the rule start where
     * visible item content starts.
     */
    private int sidePadding = FolderTitleBar.PADDING - NavItemView2.shadowWidth;
    private ThemeTextView titleView = null;
    int lineColor = 0;
    Paint linePaint = new Paint();
    private LayoutChangeListener sizeListener = null;

    /**
     * Called from initViews and switchSkin; invalidate makes the new colour show without waiting
     * for a layout change.
     */
    private void loadLineColor() {
        this.lineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_card_operate_line);
        this.linePaint.setColor(this.lineColor);
        invalidate();
    }

    public DividerView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.titleView = new ThemeTextView(context);
        this.titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        this.titleView.setVisibility(8);
        this.titleView.setTextColorKey("theme_home_nav_fold_title_desc_text_normal");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(this.sidePadding, padding, this.sidePadding, padding);
        addView(this.titleView, layoutParams);
        loadLineColor();
    }

    public void setTitle(String str) {
        this.titleView.setText(str);
        // An empty or null title gives GONE (8), which collapses the title row; any other text
        // gives VISIBLE (0).
        int i = TextUtils.isEmpty(str) ? 8 : 0;
        if (this.titleView.getVisibility() != i) {
            this.titleView.setVisibility(i);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn on the last pixel row before the children, so a child overlapping that row paints
        // over the rule.
        canvas.drawLine(this.sidePadding, getHeight() - 1, getWidth() - this.sidePadding, getHeight() - 1, this.linePaint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        if (this.sizeListener != null) {
            this.sizeListener.onBoundsChanged(i, i2, i3, i4);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        loadLineColor();
    }
}
