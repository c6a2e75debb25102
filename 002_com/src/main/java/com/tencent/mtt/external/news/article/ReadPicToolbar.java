/*
 * Builds the top overlay of the picture reader: a vertical strip holding a bottom-aligned
 * single-line title and, when requested, a ReadPortalHeaderView below it. The title bar's bottom
 * margin depends on whether the summary header is present. The strip starts hidden; its owner
 * toggles visibility and feeds the title and URL through setInfo.
 */
package com.tencent.mtt.external.news.article;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ReadPicToolbar extends SkinLinearLayout {
    private int      mTopBarHeight    = ResourceHelper
                                              .getDimensionPixelOffset(R.dimen.ud);
    private int      mSidePadding     = ResourceHelper
                                              .getDimensionPixelOffset(R.dimen.ue);
    private int      mTextSize        = ResourceHelper
                                              .getDimensionPixelOffset(R.dimen.hl);
    /**
     * Screen width minus the side padding on both sides; with width 1080 and padding 30 this is
     * 1020.
     */
    int              mContentWidth    = BrowserEngine.getInstance().getWidth2()
                                              - (mSidePadding * 2);

    private SkinLinearLayout mTopBar;
    ThemeTextView        mTitleView;
    private ReadPortalHeaderView mSummaryView;
    public ReadPicToolbar(boolean hasSummary) {
        super(BrowserEngine.getInstance().getContext());
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundNormalIds(ViewBackgroundHelper.NONE, "imageviewer_toolbar_bkg");
        mTopBar = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
        mTopBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mTopBarHeight);
        // A different bottom margin is used when a summary header follows, so the title keeps its
        // spacing from whatever sits below it.
        int btm = hasSummary ? ResourceHelper.getDimensionPixelSize(R.dimen.wd) :
                ResourceHelper.getDimensionPixelSize(R.dimen.wc);
        params.setMargins(mSidePadding, 0, mSidePadding, btm);
        mTopBar.setLayoutParams(params);
        mTopBar.setGravity(Gravity.BOTTOM);
        addView(mTopBar);

        mTitleView = new ThemeTextView(BrowserEngine.getInstance().getContext());
        mTitleView.setSingleLine(true);
        mTitleView.setTextColorKey("read_pic_top_bar_text");
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextSize(mTextSize);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mTitleView.setLayoutParams(params2);
        mTopBar.addView(mTitleView);
        if (hasSummary) {
            mSummaryView = new ReadPortalHeaderView();
            addView(mSummaryView);
        }
        // Starts GONE; it is shown only when the owning view toggles its bars.
        setVisibility(View.GONE);
    }

    public void setInfo(String title, int chapter, int total, String url) {
        // An empty or null title leaves both the previous title and the summary URL unchanged.
        if (TextUtils.isEmpty(title)) return;
        mTitleView.setText(title);
        if (mSummaryView != null) mSummaryView.setUrl(url);
        invalidate();
    }

    @Override
    public void switchSkin() {
        // The title view is reskinned explicitly after the container so its text color key is
        // reapplied.
        super.switchSkin();
        mTitleView.switchSkin();
    }
}
