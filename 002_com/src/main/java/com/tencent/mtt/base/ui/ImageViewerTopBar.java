/*
 * Builds the fixed-height top bar of an image viewer, with a back button pinned left and
 * vertically centred and a page counter centred in the bar. The caller's click listener goes only
 * to the back button, and the counter text changes only through setPageIndicator. switchSkin
 * passes the theme change to both child views so their resources are reapplied along with the
 * bar's background.
 */
package com.tencent.mtt.base.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ImageViewerTopBar extends QBRelativeLayout
{
    /**
     * Read during field initialisation, so the value is ready before the constructor body uses it
     * for the bar's layout height.
     */
    public int toolbarHeight = ResourceHelper.getDimensionPixelSize(R.dimen.x8);
    public int titleTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hp);

    public QBImageView2 backButton;
    public ThemeTextView pageIndicator;

    public ImageViewerTopBar(View.OnClickListener listener)
    {
        super(BrowserEngine.getInstance().getContext());

        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, toolbarHeight));
        setBackgroundNormalIds(ViewBackgroundHelper.NONE, "imageviewer_toolbar_bkg");

        backButton = new QBImageView2(BrowserEngine.getInstance().getContext());
        backButton.setImageNormalIds("read_image_viewer_top_bar_back");
        RelativeLayout.LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);
        lParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.x9), 0, 0, 0);
        backButton.setLayoutParams(lParams);
        addView(backButton);
        // Id 2 is what a shared click listener gets from v.getId() for this button.
        backButton.setId(2);
        backButton.setOnClickListener(listener);

        pageIndicator = new ThemeTextView(BrowserEngine.getInstance().getContext());
        LayoutParams rLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLayoutParams.addRule(CENTER_IN_PARENT);
        pageIndicator.setLayoutParams(rLayoutParams);
        pageIndicator.setTextColorNormalIds("read_pic_top_bar_text");
        pageIndicator.setTextSize(titleTextSize);
        addView(pageIndicator);
    }

    public void setPageIndicator(int nCurPage, int nTotal)
    {
        // Non-positive values leave the previous text on screen: (3, 10) shows "3/10", while (0,
        // 10) changes nothing.
        if (nCurPage > 0 && nTotal > 0)
        {
            pageIndicator.setText(nCurPage + "/" + nTotal);
            pageIndicator.invalidate();
        }
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        backButton.switchSkin();
        pageIndicator.switchSkin();
    }
}
