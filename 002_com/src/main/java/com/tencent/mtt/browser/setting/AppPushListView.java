/*
 * Builds a settings panel with a global push switch, a fixed description, and a list of apps that
 * support push, where each row shows which of its notices are on. The constructor reads the stored
 * global flag, builds the switch and list through onRefreshStopped, and then asks the push manager
 * to fetch all push apps. onCreate posts the same build again. Flipping the switch stores the flag
 * and calls onShelfRefreshed to rebuild the rows. Each fixed view is created once behind a null
 * check, so repeated builds only rebuild the app rows. Row ids count up from 18 in the same order
 * as the appItems field, and onClick uses that order to find the tapped app and send its id and
 * title on.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.AppPushManager;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;

public class AppPushListView extends SettingsPanelBase implements
        View.OnClickListener {
    private static final String pushSwitchLabel =  ResourceHelper.getStringById(R.string.agu);

    private static final String pushDescText =  ResourceHelper.getStringById(R.string.ags);

    private static final String appListTitle =  ResourceHelper.getStringById(R.string.agt);

    private SkinLinearLayout pushGroup;
    private SkinLinearLayout appListGroup;
    private SettingItemView pushSwitch;
    private ThemeTextView pushDesc;

    private ThemeTextView appListTitleView;

    /**
     * Id for the next app row. It is reset to 18 on each rebuild, so a row's id minus 18 is that
     * row's index in appItems.
     */
    private int nextViewId=18;

    /**
     * Apps that have a row on screen, in id order. Only non-null entries are added, so indices
     * match row ids even when the manager's list holds nulls.
     */
    private ArrayList<AccountInfo2> appItems=new ArrayList<AccountInfo2>();

    private AppPushManager pushManager= BrowserEngine.getInstance().getPushData();
    /**
     * Copy of the global push flag. It is read when rows are labelled, so while it is off no row
     * lists its push notice.
     */
    boolean pushEnabled;


    public AppPushListView(Context context) {
        super(context);
        this.pushEnabled = PushSettingStore.isPushEnabled();
        onRefreshStopped();
        pushManager.requestAllPushApps();
    }

    private void onRefreshStopped() {
        showPushSwitch();
        onShelfRefreshed();
    }

    private void showPushSwitch() {
        // Each part is created and added only while it is missing, so the second call posted from
        // onCreate adds nothing here.
        if (pushGroup == null) {
            pushGroup = createItemLayout(0);
        }
        if (pushSwitch == null) {
            // The switch row uses type 103, while the app rows use 100 to 102.
            pushSwitch = new SettingItemView(getContext(),
                    103);
            pushSwitch.setTitle(pushSwitchLabel);
            // Fixed id that onClick checks. It lies far above the row ids, which start at 18.
            pushSwitch.setId(2147483637);
            pushSwitch.setOnClickListener(this);
            pushSwitch.showLoading(true,
                    new SwitchView.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(View view,
                                                     boolean isChecked) {
                            if (isChecked) {
                                StatCollector.getInstance().recordAction(366);
                            } else {
                                StatCollector.getInstance().recordAction(367);
                            }
                            // The choice is stored globally before the rebuild. AppPushSettingView
                            // reads this stored flag when it builds its per-app switch.
                            PushSettingStore.setPushEnabled(isChecked);
                            pushEnabled = isChecked;
                            // Rebuilds the rows so each row's status text follows the new flag.
                            onShelfRefreshed();
                        }
                    });
            // Given the flag that was read in the constructor.
            pushSwitch.setLoading(pushEnabled);
            pushGroup.addView(pushSwitch);
        }
        // The group is added only once. The resulting view order is switch group, description,
        // list title, then list group.
        if (pushGroup.getParent() == null) {
            addView(pushGroup);
        }

        if (pushDesc == null) {
            pushDesc = new ThemeTextView(getContext());
            pushDesc.setTextSize(ResourceHelper.getDimension(R.dimen.hj));
            pushDesc.setText(pushDescText);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-2);
            pushDesc.setLayoutParams(params);
            params.setMargins(0,
                    ResourceHelper.getDimensionPixelSize(R.dimen.o8), 0, 0);
            pushDesc.setTextColorKey("theme_color_setting_push_text_normal");
            pushDesc.setGravity(Gravity.CENTER);
            addView(pushDesc);
        }
    }

    public void onShelfRefreshed() {
        // This local list shadows the appItems field. The field is refilled below with the rows
        // that are actually shown.
        ArrayList<AccountInfo2> appItems = pushManager.getAccountItemsWithPush();
        // With no push apps this returns before any list view is created or touched. A later empty
        // result therefore leaves the old rows in place.
        if (appItems == null || appItems.size() == 0)
            return;
        if (appListTitleView == null) {
            appListTitleView = new ThemeTextView(getContext());
            appListTitleView.setGravity(Gravity.LEFT);
            appListTitleView.setText(appListTitle);
            appListTitleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(-1, -2);
            vlp.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.ob), ResourceHelper.getDimensionPixelSize(R.dimen.o9), 0, 0);
            appListTitleView.setLayoutParams(vlp);
            appListTitleView.setTextColorKey("theme_color_setting_push_title_text_normal");
            addView(appListTitleView);
        }
        if (appListGroup == null) {
            appListGroup = createItemLayout(1);
            ((LinearLayout.LayoutParams) appListGroup.getLayoutParams()).topMargin = ResourceHelper
                    .getDimensionPixelSize(R.dimen.o8);
        }
        // Old rows, kept items and the id counter are all reset, so ids start from 18 again.
        appListGroup.removeAllViews();
        this.appItems.clear();
        nextViewId=18;

        for (int i = 0; i < appItems.size(); i++) {
            AccountInfo2 item = appItems.get(i);
            if (item == null) {
                continue;
            }
            // Position code: the first row gets 100, the last gets 102, and the others get 101.
            // Three apps give 100, 101, 102, and a single app gets 100 because the first-row check
            // comes first.
            int type = 101;
            if (i == 0)
                type = 100;
            else if (i == appItems.size() - 1)
                type = 102;

            AppItemView appItemView = new AppItemView(getContext(), type);

            appItemView.bindApp(item);
            this.appItems.add(item);
            appItemView.setOnClickListener(this);
            // The id advances only after a non-null item is kept, so the id-minus-18 offset stays
            // equal to the index in appItems.
            appItemView.setId(nextViewId);

            String status = "";
            // The push notice is listed only when both the app's push and the global flag are on.
            // The bubble notice is listed whenever it is on, joined by the separator when both
            // show. For example, with bubble on and the global flag off, the text is just the
            // bubble notice.
            if(PushManager.getInstance().isPushOn(item.getAppId())){
                if(pushEnabled){
                    status+=ResourceHelper.getStringById(R.string.ah6);
                }
            }
            if(PushManager.getInstance().isBubbleOn(item.getAppId())){
                if(!StringUtils.isStringEqual("",status))
                    status+="、";
                status+=ResourceHelper.getStringById(R.string.ah7);
            }
            appItemView.setDescription(status);
            nextViewId++;
            appListGroup.addView(appItemView);
        }
        if (appListGroup.getParent() == null) {
            addView(appListGroup);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Posted, so the build runs on the UI thread after onCreate returns. It repeats the
        // constructor's build, adding only missing views and refreshing the rows.
        post(new Runnable() {
            @Override
            public void run() {
                onRefreshStopped();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tapping the switch row itself toggles the switch.
        if (view.getId()==2147483637) {
            pushSwitch.toggle();
        }else{
            // app rows carry ids counted up from 18 in list order
            int p=view.getId()-18;
            // Views with ids below 18 give a negative offset and are ignored.
            if(p>=0){
                AccountInfo2 item=appItems.get(p);
                if(item!=null){
                    try{
                        Bundle b=new Bundle();
                        // The appId key matches the one AppPushSettingView's constructor reads
                        // from its Bundle.
                        b.putInt("appId", item.appId);
                        b.putString("title", item.title);
                        long now_time = System.currentTimeMillis();
                        // ignore repeated clicks within one second
                        if(now_time - lastClickTime > 1000){
                            lastClickTime = now_time;
                            dispatchItemEvent(11, b);
                        }
                    }catch(Exception e){

                    }
                }
            }
        }
    }


    /**
     * Row for one app that shows its title and an icon. It uses the cache's bitmap when ready, and
     * otherwise a default icon until the cache calls back.
     */
    public class AppItemView extends SettingItemView implements AccountIconListener{

        private int iconWidth = ResourceHelper
                .getDimensionPixelSize(R.dimen.od);
        private int iconHeight = ResourceHelper
                .getDimensionPixelSize(R.dimen.oe);

        public AppItemView(Context context, int type) {
            super(context, type);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageNormalIds("update_new");
        }

        private void loadIcon(AccountInfo2 info) {
            // A missing or recycled cached bitmap counts as absent. A fetch is then requested with
            // this row as the listener, and the default icon is shown meanwhile.
            Bitmap fav = AccountIconCache.getInstance().getCachedBitmap(info);
            if (fav == null || fav.isRecycled()) {
                if (info != null) {
                    AccountIconCache.getInstance().requestBitmap(info,
                            AppItemView.this);
                }
                fav = ResourceHelper
                        .getBitmapById(com.tencent.mtt.R.drawable.theme_plugin_default_icon_fg_normal);
                if (fav != null && !fav.isRecycled()) {
                    // Scaled to iconWidth by iconHeight before display, as is every bitmap set in
                    // this row.
                    fav = BitmapUtils.createScaleBitmap(fav, iconWidth,
                            iconHeight, 0);
                    if (fav != null && !fav.isRecycled()) {
                        iconView.setImageBitmap(fav);
                        iconView.setUseMaskForNightMode(true);
                    }
                }
            } else {
                fav = BitmapUtils.createScaleBitmap(fav, iconWidth, iconHeight,
                        0);
                if (fav != null && !fav.isRecycled()) {
                    iconView.setImageBitmap(fav);
                    iconView.setUseMaskForNightMode(true);
                }
            }
        }

        public void bindApp(AccountInfo2 info) {
            setTitle(info.title);
            loadIcon(info);
        }
        @Override
        public void onIconLoading(AccountInfo2 item) {
        }
        @Override
        public void onIconLoaded(AccountInfo2 item, Bitmap bmp, int statusCode) {
            // A valid bitmap from the cache replaces the default icon and is scaled the same way.
            // A null or recycled one leaves the default in place.
            if (bmp != null && !bmp.isRecycled()) {
                bmp = BitmapUtils.createScaleBitmap(bmp, iconWidth,
                        iconHeight, 0);
                iconView.setImageBitmap(bmp);
                iconView.setUseMaskForNightMode(true);
            }
        }
        @Override
        public void onIconFailed(AccountInfo2 item) {
        }
    }
}
