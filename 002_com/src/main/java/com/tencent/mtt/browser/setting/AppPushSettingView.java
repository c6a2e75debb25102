/*
 * Builds the push settings page for one app, looked up by the appId in the given Bundle. The app's
 * push item decides which sections appear. Its alert mask adds a push switch with a description
 * naming the app, and its push mask adds a bubble switch with an illustration and its own
 * description. Each switch writes its new state straight to the push manager for this app id, and
 * onClick toggles a switch when its row is tapped. With no Bundle, an unknown app or no push item,
 * the page stays empty.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.PushItem;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AppPushSettingView extends SettingsPanelBase   implements View.OnClickListener {

    private SnapshotManager appAccountManager;
    /**
     * Stays 0 unless the constructor finds the app.
     */
    int appId;
    private SkinLinearLayout pushGroup;
    private SkinLinearLayout bubbleGroup;
    private SettingItemView pushSwitch;
    private ThemeTextView pushDescView;

    private SettingItemView bubbleSwitch;
    private QBImageView2 bubbleIcon;
    private ThemeTextView bubbleDescView = null;

    private String pushDescPrefix =  ResourceHelper.getStringById(R.string.ah3);
    private String pushDescSuffix =  ResourceHelper.getStringById(R.string.ah5);
    private String bubbleDescPrefix =  ResourceHelper.getStringById(R.string.ah2);
    private String bubbleDescSuffix =  ResourceHelper.getStringById(R.string.ah4);

    private static final String bubbleSwitchLabel =  ResourceHelper.getStringById(R.string.ah0);
    private static final String pushSwitchLabel =  ResourceHelper.getStringById(R.string.ah1);
    private static final String pushTitle =  ResourceHelper.getStringById(R.string.ags);

    /**
     * Default name, replaced by the app's title when the app is found. It is built into both
     * description texts.
     */
    private String appName = ResourceHelper.getStringById(R.string.agr);

    public AppPushSettingView(Context context, Bundle data) {
        super(context);
        if (data != null) {
            appAccountManager = BrowserEngine.getInstance().getAppAccountManager();
            AccountInfo2 app = appAccountManager.getItem(data.getInt("appId"));
            if (app != null) {
                appName = app.title;
                appId = app.getAppId();

                // Sections are built only after appName and appId are set, because the
                // descriptions and switch listeners use them.
                onRefreshStopped();
            }
        }
    }

    private void onRefreshStopped() {
        PushItem pushItem = PushManager.getInstance().getPushItem(appId);
        if(pushItem!=null){
            // The alert flags drive the push section and the push flags drive the bubble section.
            // When both masks are set, the push section comes first on the page.
            if (pushItem.isMaskAlert()) {
                showPushSection(pushItem.isOnOffAlert());
            }
            if (pushItem.isMaskPush()) {
                showBubbleSection(pushItem.isOnOffPush());
            }
        }
    }

    /**
     * Returns the app's title, or the default name when no app was found.
     */
    public String onShelfRefreshed() {
        return appName;
    }

    public void showPushSection(boolean loading) {
        if (pushGroup == null) {
            pushGroup = createItemLayout(0);
        }
        if (pushSwitch == null) {
            // The push switch uses type 103 here, while the bubble switch uses 100.
            pushSwitch = new SettingItemView(getContext(), 103);
            pushSwitch.setTitle(pushSwitchLabel);
            pushSwitch.setId(2147483637);
            pushSwitch.setOnClickListener(this);
            pushSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
                public void onCheckedChanged(View view, boolean isChecked) {
                    // Writes only this app's push setting and leaves the global flag unchanged.
                    PushManager.getInstance().setPushSwitch(
                            appId, isChecked);
                }
            });
            // The starting state comes from the push item's alert on/off flag.
            pushSwitch.setLoading(loading);
            pushGroup.addView(pushSwitch);
            // If the global push flag, which the switch in AppPushListView stores, is off, this
            // row is disabled. The check runs once, when the switch is created.
            if (!PushSettingStore.isPushEnabled()) {
                pushSwitch.setEnabled(false);
            }
        }
        if (pushGroup.getParent() == null) {
            addView(pushGroup);
        }

        if (pushDescView == null) {
            pushDescView = new ThemeTextView(getContext());
            pushDescView.setTextSize(ResourceHelper.getDimension(R.dimen.hj));
            // The text is prefix, then app name, then suffix, fixed when the view is created.
            pushDescView.setText(pushDescPrefix + appName + pushDescSuffix);
            LinearLayout.LayoutParams descLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pushDescView.setLayoutParams(descLayout);
            descLayout.setMargins(0,
                    ResourceHelper.getDimensionPixelSize(R.dimen.o8), 0, 0);
            pushDescView.setTextColorKey("theme_color_setting_push_text_normal");
            pushDescView.setGravity(Gravity.CENTER);
            addView(pushDescView);
        }
    }

    public void showBubbleSection(boolean loading) {
        if (bubbleGroup == null) {
            bubbleGroup = createItemLayout(1);
            LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams)bubbleGroup.getLayoutParams();
            pl.bottomMargin = 0;
        }
        if (bubbleSwitch == null) {
            bubbleSwitch = new SettingItemView(getContext(), 100);
            bubbleSwitch.setTitle(bubbleSwitchLabel);
            // Second fixed id, one below the push switch's, and matched in onClick.
            bubbleSwitch.setId(2147483636);
            bubbleSwitch.setOnClickListener(this);
            bubbleSwitch.showLoading(true, new SwitchView.OnCheckedChangeListener() {
                public void onCheckedChanged(View view, boolean isChecked) {
                    PushManager.getInstance().setBubbleSwitch(
                            appId, isChecked);
                }
            });
            // The starting state comes from the push item's push on/off flag.
            bubbleSwitch.setLoading(loading);
            bubbleGroup.addView(bubbleSwitch);
        }
        if (bubbleGroup.getParent() == null) {
            addView(bubbleGroup);
        }
        // Unlike the other parts, the illustration is created and added inside the bubble group,
        // below the switch, each time this method runs.
        bubbleIcon = new QBImageView2(getContext());
        // Night mode, as read at build time, adds a color key to the image. Otherwise no color key
        // is applied.
        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            bubbleIcon.setImageNormalIds("setting_bubble_desc_image_normal",
                    "theme_bookmark_item_unchecked_image_color");
        } else {
            bubbleIcon.setImageNormalIds("setting_bubble_desc_image_normal",
                    ViewBackgroundHelper.NONE);
        }
        // Full width and a fixed height from resources, with top and bottom margins inside the
        // bubble group.
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.nv));
        iconLayout.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.nw);
        iconLayout.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.nx);
        bubbleIcon.setLayoutParams(iconLayout);
        bubbleGroup.addView(bubbleIcon);

        if (bubbleDescView == null) {
            bubbleDescView = new ThemeTextView(getContext());
            bubbleDescView.setTextSize(ResourceHelper.getDimension(R.dimen.hj));
            bubbleDescView.setText(bubbleDescPrefix + appName + bubbleDescSuffix);
            LinearLayout.LayoutParams descLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bubbleDescView.setLayoutParams(descLayout);
            descLayout.setMargins(
                    0,
                    ResourceHelper.getDimensionPixelSize(R.dimen.o8),
                    0,
                    0 );
            bubbleDescView.setTextColorKey("theme_color_setting_push_text_normal");
            bubbleDescView.setGravity(Gravity.CENTER);
            addView(bubbleDescView);
        }
    }

    @Override
    public void onClick(View view) {
        // These ids are the fixed values given to the two switch rows above, and a click on either
        // row calls toggle() on that row.
        switch (view.getId()) {
            case 2147483637:
                pushSwitch.toggle();
                break;
            case 2147483636:
                bubbleSwitch.toggle();
                break;
        }
    }
}
