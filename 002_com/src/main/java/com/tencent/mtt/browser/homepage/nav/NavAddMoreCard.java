/*
 * A full-width tappable card with a centred title that opens the card pool page. Tapping also logs
 * a user action and clears a one-time hint badge whose shown state lives in app settings.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NavAddMoreCard extends QBRelativeLayout implements View.OnClickListener
{
    private ThemeTextView titleView = null;

    public NavAddMoreCard(Context context)
    {
        super(context);
        initViews(context);
    }

    void initViews(Context context)
    {
        // The card's height comes from a dimension resource and its width matches the parent.
        int height = ResourceHelper.getDimensionPixelSize(R.dimen.dh);
        super.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        super.setFocusable(true);
        super.setOnClickListener(this);
        super.setBackgroundNormalPressIntIds(com.tencent.mtt.R.drawable.theme_home_nav_folder_bkg,
                com.tencent.mtt.R.drawable.uifw_theme_styledbtn_bg_pressed, ViewBackgroundHelper.NONE);

        titleView = new ThemeTextView(context);
        titleView.setText(ResourceHelper.getStringById(R.string.ac7));
        titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        titleView.setClickable(false);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColorNormalIds("theme_home_nav_addbar_text_normal");
        int padding = ResourceHelper.getDimensionPixelSize(R.dimen.dk);
        titleView.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleView, params);

        // show the hint badge until the card pool has been opened once
        if (BrowserEngine.getInstance().getAppSettings().shouldShowAddMoreHint()) {
            setHintVisible(true);
        }
    }

    /**
     * Shows or hides the badge icon at the title's top-right corner.
     */
    public void setHintVisible(boolean visible)
    {
        if (visible) {
            titleView.setTopRightIcon(true, null, 0, 0, 3);
        } else {
            titleView.setTopRightIcon(false, null);
        }
    }

    /**
     * Each tap logs the action and opens the card pool page. The badge setting is cleared only on
     * the first tap while it is still set, so later taps leave the settings untouched.
     */
    @Override
    public void onClick(View view)
    {
        StatManager.getInstance().addUserAction("H81");
        BrowserEngine.getInstance().openUrl("qb://navicardpool", (byte) 5, 1);
        AppSettings settings = BrowserEngine.getInstance().getAppSettings();
        if (settings.shouldShowAddMoreHint()) {
            settings.setShowAddMoreHint(false);
            titleView.setTopRightIcon(false, null);
        }
    }

    @Override
    public String toString()
    {
        // Returns a fixed label instead of the default object description.
        return "Add More";
    }
}
