/*
 * Hosts the browser's settings screens on a PageStack, acting as its window, stack and page-change
 * listener and as the action listener that the created pages report back to. onAction is the
 * single dispatcher: an integer code picks a page view, which is pushed with its title and then
 * animated or not according to the needAnimation argument, so pages open further pages by calling
 * back into it. On construction restoreState replays a saved bundle through onAction to rebuild up
 * to three stacked pages. Window callbacks are forwarded to the top view when it implements
 * SettingsPageLifecycle, and the pendingReturn and resultReceived flags coordinate onWindowResult
 * with onWindowResume around the DefaultBrowserView page.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.security.SafetySettingManager;
import com.tencent.mtt.browser.skin.SkinSettingView;
import com.tencent.mtt.browser.skin.SkinStoreView;
import com.tencent.mtt.browser.skin.SkinStoreView2;
import com.tencent.mtt.uifw2.base.res.SkinManager;

public class SettingPageHost implements WindowListener, PageStack.StackListener, PageStack.PageChangeListener,
        SettingActionListener {
    /**
     * The page stack this host pushes into, pops from and queries; every page view made by
     * onAction ends up here.
     */
    private PageStack functionWindow;
    private Context context;

    /**
     * Set when the default-browser page has just been rebuilt, by restoreState or onWindowResult;
     * the next onWindowResume clears it and skips its own default-browser handling for that one
     * resume.
     */
    private boolean pendingReturn = false;
    /**
     * Set by onWindowResult for result code 3; onWindowResume uses it to decide whether to toast,
     * and clears it only when DefaultBrowserView is on top.
     */
    private boolean resultReceived = false;


    private SettingHomeView currentPage = null;
    /**
     * Last FlowSavingSettingPage made by action 7; action 17 hands it to ThemeModePage, so it is
     * still null there unless action 7 ran earlier on this host.
     */
    private FlowSavingSettingPage settingsPage = null;
    private AppPushListView themePage = null;
    private boolean reservedFlag = false;
    private int reservedIndex = -1;

    /**
     * restoreState uses it to rebuild only the child page instead of the full parent, child and
     * third-page chain.
     */
    private boolean singlePaneMode;

    public SettingPageHost(Context context, PageStack window, boolean singlePaneMode){
        this.context = context;
        this.functionWindow = window;
        // Registered before restoreState runs, so this host is already the listener when
        // restoration starts pushing pages.
        window.setPageChangeListener(this);
        window.setStackListener(this);
        this.singlePaneMode = singlePaneMode;
        restoreState();
    }

    /**
     * Pushes a page with no back button and the given title, then installs the view; the view is
     * set after the push so it lands on the new top instead of replacing the current page.
     * onCreate runs only once the view is on the stack, and only for SettingsPageLifecycle views.
     */
    private WindowLayout.WindowStyle addPage(String title, Bundle args, View page){
        WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
        style.showBack = false;
        style.customTitle = title;
        functionWindow.pushNewPage(style);
        functionWindow.updateTopView(page);
        if (page instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle) page).onCreate();
        return style;
    }

    /**
     * needAnimation defaults to true for null args or a missing key; restored and rebuilt pages
     * put false in their bundle so they appear without animation. The flag is handed to
     * setHostEnabledAt for index 0.
     */
    private void applyAnimation(Bundle args){
        boolean hasAnim = true;
        if(args != null)
            hasAnim = args.getBoolean("needAnimation", true);
        functionWindow.setHostEnabledAt(hasAnim, 0);
    }

    /**
     * Like addPage but with reduced alpha values, a subtitle and a right-side button, and it does
     * not call onCreate on the view. The button sends action 28 with the bundle captured here.
     */
    private WindowLayout.WindowStyle addCloseablePage(String title, final Bundle args, View page){
        WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
        style.showBack = false;
        style.customTitle = title;
        style.leftAlpha = 105;
        style.rightIconAlpha = 100;
        style.subtitle = ResourceHelper.getStringById(R.string.j3);
        style.rightClickListener = new View.OnClickListener() {

            long lastClickTime = 0;
            int minClickInterval = 1000;

            @Override
            public void onClick(View view){
                long clickTime = System.currentTimeMillis();
                // Debounce: a click counts only if more than 1000 ms passed since the last counted
                // one, e.g. counted at 5000, ignored at 5600 (600 is not above 1000), counted at
                // 6100. lastClickTime starts at 0, so the first click passes.
                if(clickTime - lastClickTime > minClickInterval){
                    lastClickTime = clickTime;
                    SettingPageHost.this.onAction(28, args);
                }
            }
        };
        functionWindow.pushNewPage(style);
        functionWindow.updateTopView(page);
        return style;
    }

    /**
     * Rebuilds the stack from the PageStack's saved bundle by replaying actions. Bundle.getInt
     * yields 0 for missing keys, so a bundle without showSecondView takes the last branch and
     * opens only ViewID. A ViewID outside 1..299, or no bundle at all, opens just the home page.
     */
    private void restoreState(){
        Bundle args = functionWindow.getSavedState();
        if(args == null)
            onAction(1, args);
        else if((args.getInt("ViewID"))>=1&&(
                args.getInt("ViewID"))<300)
        {
            int childView = args.getInt("showSecondView");
            int childView2 = args.getInt("showthirdview");
            // Action 13 builds DefaultBrowserView: home plus that page, with pendingReturn set so
            // the following onWindowResume does not rebuild it a second time.
            if(childView == 13){
                pendingReturn = true;
                args.putBoolean("needAnimation", false);
                onAction(1, args);
                onAction(childView, args);
            } else if(childView > 1){
                // Written into the shared bundle before any replay, so every page restored below
                // opens without animation.
                args.putBoolean("needAnimation", false);
                if(singlePaneMode){
                    if(childView > 1)
                        onAction(childView, args);
                    else if(childView2>1)
                        onAction(args.getInt("showthirdview"), args);
                }else{
                    // Example: ViewID 1, showSecondView 7, showthirdview 17 replays actions 1, 7
                    // and 17; action 7 stores settingsPage before action 17 reads it, so this
                    // order matters.
                    if(args.getInt("ViewID")>0)
                        onAction(args.getInt("ViewID"), args);
                    else
                        onAction(1, args);
                    onAction(childView, args);
                    if(childView2>1)
                        onAction(args.getInt("showthirdview"), args);
                }
            } else
                onAction(args.getInt("ViewID"), args);
        } else
            onAction(1, args);
    }

    @Override
    public void onEnter(){
        // Entering the window counts as the top page being shown.
        if(functionWindow.getTopView() instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle) functionWindow.getTopView()).onPageShown();
    }

    @Override
    public void onWindowEvent(int event, int data){
        // event and data are not passed on; the top page only learns that some window event
        // happened.
        if(functionWindow.getTopView() instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle) functionWindow.getTopView()).onWindowEvent();
    }

    @Override
    public void onWindowResult(int resultCode, int eventCode, Intent intent){
        // Only result code 3 is handled. The default-browser page is replaced by a fresh one built
        // with animation off, and updateIndices runs after the pops and before the new push.
        if(resultCode == 3){
            resultReceived = true;
            Bundle args = new Bundle();
            args.putBoolean("needAnimation", false);
            // At top index 2 the rebuild happens only when no default browser package is reported;
            // then two pages are popped before action 13 pushes a new one.
            if(functionWindow.getTopIndex() == 2){
                String pkgName = PackageUtils.getDefaultBrowserPackage();
                if(!StringUtils.isEmpty(pkgName)){
                    String ourAppPkgName = DeviceUtils2.getAppPackageName();
                    if(pkgName.equalsIgnoreCase(ourAppPkgName))
                        ;
                }else{
                    functionWindow.popPage();
                    functionWindow.popPage();
                    functionWindow.updateIndices();
                    onAction(13, args);
                }
            }else{
                functionWindow.popPage();
                functionWindow.updateIndices();
                onAction(13, args);
            }
            // Set for every result code 3, so the next onWindowResume skips the default-browser
            // checks once.
            pendingReturn = true;
        }
    }

    @Override
    public void onAction(int action, Bundle args){
        // Unknown codes such as 8, 14 or 30 fall to default and do nothing; every handled case
        // ends in return.
        switch(action){
            default:
                break;

            // Home page: replaces the top view and shows it with showPageOnTop instead of addPage,
            // skips applyAnimation, and keeps the view in currentPage.
            case 1:
                currentPage = new SettingHomeView(context, args);
                currentPage.setActionListener(this);
                WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
                style.showBack = false;
                style.customTitle = ResourceHelper.getStringById(R.string.at);
                functionWindow.updateTopView(currentPage);
                functionWindow.showPageOnTop(style);
                return;

            case 2:
                StatCollector.getInstance().recordAction(369);
                // Built with null args, so the incoming bundle reaches only applyAnimation.
                ClearDataSettingsPage changeKeywordPage = new ClearDataSettingsPage(
                        context, null);
                changeKeywordPage.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.j8), null,
                        changeKeywordPage);
                applyAnimation(args);
                return;

            case 3:
                StatCollector.getInstance().recordAction(332);
                ThemeSettingPage thememodepage = new ThemeSettingPage(
                        context, args);
                thememodepage.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.a26), null,
                        thememodepage);
                applyAnimation(args);
                return;

            case 4:
                StatCollector.getInstance().recordAction(368);
                PluginManageView pluginmanageview = new PluginManageView(
                        context, args);
                pluginmanageview.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.jt), null,
                        pluginmanageview);
                StatManager3.getInstance().reportBehaviorOnce("N91");
                applyAnimation(args);
                return;

            case 5:
                StatCollector.getInstance().recordAction(373);
                AboutPage aboutpage = new AboutPage(context);
                aboutpage.setActionListener(this);
                this.addPage(ResourceHelper.getStringById(R.string.js), null,
                        aboutpage);
                applyAnimation(args);
                return;

            case 6:
                StatCollector.getInstance().recordAction(337);
                SettingsListView delDataView = new SettingsListView(context, null);
                delDataView.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.i7), null,
                        delDataView);
                applyAnimation(args);
                return;

            case 7:
                FlowSavingSettingPage flowsavingsettingpage = new FlowSavingSettingPage(
                        context, args);
                flowsavingsettingpage.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.ju), null,
                        flowsavingsettingpage);
                settingsPage = flowsavingsettingpage;
                applyAnimation(args);
                return;

            case 9:
                StatCollector.getInstance().recordAction(355);
                ThemeModeSettingPanel thememodesettingpanel = new ThemeModeSettingPanel(context, null);
                thememodesettingpanel.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.i0), null, thememodesettingpanel);
                applyAnimation(args);
                return;

            case 10:
                StatCollector.getInstance().recordAction(365);
                themePage = new AppPushListView(context);
                themePage.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.agr), null, themePage);
                applyAnimation(args);
                return;

            case 11:
                AppPushSettingView apppushsettingview = new AppPushSettingView(context, args);
                apppushsettingview.setActionListener(this);
                // Title comes from the view itself, and this case passes args through to addPage.
                addPage(apppushsettingview.onShelfRefreshed(), args, apppushsettingview);
                applyAnimation(args);
                return;

            case 12:
                StatCollector.getInstance().recordAction(352);
                ToggleSettingView togglesettingview = new ToggleSettingView(context);
                togglesettingview.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.ir), null, togglesettingview);
                applyAnimation(args);
                return;

            case 13:
                StatCollector.getInstance().recordAction(371);
                String defaultBrowser = ResourceHelper
                        .getStringById(R.string.j7);
                // showSecondView 100 picks a different title; the value 13 used by restoreState
                // keeps the default title.
                if (args != null
                        && args.getInt("showSecondView") == 100)
                    defaultBrowser = ResourceHelper
                            .getStringById(R.string.l0);
                DefaultBrowserView defaultbrowserview = new DefaultBrowserView(context, args);
                defaultbrowserview.setActionListener(this);
                addPage(defaultBrowser, null, defaultbrowserview);
                applyAnimation(args);
                return;

            case 15:
                UpdateAboutPage updateabouts = new UpdateAboutPage(args);
                addPage(ResourceHelper.getStringById(R.string.l1), null, updateabouts);
                applyAnimation(args);
                return;

            case 16:
                UpgradeDialogView dialogview = new UpgradeDialogView(args);
                addPage(ResourceHelper.getStringById(R.string.l1), null, dialogview);
                applyAnimation(args);
                return;

            case 17:
                // settingsPage may still be null here; see the field.
                ThemeModePage thememodepage1 = new ThemeModePage(context, settingsPage);
                thememodepage1.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.adr), null, thememodepage1);
                applyAnimation(args);
                return;

            case 21:
                FlowSettingsView flowsettingsview = new FlowSettingsView(context, args);
                addPage(ResourceHelper.getStringById(R.string.adl), null, flowsettingsview);
                applyAnimation(args);
                return;

            case 25:
                StorageSettingsItem storagesettings = new StorageSettingsItem(context);
                storagesettings.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.i1), null, storagesettings);
                applyAnimation(args);
                return;

            case 26:
                StatCollector.getInstance().recordAction(343);
                FastPageSetting tabbarsettings = new FastPageSetting(context, args);
                addPage(ResourceHelper.getStringById(R.string.lk), null, tabbarsettings);
                applyAnimation(args);
                return;

            case 27:
                ThemeModeSettingView thememodesettingview = new ThemeModeSettingView(context, args);
                addPage(ResourceHelper.getStringById(R.string.lg), null, thememodesettingview);
                applyAnimation(args);
                return;

            case 28:
                SkinSettingView skinsettingview = new SkinSettingView(context, args, functionWindow);
                addPage(ResourceHelper.getStringById(R.string.j2), null, skinsettingview);
                StatManager3.getInstance().reportBehaviorOnce("N88");
                applyAnimation(args);
                return;

            case 29:
                SkinStoreView2 skinstoreview2 = new SkinStoreView2(context, args, functionWindow);
                skinstoreview2.setActionListener(this);
                // closeArgs carries rotateflag to action 28 when the closeable page's right button
                // is clicked; applyAnimation still reads the incoming args.
                Bundle closeArgs = new Bundle();
                closeArgs.putBoolean("rotateflag", true);
                addCloseablePage(ResourceHelper
                        .getStringById(R.string.j1), closeArgs, skinstoreview2);
                StatManager3.getInstance().reportBehaviorOnce("N88");
                applyAnimation(args);
                return;

            case 31:
                SafetyShieldPage safetyshieldpage = new SafetyShieldPage(context, args);
                safetyshieldpage.setActionListener(this);
                // With null args H138 is reported and the default title used; otherwise enterType
                // picks the title, and a missing enterType reads as 0, the default title.
                if (args == null) {
                    StatManager3.getInstance().reportBehaviorOnce("H138");
                    addPage(ResourceHelper.getStringById(R.string.a9p), null, safetyshieldpage);
                } else {
                    switch (args.getInt("enterType")) {
                        case 0:
                            addPage(ResourceHelper.getStringById(R.string.a9p), null, safetyshieldpage);
                            break;

                        case 41:
                            addPage(ResourceHelper.getStringById(R.string.a9q), null, safetyshieldpage);
                            break;

                        case 42:
                            addPage(ResourceHelper.getStringById(R.string.a9t), null, safetyshieldpage);
                            break;

                        // An unlisted enterType returns without pushing: the view is created and
                        // dropped, and no animation flag is applied.
                        default:
                            return;
                    }
                }
                applyAnimation(args);
                return;

            case 32:
                SafetyShieldSettingView safetyshieldsettingview = new SafetyShieldSettingView(context, args, functionWindow);
                safetyshieldsettingview.setActionListener(this);
                addPage(ResourceHelper.getStringById(R.string.a9u), null, safetyshieldsettingview);
                applyAnimation(args);
                return;

            case 35:
                SkinStoreView skinstoreview = new SkinStoreView(context, args, functionWindow);
                skinstoreview.setActionListener(this);
                String title = ResourceHelper.getStringById(R.string.lv);
                // card_store_name replaces the title even when empty; a non-empty name also sets
                // currentSkinIndex to its hashCode, so the same name always yields the same index.
                if (args != null && args.containsKey("card_store_name")) {
                    title = args.getString("card_store_name");
                    if (!TextUtils.isEmpty(title))
                        skinstoreview.currentSkinIndex = title.hashCode();
                }
                addPage(title, null, skinstoreview);
                applyAnimation(args);
                return;

            case 36:
                ThemeSwitchPage themeSwitchPage = new ThemeSwitchPage(context, args);
                this.addPage(ResourceHelper.getStringById(R.string.ly), null, themeSwitchPage);
                themeSwitchPage.setActionListener(this);
                applyAnimation(args);
                return;
        }
    }

    @Override
    public void onPageChanged(int fromIndex, WindowLayout fromLayout, int toIndex, WindowLayout toLayout)
    {
        // The outgoing page is hidden before the incoming one is shown.
        if(fromLayout.getContentView() instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle)fromLayout.getContentView()).onPageHidden();
        if(toLayout.getContentView() instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle)toLayout.getContentView()).onPageShown();
    }

    @Override
    public boolean onBackPressed(int keyCode){
        // true means the top page consumed back; false leaves it to the caller, as does a top view
        // that is not SettingsPageLifecycle.
        if(functionWindow.getTopView() instanceof SettingsPageLifecycle)
            return ((SettingsPageLifecycle) functionWindow.getTopView()).onBackPressed();
        else
            return false;
    }

    @Override
    public void onExit(){
        if(functionWindow.getTopView() instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle) functionWindow.getTopView()).onPageHidden();
    }

    @Override
    public void onWindowStateChanged(int state) {
        // Walks every page, not just the top one, and a view can match several checks, each
        // applied in turn.
        int pageCount = functionWindow.getPageCount();
        for(int i = 0; i < pageCount; i++){
            if(functionWindow.getPageView(i) instanceof LimitedInputView)
                ((LimitedInputView) functionWindow.getPageView(i)).onHide();
            if(functionWindow.getPageView(i) instanceof SkinManager)
                ((SkinManager) functionWindow.getPageView(i)).switchSkin();
            if(functionWindow.getPageView(i) instanceof SkinStoreView2)
                ((SkinStoreView2) functionWindow.getPageView(i)).refreshBackground();
            if(functionWindow.getPageView(i) instanceof SkinStoreView)
                ((SkinStoreView) functionWindow.getPageView(i)).refreshBackground();
        }
    }

    @Override
    public void onWindowShow() {

    }

    @Override
    public void onWindowHide() {
        // Hiding the window becomes onStop on the top page only.
        if(functionWindow.getTopView() instanceof SettingsPageLifecycle)
            ((SettingsPageLifecycle) functionWindow.getTopView()).onStop();
    }
    @Override
    public void onWindowRelease() {

    }

    @Override
    public void onWindowPause() {

    }

    @Override
    public void onWindowResume() {
        // The delayed release runs 300 ms later on a Handler bound to the calling thread's Looper.
        if(functionWindow.getTopView() instanceof SafetyShieldPage)
            ((SafetyShieldPage) functionWindow.getTopView()).updateSecurityState();
        else if(functionWindow.getTopView() instanceof SafetyShieldSettingView)
            ((SafetyShieldSettingView) functionWindow.getTopView()).endTouch();
        else if(functionWindow.getTopView() instanceof DefaultBrowserView){
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DefaultBrowserView.releaseOverlay();
                }
            }, 300L);
        }
        // Consumes the flag left by a rebuild, doing nothing more on this resume; otherwise the
        // checks below run only with DefaultBrowserView on top.
        if(pendingReturn)
            pendingReturn = false;
        else{
            pendingReturn = false;
            if(functionWindow.getTopView() instanceof DefaultBrowserView){
                // Toast only after a result arrived: a9f when no default browser is reported, a9g
                // when one is, so at most one of the two fires.
                if(StringUtils.isEmpty(PackageUtils.getDefaultBrowserPackage()))
                    if(resultReceived)
                        ToastHelper.showBottomToast(R.string.a9f, 0);
                if(!(StringUtils.isEmpty(PackageUtils.getDefaultBrowserPackage()))
                        && resultReceived)
                    ToastHelper.showBottomToast(R.string.a9g, 0);
                // At top index 1 the page is always rebuilt; getTopIndex is read again below, so
                // the index-2 check sees the stack after this rebuild.
                if( functionWindow.getTopIndex() == 1){
                    Bundle rebuildArgs = new Bundle();
                    rebuildArgs.putBoolean("needAnimation", false);
                    functionWindow.popPage();
                    functionWindow.updateIndices();
                    onAction(13, rebuildArgs);
                }
                // At index 2 the rebuild, with two pops, happens only when no default browser
                // package is reported.
                if( functionWindow.getTopIndex() == 2){
                    if(StringUtils.isEmpty(PackageUtils.getDefaultBrowserPackage())){
                        functionWindow.popPage();
                        functionWindow.popPage();
                        functionWindow.updateIndices();
                        Bundle rebuildArgs = new Bundle();
                        rebuildArgs.putBoolean("needAnimation", false);
                        onAction(13, rebuildArgs);
                    }
                }
                // Cleared only on this path; with another view on top resultReceived stays set
                // until the default-browser page is back on top with pendingReturn clear.
                resultReceived = false;
            }
        }
    }

    @Override
    public void onSkinChanged() {
        // On a skin change with SafetyShieldPage on top, that page is removed from
        // SafetySettingManager's state listeners.
        if(functionWindow.getTopView() instanceof SafetyShieldPage)
            SafetySettingManager.getInstance().removeStateListener((SafetyShieldPage) functionWindow.getTopView());
    }

    @Override
    public boolean isInterceptBack() {
        // Back is never intercepted at window level; per-page handling goes through onBackPressed.
        return false;
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
