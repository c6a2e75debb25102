/*
 * Shows a page of switches, one for each kind of browsing data that can be cleared, plus a clear
 * button. Each switch reads its starting state from a flag in themeConfig and writes the flag back
 * when toggled. After every change the button is enabled only if at least one flag is set. The
 * private-data switch exists only when privacy mode was on when the page was built. Pressing the
 * button opens a confirmation dialog. Confirming starts a background thread that reads the flags
 * again and clears each selected category on its own, then shows a toast if any part finished.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.external.collect.inhost.CollectEntryLoader;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

public class ClearDataSettingsPage extends SettingsPanelBase
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each switch row mirrors one themeConfig flag; onCheckedChanged tells them apart by comparing
     * the toggled button's parent with these references.
     */
    SettingItemView privateDataSwitch;
    SettingItemView cacheSwitch;
    SettingItemView tempFilesSwitch;
    SettingItemView cookiesSwitch;
    SettingItemView videoCacheSwitch;
    SettingItemView savedDataSwitch;
    SettingItemView historySwitch;

    SettingItemView clearButton;

    SkinLinearLayout mainGroup;
    SkinLinearLayout buttonGroup;
    /**
     * A snapshot of privacy mode taken once in the constructor; it decides whether the
     * private-data row is built and whether its flag counts toward enabling the button and gets
     * cleared.
     */
    boolean privacyModeOn = false;

    public ClearDataSettingsPage(Context context, Bundle params) {
        super(context);
        privacyModeOn = BrowserEngine.getInstance().getSettings().isIncongnito();
        buildViews(context);
    }

    private void buildViews(Context context) {

        // Every part is built only while still null and added only while it has no parent, so
        // calling buildViews again does not add rows twice.
        if (mainGroup == null) {
            mainGroup = createItemLayout(0);
        }

        if (cacheSwitch == null) {
            cacheSwitch = new SettingItemView(getContext(), 102, 100);
            cacheSwitch.setOnCheckedChangeListener(this);
            cacheSwitch.setChecked(themeConfig.isClearCacheChecked());
            // The view ids set on the rows (0, 1, 6, 2, 3, 4, 7 and 100 for the button) are the
            // cases onClick switches on, so the two places must change together.
            cacheSwitch.setId(0);
            cacheSwitch.setOnClickListener(this);
            cacheSwitch.setTitle(ResourceHelper.getStringById(R.string.jn));
            mainGroup.addView(cacheSwitch);
        }

        if (tempFilesSwitch == null) {
            tempFilesSwitch = new SettingItemView(getContext(), 102, 101);
            tempFilesSwitch.setOnCheckedChangeListener(this);
            tempFilesSwitch.setChecked(themeConfig.isClearTempFilesChecked());
            tempFilesSwitch.setId(1);
            tempFilesSwitch.setOnClickListener(this);
            tempFilesSwitch.setTitle(ResourceHelper.getStringById(R.string.jq));
            mainGroup.addView(tempFilesSwitch);
        }
        if (historySwitch == null) {
            historySwitch = new SettingItemView(getContext(), 102, 101);
            historySwitch.setOnCheckedChangeListener(this);
            historySwitch.setChecked(themeConfig.isClearHistoryChecked());
            historySwitch.setId(6);
            historySwitch.setOnClickListener(this);
            historySwitch.setTitle(ResourceHelper.getStringById(R.string.jy));
            mainGroup.addView(historySwitch);
        }

        if (cookiesSwitch == null) {
            cookiesSwitch = new SettingItemView(getContext(), 102, 101);
            cookiesSwitch.setOnCheckedChangeListener(this);
            cookiesSwitch.setChecked(themeConfig.isClearCookiesChecked());
            cookiesSwitch.setId(2);
            cookiesSwitch.setOnClickListener(this);
            cookiesSwitch.setTitle(ResourceHelper.getStringById(R.string.jw));
            mainGroup.addView(cookiesSwitch);
        }

        if (videoCacheSwitch == null) {
            videoCacheSwitch = new SettingItemView(getContext(), 102, 101);
            videoCacheSwitch.setOnCheckedChangeListener(this);
            videoCacheSwitch.setChecked(themeConfig.isClearVideoCacheChecked());
            videoCacheSwitch.setId(3);
            videoCacheSwitch.setOnClickListener(this);
            videoCacheSwitch.setTitle(ResourceHelper.getStringById(R.string.jz));
            mainGroup.addView(videoCacheSwitch);
        }

        if (savedDataSwitch == null) {
            // Saved data takes 101 like the rows before it when a private-data row follows it, and
            // 102 like the private row when it is the last row in the group.
            savedDataSwitch = new SettingItemView(getContext(), 102, privacyModeOn ? 101 : 102);
            savedDataSwitch.setOnCheckedChangeListener(this);
            savedDataSwitch.setChecked(themeConfig.isClearSavedDataChecked());
            savedDataSwitch.setId(4);
            savedDataSwitch.setOnClickListener(this);
            savedDataSwitch.setTitle(ResourceHelper.getStringById(R.string.k2));
            mainGroup.addView(savedDataSwitch);
        }

        // Without privacy mode this row is never built, privateDataSwitch stays null, and click id
        // 7 never occurs.
        if (privacyModeOn && privateDataSwitch == null) {
            privateDataSwitch = new SettingItemView(getContext(), 102, 102);
            privateDataSwitch.setOnCheckedChangeListener(this);
            privateDataSwitch.setChecked(themeConfig.isClearPrivateDataChecked());
            privateDataSwitch.setId(7);
            privateDataSwitch.setOnClickListener(this);
            privateDataSwitch.setTitle(ResourceHelper.getStringById(R.string.k3));
            mainGroup.addView(privateDataSwitch);
        }

        if (mainGroup.getParent() == null) {
            addView(mainGroup);
        }

        if (buttonGroup == null) {
            buttonGroup = createItemLayout(1);
        }

        if (clearButton == null) {
            clearButton = new SettingItemView(getContext(), 101, 103);
            clearButton.setId(100);
            clearButton.setOnClickListener(this);
            // Normal and pressed states share one colour and the disabled state has its own, so
            // the title shows whether the button can be used.
            clearButton.titleView.setTextColorNormalPressDisableIds("uifw_theme_common_color_c1",
                    "uifw_theme_common_color_c1",
                    "uifw_theme_common_color_a4", 255);
            // Sets the button's starting enabled state from the stored flags; it needs clearButton
            // assigned, which is why it comes after the construction above.
            onRefreshStopped();
            clearButton.setTitle(ResourceHelper.getStringById(R.string.j8));
            buttonGroup.addView(clearButton);
        }

        if (buttonGroup.getParent() == null) {
            addView(buttonGroup);
        }

    }

    /**
     * Recomputes from themeConfig, not from the switch views, whether anything is selected, and
     * enables or disables the clear button and its title to match.
     */
    private void onRefreshStopped() {
        if (clearButton != null) {
            // The non-short-circuit | calls every getter; for example, with only history set, five
            // false values and one true give true and the button is enabled, while all false
            // disables it.
            boolean anySwitchOn = (themeConfig.isClearCacheChecked() | themeConfig.isClearTempFilesChecked() | themeConfig.isClearCookiesChecked() | themeConfig.isClearVideoCacheChecked() | themeConfig.isClearSavedDataChecked() | themeConfig.isClearHistoryChecked());
            if (privacyModeOn) {
                // The private-data flag counts only in privacy mode, so a flag left set from an
                // earlier privacy session cannot enable the button now.
                anySwitchOn |= themeConfig.isClearPrivateDataChecked();
            }
            clearButton.setEnabled(anySwitchOn);
            if (clearButton.titleView != null) {
                // The same result is computed again for the title view, which is enabled
                // separately from the button.
                anySwitchOn = (themeConfig.isClearCacheChecked() | themeConfig.isClearTempFilesChecked() | themeConfig.isClearCookiesChecked() | themeConfig.isClearVideoCacheChecked() | themeConfig.isClearSavedDataChecked() | themeConfig.isClearHistoryChecked());
                if (privacyModeOn) {
                    anySwitchOn |= themeConfig.isClearPrivateDataChecked();
                }
                clearButton.titleView.setEnabled(anySwitchOn);
            }
        }
    }

    /**
     * Does the clearing on a new thread, so the caller returns at once; the flags are read when
     * the thread runs, not when the dialog was confirmed.
     */
    void onShelfRefreshed() {
        Thread clearHistoryThread = new Thread() {
            @Override
            public void run() {
                // Set once any clearing step finishes; a later failure in the same block does not
                // reset it, so partial success still brings the toast.
                boolean succuess = false;
                // Every category has its own try and an empty catch, so an exception in one
                // category skips only the rest of that block and the others still run.
                if (themeConfig.isClearCacheChecked()) {
                    try {
                        // The collect entry's search history is touched only if that entry is
                        // already loaded.
                        if (CollectEntryLoader.isEntryLoaded()) {
                            CollectEntryLoader.getEntry().setSearchHistory(null);
                        }
                        BrowserEngine.getInstance().getSearchManager().clearInputRecords();
                        EngineConfig.getInstance().clearFormData();
                        // Success is recorded after the form data is cleared, before input
                        // history, so a failure in clearAll still counts as success.
                        succuess = true;
                        BrowserEngine.getInstance().getInputHistoryManager().clearAll();
                        succuess = true;
                    } catch (Exception e) {
                    }
                }

                if (themeConfig.isClearTempFilesChecked()) {
                    try {
                        BrowserEngine.getInstance().getSearchManager().clearTempRecords();
                        FileCacheManager.getInstance().clearReadRecords();
                        succuess = true;
                    } catch (Exception e) {
                    }
                }

                if (themeConfig.isClearHistoryChecked()) {
                    try {
                        BrowserEngine.getInstance().getSearchManager().clearHistory();
                        succuess = true;
                        // A missing tab or home page throws inside the try and ends only this
                        // block, after the history itself was cleared.
                        HomePageBase hp = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
                        // The home page is refreshed only when its preferred height is 0.
                        if (hp != null && hp.getPreferredHeight() == 0) {
                            ((HomePageView) hp).refresh(true);
                        }
                        succuess = true;
                    } catch (Exception e) {
                    }
                }

                if (themeConfig.isClearCookiesChecked()) {
                    try {
                        EngineConfig.getInstance().clearCookies();
                        succuess = true;
                    } catch (Exception e) {
                    }
                }

                if (themeConfig.isClearVideoCacheChecked()) {
                    try {
                        BrowserEngine.getInstance().getCacheManager().clearCache();
                        EngineConfig.getInstance().clearWebCache();
                        ReadManager.getInstance().clearAllCache();
                        // Marks in the setting manager that the cache has been cleared.
                        BrowserEngine.getInstance().getSettingManager().setCacheCleared(true);
                        IQbVideoManager mgr = VideoPlayerManager.getInstance().getQbVideoManager();
                        // The video cache is deleted only when a video manager exists; otherwise
                        // the other caches are still cleared.
                        if (mgr != null) {
                            mgr.getWonderCacheMgr().userDeleteCacheFile();
                        }
                        succuess = true;
                    } catch (Exception e) {
                    }
                }

                if (themeConfig.isClearSavedDataChecked()) {
                    try {
                        EngineConfig.getInstance().clearFormData();
                        succuess = true;
                        // Deletes all web storage data kept by the platform WebView.
                        android.webkit.WebStorage.getInstance().deleteAllData();
                        HomePageBase hp = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
                        if (hp != null && hp.getPreferredHeight() == 0) {
                            ((HomePageView) hp).prepareWorkspace();
                        }
                        BrowserEngine.getInstance().getPushManager().clearMessages();
                        PushManager.getInstance().clearTips();
                        succuess = true;
                    } catch (Exception e) {
                    }
                }

                // 如果是隐私模式
                if (privacyModeOn) {
                    if (themeConfig.isClearPrivateDataChecked()) {
                        try {
                            EngineConfig.getInstance().clearPrivateData();
                            succuess = true;

                            // The stat report has its own try, so a reporting failure neither
                            // reaches the outer catch nor changes the success flag.
                            try {
                                StatManager3.getInstance().reportBehaviorOnce("AWNL105");
                            } catch (Exception ex) {
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // One toast covers the whole run and appears only if at least one step reached its
                // success point.
                if (succuess) {
                    String message = ResourceHelper.getStringById(R.string.jm);
                    ToastHelper.showBottomToast(message,
                            0);
                }

            }
        };
        // The name makes this worker easy to spot in thread dumps.
        clearHistoryThread.setName("clearHistory");
        clearHistoryThread.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Matches on the button's parent, so each switch's CompoundButton must be a direct child
        // of its SettingItemView.
        if (buttonView.getParent() == cacheSwitch) {
            themeConfig.setClearCacheChecked(isChecked);
        }
        else if (buttonView.getParent() == tempFilesSwitch) {
            themeConfig.setClearTempFilesChecked(isChecked);
        }
        else if (buttonView.getParent() == cookiesSwitch) {
            themeConfig.setClearCookiesChecked(isChecked);
        }
        else if (buttonView.getParent() == videoCacheSwitch) {
            themeConfig.setClearVideoCacheChecked(isChecked);
        }
        else if (buttonView.getParent() == savedDataSwitch) {
            themeConfig.setClearSavedDataChecked(isChecked);
        }
        else if (buttonView.getParent() == privateDataSwitch) {
            themeConfig.setClearPrivateDataChecked(isChecked);
        }
        else if(buttonView.getParent() == historySwitch) {
            themeConfig.setClearHistoryChecked(isChecked);

        }

        // Recomputes the clear button's state after every toggle.
        onRefreshStopped();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The clear button does not clear anything by itself; clearing starts only from the
            // dialog listener below.
            case 100:
                StatCollector.getInstance().recordAction(370);
                DialogBuilder dialogBuilder = new DialogBuilder();
                // The dialog has no title; the message string explains the action.
                dialogBuilder.setTitle((String) null);
                dialogBuilder.setButton1(ResourceHelper.getStringById(R.string.jd), CommonDialog.ButtonType.RED);
                dialogBuilder.setButton2(ResourceHelper.getStringById(R.string.be));
                dialogBuilder.setMessage(ResourceHelper.getStringById(R.string.je));
                dialogBuilder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // A click whose view id is 100 starts clearing; every other id does
                            // nothing here.
                            case 100:
                                onShelfRefreshed();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialogBuilder.build().show();
                break;
            // A tap anywhere on a row flips its switch, then updates the clear button.
            case 0:
                cacheSwitch.setChecked(!cacheSwitch.isChecked());
                onRefreshStopped();
                break;
            case 1:
                tempFilesSwitch.setChecked(!tempFilesSwitch.isChecked());
                onRefreshStopped();
                break;
            case 6:
                historySwitch.setChecked(!historySwitch.isChecked());
                onRefreshStopped();
                break;
            case 2:
                cookiesSwitch.setChecked(!cookiesSwitch.isChecked());
                onRefreshStopped();
                break;
            case 3:
                videoCacheSwitch.setChecked(!videoCacheSwitch.isChecked());
                onRefreshStopped();
                break;
            case 4:
                savedDataSwitch.setChecked(!savedDataSwitch.isChecked());
                onRefreshStopped();
                break;
            case 7:
                privateDataSwitch.setChecked(!privateDataSwitch.isChecked());
                onRefreshStopped();
                break;
            default:
                break;

        }
    }
}
