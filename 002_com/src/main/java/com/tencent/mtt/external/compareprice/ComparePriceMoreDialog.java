/*
 * Shows a supplied web view in a full-screen dialog, under a fixed-height title bar with a centred
 * title and a close text button on the right. The constructor reads the bar height before it
 * builds the layout, because buildContent sizes the bar from that value. The bar background and
 * the text colours depend on whether a skin is enabled and on the channel id.
 */
package com.tencent.mtt.external.compareprice;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BrowserDialog;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ComparePriceMoreDialog extends BrowserDialog {

    /**
     * Pixel height of the title bar. It is set in the constructor before buildContent runs; left
     * at 0, the bar would have no height.
     */
    private int titleBarHeight = 0;

    public ComparePriceMoreDialog(Context context, BrowserWebView compareWaveView) {
        super(context);
        titleBarHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a44);
        buildContent(context, compareWaveView);
    }

    private void buildContent(Context context, BrowserWebView compareWaveView)
    {
    	// Sets the dialog's window animation style before any content is attached.
    	super.setWindowAnim(com.android.browserirob.R.style.a7);
        RelativeLayout containLayout = new RelativeLayout(context);
        containLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The title bar needs an id so the web view container can be placed under it with
        // RelativeLayout.BELOW.
        final int containerId = 101;

        QBFrameLayout titlebar = new QBFrameLayout(context);
        titlebar.setId(containerId);
        RelativeLayout.LayoutParams titlebarLayoutPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        titlebarLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containLayout.addView(titlebar, titlebarLayoutPar);

        ThemeTextView centerTitleView = new ThemeTextView(context);
        centerTitleView.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hp));
        centerTitleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_black_normal));
        centerTitleView.setEllipsize(TextUtils.TruncateAt.END);
        centerTitleView.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.aoh));
        centerTitleView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        titlebar.addView(centerTitleView, textParams);

        //close Btn
        ThemeTextView backBtn = new ThemeTextView(context);
        backBtn.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_black_normal));
        backBtn.setEllipsize(TextUtils.TruncateAt.END);
        backBtn.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hl));
        // The close button only dismisses the dialog; it does nothing else with the web view.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        String text = ResourceHelper.getStringById(com.android.browserirob.R.string.aoi);
        backBtn.setText(text);
        backBtn.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams backBtnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The button sits at the right edge, centred vertically, and is inset by the right margin
        // from the next line.
        backBtnParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        backBtnParams.rightMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.t2);
        titlebar.addView(backBtn, backBtnParams);
        // With a skin enabled the bar uses the theme's normal title-bar background; otherwise it
        // uses the compare-price bar background.
        if(BrowserEngine.getInstance().getLoader().isSkinEnabled())
        {
            titlebar.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal));
        }
        else
        {
            titlebar.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_compareprice_morepage_titlebar_bg));
        }

        // channel-specific text colors
		if(!BrowserEngine.getInstance().getSettings().getChannelId().equals("lsjd") && !BrowserEngine.getInstance().getLoader().isSkinEnabled())
		{
	        // These colours replace the theme colours set earlier, only when no skin is enabled
	        // and the channel id is not "lsjd". getChannelId() is dereferenced, so it must not
	        // return null.
	        backBtn.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.compareprice_morepage_text_black_normal));
	        centerTitleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.compareprice_morepage_text_black_normal));
		}

        FrameLayout comparePriceLayout = new FrameLayout(context);
        comparePriceLayout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.compareprice_morepage_bg_color));
        // compareWaveView must not already have a parent, or addView throws.
        comparePriceLayout.addView(compareWaveView);

        RelativeLayout.LayoutParams compareWavePar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The container fills the height left below the title bar, so the web view never sits
        // behind the bar.
        compareWavePar.addRule(RelativeLayout.BELOW, titlebar.getId());
        containLayout.addView(comparePriceLayout, compareWavePar);

        // The RelativeLayout built above becomes the whole dialog content.
        setContentView(containLayout);
    }
}
