/*
 * A settings panel with two side-by-side selectable buttons choosing between phone and pad layout,
 * stored in the inherited settingsConfig, where mode 0 is treated as pad. Clicking the button for
 * the mode not in effect opens a confirmation dialog; confirming flips the stored mode, commits
 * preferences, moves the task to the back and flags a relaunch, which onStop carries out by
 * scheduling MainActivity through AlarmManager and killing the process. Button selection is
 * re-derived from settingsConfig after the row is built and after each dialog dismissal. A static
 * helper separately posts a one-time tip suggesting the switch based on screen size.
 */
package com.tencent.mtt.browser.setting;

import MTT.TipsMsg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ThemeSwitchPage extends SettingsPanelBase implements View.OnClickListener {

    QBImageTextView phoneSwitch;
    QBImageTextView padSwitch;
    SkinLinearLayout switchContainer;
    Bitmap phoneBitmap;
    Bitmap padBitmap;
    /**
     * Set only by confirming the dialog, reset at the start of every dialog button click, and read
     * by onStop.
     */
    boolean relaunchPending = false;

    /**
     * Loads the two bitmaps, then builds the button row; building ends by syncing selection from
     * settingsConfig, so the page opens with the current mode highlighted.
     */
    public ThemeSwitchPage(Context context, Bundle args){
        super(context);
        endTouch();
        isVertical();
    }

    /**
     * Runs only while the pending flag is set and clears it after one evaluation whether or not a
     * tip was sent, so the check happens once per setting of the flag.
     */
    public static void applyPendingTheme(){
        BrowserEngine model = BrowserEngine.getInstance();
        if(model.getSettings().isPadSwitchTipPending()){
            TipsMsg tips = new TipsMsg();
            tips.title = ResourceHelper
                    .getStringById(R.string.at);
            tips.type = 1;
            tips.url = "qb://setting/switchpad";
            int h = model.getScreenWidth();
            int i = model.getScreenHeight();
            // Smaller screen side in density-independent units, e.g. 1200 px at 240 dpi gives 1200
            // * 160 / 240 = 800, and 1080 px at 320 dpi gives 540.
            int dbp = Math.min(h, i) * 160 / model.getScreenDensityDpi();
            // Above 700 on a pad device sends the ah8 tip, 600 to 700 on a non-pad device sends
            // ah9, and anything else sends nothing; 800 on a pad device takes the first branch,
            // 540 takes none.
            if(dbp > 700 && DeviceUtils2.isPadDevice()){
                tips.content = ResourceHelper
                        .getStringById(R.string.ah8);
                model.getPushHandler().sendTips(0, 0, 0L, tips);
            } else if(dbp >= 600 && dbp <= 700 && !DeviceUtils2.isPadDevice()){
                tips.content = ResourceHelper
                        .getStringById(R.string.ah9);
                model.getPushHandler().sendTips(0, 0, 0L, tips);
            }
            model.getSettings().setPadSwitchTipPending(false);
        }
    }

    private void endTouch(){
        phoneBitmap = ResourceHelper
                .getBitmapById(com.tencent.mtt.R.drawable.theme_switch_phone_normal);
        padBitmap = ResourceHelper
                .getBitmapById(com.tencent.mtt.R.drawable.theme_switch_pad_normal);
    }

    /**
     * Builds a horizontal row holding the two buttons, each with weight 1 so they share the row
     * equally; ids 0 and 1 set here are what onClick switches on.
     */
    private void isVertical(){
        switchContainer = createItemLayout(0);
        switchContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(switchContainer);
        phoneSwitch = new QBImageTextView(getContext(), 3);
        phoneSwitch.setId(0);
        // The loader flag picks which colour resources tint image and text; both buttons follow
        // the same rule.
        if(BrowserEngine.getInstance().getLoader().useCheckedImageColors){
            phoneSwitch.setImageNormalPressDisableIds(
                    "theme_switch_phone_normal",
                    "theme_bookmark_item_unchecked_image_color",
                    ViewBackgroundHelper.NONE,
                    "theme_bookmark_item_checked_image_color",
                    ViewBackgroundHelper.NONE, 128);
            phoneSwitch.setTextIds(
                    "theme_bookmark_item_unchecked_image_color",
                    "theme_bookmark_item_checked_image_color");
        } else{
            phoneSwitch.setImageNormalPressIds("theme_switch_phone_normal",
                    ViewBackgroundHelper.NONE,
                    ViewBackgroundHelper.NONE,
                    "theme_menu_item_text_pressed");
            phoneSwitch.setTextIds("theme_menu_item_text_normal",
                    "theme_menu_item_text_pressed");
        }
        phoneSwitch.setText(ResourceHelper
                .getStringById(R.string.lz));
        phoneSwitch.setOnClickListener(this);
        // Both buttons are drawn at half opacity in night mode.
        ViewAlphaHelper
                .setAlpha(
                        phoneSwitch,
                        BrowserEngine.getInstance().getLoader().isNightMode() ? 0.5F
                                : 1.0F);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0F;
        params.topMargin = sectionSpacing;
        params.bottomMargin = sectionSpacing;
        switchContainer.addView(phoneSwitch, params);
        padSwitch = new QBImageTextView(getContext(), 3);
        padSwitch.setId(1);
        if(BrowserEngine.getInstance().getLoader().useCheckedImageColors){
            padSwitch
                    .setImageNormalPressDisableIds("theme_switch_pad_normal",
                            "theme_bookmark_item_unchecked_image_color",
                            ViewBackgroundHelper.NONE,
                            "theme_bookmark_item_checked_image_color",
                            ViewBackgroundHelper.NONE, 128);
            padSwitch.setTextIds("theme_bookmark_item_unchecked_image_color",
                    "theme_bookmark_item_checked_image_color");
        } else{
            padSwitch.setImageNormalPressIds("theme_switch_pad_normal",
                    ViewBackgroundHelper.NONE,
                    ViewBackgroundHelper.NONE,
                    "theme_menu_item_text_pressed");
            padSwitch.setTextIds("theme_menu_item_text_normal",
                    "theme_menu_item_text_pressed");
        }
        padSwitch.setText(ResourceHelper
                .getStringById(R.string.m0));
        padSwitch.setOnClickListener(this);
        ViewAlphaHelper
                .setAlpha(
                        padSwitch,
                        BrowserEngine.getInstance().getLoader().isNightMode() ? 0.5F
                                : 1.0F);
        android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.weight = 1.0F;
        params1.topMargin = sectionSpacing;
        params1.bottomMargin = sectionSpacing;
        switchContainer.addView(padSwitch, params1);
        onShelfRefreshed();
    }

    /**
     * Mode 0 selects the pad button, any other value the phone button, so exactly one is selected.
     */
    void onShelfRefreshed(){
        boolean padMode = settingsConfig.getLayoutMode() == 0;
        if(padMode){
            phoneSwitch.setSelected(false);
            padSwitch.setSelected(true);
        } else{
            phoneSwitch.setSelected(true);
            padSwitch.setSelected(false);
        }
    }

    /**
     * Confirmation dialog for switching mode; the message depends on the current mode, and it is
     * not cancelable, so it closes through its buttons.
     */
    void onRefreshStopped(){
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle((String) null);
        builder.setButton2(R.string.be);
        builder.setButton1(R.string.m1, CommonDialog.ButtonType.GREEN);
        boolean padMode = settingsConfig.getLayoutMode() == 0;
        if(padMode)
            builder.setMessage(ResourceHelper
                    .getStringById((R.string.lt)));
        else
            builder.setMessage(ResourceHelper
                    .getStringById(R.string.ls));
        builder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relaunchPending = false;
                int id = v.getId();
                // Only a click reporting id 100 applies the switch; any other button leaves
                // relaunchPending false.
                if(id == 100){
                    boolean curPadMode = settingsConfig.getLayoutMode() == 0;
                    // Toggles the mode, e.g. 0 becomes 1 and 1 becomes 0.
                    settingsConfig.setLayoutMode(curPadMode ? 1 : 0);
                    // When switching into pad mode, the new mode 0, lsjd is also set to 2.
                    if(!curPadMode)
                        BrowserEngine.getInstance().getLoader().setValue("lsjd", 2);
                    // Committed before the task is moved back, so the change is stored before
                    // onStop kills the process.
                    BrowserEngine.getInstance().getPreferences().commit();
                    relaunchPending = true;
                    if(getContext() instanceof Activity)
                        ((Activity) getContext()).moveTaskToBack(true);
                }
            }
        });
        // Re-syncs selection on every dismissal: a declined switch shows the old mode again, a
        // confirmed one shows the new mode.
        builder.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onShelfRefreshed();
            }
        });
        CommonDialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        boolean padMode = settingsConfig.getLayoutMode() == 0;
        // Clicking the button that matches the current mode only re-syncs selection; clicking the
        // other one asks for confirmation, e.g. in mode 0 the phone button (id 0) opens the
        // dialog.
        switch(v.getId()){
            case 0:
                if(padMode)
                    onRefreshStopped();
                else
                    onShelfRefreshed();
                break;

            case 1:
                if(padMode)
                    onShelfRefreshed();
                else
                    onRefreshStopped();
                break;
        }
    }

    @Override
    public void onStop() {
        // The alarm is set 300 ms ahead before the process kills itself, so MainActivity starts
        // again and picks up the new mode.
        if(relaunchPending){
            AlarmManager mgr = (AlarmManager) getContext()
                    .getSystemService("alarm");
            Intent intent = new Intent(getContext(), MainActivity.class);
            PendingIntent appIntent = PendingIntent.getActivity(
                    getContext(), 0, intent, 0x10000000);
            mgr.set(1, System.currentTimeMillis() + 300L, appIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
