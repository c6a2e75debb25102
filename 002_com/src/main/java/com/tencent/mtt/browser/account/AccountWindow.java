/*
 * Shows the account page inside a page stack, choosing its title and content from the entry source
 * (entryType), the showAllTypes option and the login state: a login panel or info view when logged
 * out or opened from a local source, otherwise a profile panel or, for TYPE_SPECIAL, an info view.
 * initWindow must run before refreshTabs and setupContentView, because both read
 * contentController. Login, head-image and proxy-load callbacks post numbered messages to
 * uiHandler, so the UI work runs on the main thread. Sub-pages (info page, device list) are pushed
 * onto the same stack. onPageChanged tracks which view is current and trims pages below the
 * profile panel.
 */
package com.tencent.mtt.browser.account;

import MTT.MbItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParamFactory;

import java.util.ArrayList;

public class AccountWindow extends BoolState implements View.OnClickListener, AccountManager2.HeadImageListener, WindowListener, PageStack.PageChangeListener, LoginController.LoginCancelListener, LoginController.LoginPageCallback, AccountLoginController.LoginListener
{
    private static final String KEY_SOURCE = ResourceHelper.getStringById(R.string.ao1);
    /**
     * Upper bound of the entry types that count as local; see isLocalMode.
     */
    private static final int MAX_LOCAL_TYPE = ResourceHelper.getInteger(R.integer.i);
    /**
     * Entry source used by openSpecialWindow; selects the info view and tab 4 when logged in.
     */
    public static final int TYPE_SPECIAL = ResourceHelper.getInteger(R.integer.k);

    PageStack window;
    /**
     * Shared account manager; every login check here goes through its isLogined2().
     */
    AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
    LoginController contentController = null;
    BindListManager deviceManager = null;
    AccountLoginView3 currentView = null;
    /**
     * Entry source restored from the saved bundle; -1 when there is no bundle, which makes
     * isLocalMode false.
     */
    private int entryType = -1;
    private int defaultTopMargin = 0;
    /**
     * User id at window creation, compared in onSkinChanged to tell whether a local-mode visit
     * ended without a new login.
     */
    String lastAccountName = "";
    /**
     * Loading dialog created once by showPopupMenu and reused; null until then.
     */
    LoadingDialog dialog = null;
    private boolean needsRefresh = false;
    private Context context2;
    /**
     * Read from the saved bundle, defaulting to true when the key is absent, and copied into the
     * LoginController in initWindow.
     */
    private boolean showAllTypes = true;
    /**
     * Bound to the main looper, so callbacks from any thread post a code here and the matching UI
     * method runs on the main thread: 0 reloadContent, 2 refreshLoginView, 3 reloadAfterLogin, 4
     * refreshAccount, 5 addBottomTip, 6 show the loading dialog, 7 and 8 dismiss it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    reloadContent();
                    break;
                }
                case 2:
                {
                    refreshLoginView();
                    break;
                }
                case 3:
                {
                    reloadAfterLogin();
                    break;
                }
                case 4:
                {
                    refreshAccount();
                    break;
                }
                case 5:
                {
                    addBottomTip();
                    break;
                }
                case 6:
                {
                    showPopupMenu();
                    break;
                }
                case 7:
                {
                    dismissDialog();
                    break;
                }
                case 8:
                {
                    dismissDialog();
                    break;
                }
            }
        }
    };

    public AccountWindow(MttFunctionActivity activity, PageStack pageStack)
    {
        initWindow(activity, pageStack);
        refreshTabs();
        setupContentView();
        context2 = activity;
        // Any pending message 6 is dropped first so only one loading dialog is queued; it appears
        // 200 ms later unless onLoginProxyLoadFailed or onLoginProxyLoaded removes it first.
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessageDelayed(6, 200);
    }

    private void refreshTabs()
    {
        WindowLayout.WindowStyle style = null;
        // Logged out, or opened from a local source: the title depends on the controller's login
        // state masked by showAllTypes. For example, state 2 with showAllTypes true gives 2 & 3 =
        // 2, so tab 3; with showAllTypes false it gives 2 & 1 = 0, so tab 1.
        if (isLocalMode() || !accountManager.isLogined2())
        {
            int loginState = contentController.getLoginState();
            int tabSetting = showAllTypes ? 3 : 1;
            if ((loginState & tabSetting) != 0)
            {
                style = buildTab(3);
            }
            else
            {
                style = buildTab(1);
            }
        }
        else
        {
            if (entryType == TYPE_SPECIAL)
            {
                style = buildTab(4);
            }
            else
            {
                style = buildTab(0);
            }
        }

        // The same style object is passed for both arguments of replaceTopPage.
        window.replaceTopPage(style,style);
    }

    private boolean isLocalMode()
    {
        // True only for 0 through MAX_LOCAL_TYPE inclusive, so the default entryType of -1 is
        // never local.
        return entryType <= MAX_LOCAL_TYPE && entryType >= 0;
    }

    private void setupContentView()
    {
        if (isLocalMode() || !accountManager.isLogined2())
        {
            int loginState = contentController.getLoginState();
            // Mirrors refreshTabs: a state of 0, or a state of 2 with showAllTypes false, gets the
            // info view; every other nonzero state gets the login panel. For example, state 1
            // gives the panel whatever showAllTypes is.
            if (loginState != 0
                    && (loginState != 2 || showAllTypes))
            {
                currentView = createPhoneLoginView();
            }
            else
            {
                currentView = createInfoView();
            }
        }
        else
        {
            if (entryType == TYPE_SPECIAL)
            {
                currentView = createInfoView();
            }
            else
            {
                AccountProfilePanel panel = new AccountProfilePanel(context2,this);
                panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                panel.setListener(this);
                currentView = panel;
            }
        }

        // Replaces the content of the top page only; no new page is pushed.
        window.updateTopView(currentView);
    }

    private AccountLoginView3 createInfoView()
    {
        AccountLoginView view = new AccountLoginView(context2, contentController,
                entryType == TYPE_SPECIAL);
        // The controller reports to whichever view last registered, so each newly built view takes
        // over the callbacks.
        contentController.setUiCallback(view);
        return view;
    }

    private AccountLoginView3 createPhoneLoginView()
    {
        AccountPanel accountPanel = new AccountPanel(context2,contentController);
        contentController.setUiCallback(accountPanel);
        accountPanel.setClickListener(this);
        return accountPanel;
    }

    /**
     * Restores saved state, registers this window as head-image listener, creates the bind-list
     * manager and the LoginController, and starts loading the login proxy. The device list is
     * fetched only when already logged in.
     */
    private void initWindow(MttFunctionActivity activity, PageStack pageStack)
    {
        context2 = activity;
        window = pageStack;
        window.setPageChangeListener(this);

        Bundle bundle = window.getSavedState();
        if (bundle != null)
        {
            entryType = bundle.getInt(KEY_SOURCE);
            showAllTypes = bundle.getBoolean(ResourceHelper.getStringById(R.string.ao8),true);
        }

        accountManager.addHeadImageListener(this);

        deviceManager = new BindListManager(this);
        if(BrowserEngine.getInstance().getAccountManager().isLogined2())
        {
            deviceManager.refresh();
        }

        contentController = new LoginController(activity);
        // The same object is registered under several controller interfaces, so cancel, state and
        // page callbacks all arrive here.
        contentController.setCancelListener((LoginController.LoginCancelListener)this);
        contentController.setStateListener((AccountLoginController.LoginListener)this);
        contentController.listener = this;
        contentController.showAllTypes = showAllTypes;
        contentController.loadWtLoginProxy();
        lastAccountName = accountManager.getCurrentUserId();
    }

    /**
     * Builds a title style with no back button whose left click goes to onClick. Types 0 to 4 each
     * pick a title string; any other value leaves customTitle unset.
     */
    private WindowLayout.WindowStyle buildTab(int contentType)
    {
        WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
        style.showBack = false;
        style.leftClickListener = this;

        if (contentType == 1)
        {
            style.customTitle = ResourceHelper.getStringById(R.string.a5s);
        }
        else if (contentType == 0)
        {
            style.customTitle = ResourceHelper.getStringById(R.string.a5t);
        }
        else if (contentType == 2)
        {
            style.customTitle = ResourceHelper.getStringById(R.string.a5v);
        }
        else if(contentType == 3)
        {
            style.customTitle = ResourceHelper.getStringById(R.string.a5r);
        }
        else if(contentType == 4)
        {
            style.customTitle = ResourceHelper.getStringById(R.string.avh);
        }
        return style;
    }

    /**
     * Maps two entry types to other codes before reporting "H118_" plus the code once. For
     * example, an entryType of -1 matches neither branch and reports "H118_-1".
     */
    private void reportStat(int contentType)
    {
        if (contentType == MAX_LOCAL_TYPE)
        {
            contentType = ResourceHelper.getInteger(R.integer.h);
        }
        else if (contentType == ResourceHelper.getInteger(R.integer.a))
        {
            contentType = 1;
        }
        StatManager3.getInstance().reportBehaviorOnce("H118_" + contentType);
    }

    /**
     * Safe to call before the dialog exists; the instance is kept so showPopupMenu can show it
     * again.
     */
    public void dismissDialog()
    {
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }

    public void onPageHidden()
    {

    }

    /**
     * Drops every page below the top one by removing index 0 getTopIndex() times. For example,
     * with a top index of 2, two removals leave the former top page at index 0. A back press is
     * then posted 100 ms later on the main looper.
     */
    public void reloadWindow()
    {
        int i = 0;
        int count = window.getTopIndex();
        while(i < count)
        {
            window.removePage(0);
            i++;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                window.handleBackPressed();
            }
        }, 100);
    }

    /**
     * Clears the current view, then rebuilds title and content for the present login state.
     */
    @Override
    public void onCancel()
    {
        currentView.removeAllViews();
        refreshTabs();
        setupContentView();
    }

    @Override
    public void onLoginCancelled()
    {
        reloadWindow();
    }

    @Override
    public void onLoginProxyLoadFailed()
    {
        // Cancels a loading dialog that has not appeared yet, then dismisses any already shown
        // (message 8).
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessage(8);
    }

    public Bitmap getHeadBitmap(LoginController.LoginViewListener listener)
    {
        return contentController.getAvatarBitmap(listener);
    }

    @Override
    public void onWindowEvent(int what, int arg)
    {

    }

    @Override
    public void onWindowResult(int requestCode, int resultCode, Intent data)
    {
        contentController.onQuickLoginResult(requestCode, resultCode, data);
    }

    /**
     * Confirmation dialog for logout (11000) or device unbind (12000); any other type gets the
     * default message and does nothing on confirm. The anchor is the clicked row, passed on to
     * unbindItemView.
     */
    public void showConfirmDialog(final int type, final View anchor)
    {
        String msg = ResourceHelper.getStringById(R.string.a6l);
        if (type == 12000)
        {
            msg = ResourceHelper.getStringById(R.string.a6m);
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(msg);
        builder.setTitle((String) null);
        builder.setButton1(R.string.auq, CommonDialog.ButtonType.RED);
        builder.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // Button id 100 confirms; 101 is handled as a no-op.
                if (v.getId() == 100)
                {
                    if (type == 11000)
                    {
                        addBottomTip();
                    }
                    else if (type == 12000)
                    {
                        deviceManager.unbindItemView(anchor);
                    }
                }
                else if (v.getId() == 101)
                {

                }
            }
        });
        builder.setButton2(R.string.be);
        builder.build().show();
    }

    @Override
    public void onPageChanged(final int from, final WindowLayout oldWindow, final int to, final WindowLayout newWindow)
    {
        ((AccountLoginView3) oldWindow.getContentView()).onSkinChanged();
        currentView = (AccountLoginView3) newWindow.getContentView();

        currentView.onShown();
        // When the profile panel comes up, the pages beneath it are removed so it is the only
        // page. For example, arriving at index 2 removes index 0 twice.
        if (currentView instanceof AccountProfilePanel)
        {
            for (int i = 0; i < to; i++)
            {
                window.removePage(0);
            }
            // needsRefresh is set by reloadContent; the panel is refreshed once and the flag is
            // cleared.
            if(needsRefresh)
            {
                currentView.refreshContent();
                needsRefresh = false;
            }
        }
    }

    /**
     * Pushes a new page with the tab-1 title holding a fresh info view; the clear argument is not
     * read.
     */
    public void showInfoPage(final boolean clear)
    {
        currentView = createInfoView();
        final int addIndex = window.pushNewPage(buildTab(1));
        window.updatePageView(currentView, addIndex);
        window.enterWindow();
    }

    @Override
    public boolean onBackPressed(final int keyCode)
    {
        return false;
    }

    @Override
    public void onWindowStateChanged(final int newState)
    {

    }

    @Override
    public void onWindowShow()
    {
        if (currentView != null)
        {
            currentView.onSkinChanged();
        }
    }

    @Override
    public void onWindowHide()
    {

    }

    /**
     * On release the controller is told to refresh.
     */
    @Override
    public void onWindowRelease()
    {
        contentController.onRefresh();
    }

    @Override
    public void onWindowPause()
    {

    }

    @Override
    public void onWindowResume()
    {
        if (currentView != null)
        {
            currentView.onShown();
        }
    }

    /**
     * In local mode, if no new login happened (still logged out, or the user id equals
     * lastAccountName), reports a failed login with reason "cancel". Listeners are then detached
     * from the account manager, controller and bind-list manager.
     */
    @Override
    public void onSkinChanged()
    {

        if (isLocalMode() && (!accountManager.isLogined2() || StringUtils.isStringEqual(lastAccountName, accountManager.getCurrentUserId())))
        {
            accountManager.notifyLoginFailed("cancel");
        }
        accountManager.removeHeadImageListener(this);
        contentController.unregisterAccountListener();
        deviceManager.unregister();
    }

    @Override
    public boolean isInterceptBack()
    {
        return false;
    }

    @Override
    public boolean canClose()
    {
        return true;
    }

    /**
     * Does nothing when logged out; otherwise opens function window 105 with a history-page
     * parameter bundle.
     */
    public void openFilePicker()
    {
        if (accountManager.isLogined2())
        {
            StatCollector.getInstance().recordAction(461);
            Bundle bundle = FileBrowserWindow.createParamBundle(FilePageParamFactory.createHistoryPageParam(true), false);
            FunctionWindowManager.getInstance().openFunctionWindow(105, bundle);
        }
    }

    /**
     * Pushes a device-list page built from the bind manager's current items, with the tab-2 title;
     * this window handles its clicks.
     */
    public void openDeviceList()
    {
        StatManager3.getInstance().reportBehaviorOnce("N185");
        DeviceListView devicePanel = new DeviceListView(context2, deviceManager.getItems(), this);
        devicePanel.setClickListener(this);
        currentView = devicePanel;
        final int addIndex = window.pushNewPage(buildTab(2));
        window.updatePageView(currentView, addIndex);
        window.enterWindow();
    }

    /**
     * Goes back one page, then, if currentView is a login info view, clears its focus and hides
     * the keyboard.
     */
    void backFromSubPage()
    {
        window.handleBackPressed();
        if (currentView instanceof AccountLoginView)
        {
            ((AccountLoginView) currentView).clearFocusAndHideIme();
        }
    }

    /**
     * Logs out and collapses the stack to one page; a no-op when already logged out. Reached by
     * confirming dialog type 11000.
     */
    public void addBottomTip()
    {
        if (accountManager.isLogined2())
        {
            accountManager.logout();
            reloadWindow();
        }
    }

    /**
     * Posted as message 2 when a head image arrives; only the profile panel is refreshed.
     */
    public void refreshLoginView()
    {
        if (currentView != null && currentView instanceof AccountProfilePanel)
        {
            currentView.refreshContent();
        }
    }

    @Override
    public void onClick(final View v)
    {
        // Each handled id records an action statistic before acting; ids not listed are ignored.
        switch (v.getId())
        {
            case 0:
            {
                StatCollector.getInstance().recordAction(221);
                backFromSubPage();
                break;
            }
            case 1002:
            {
                StatCollector.getInstance().recordAction(229);
                showInfoPage(false);
                break;
            }
            case 10002:
            {
                StatCollector.getInstance().recordAction(226);
                openFilePicker();
                StatManager3.getInstance().reportBehaviorOnce("N44");
                break;
            }
            case 10003:
            {
                StatCollector.getInstance().recordAction(227);
                openDeviceList();
                StatManager3.getInstance().reportBehaviorOnce("N42");
                break;
            }
            case 11000:
            {
                StatCollector.getInstance().recordAction(224);
                showConfirmDialog(11000, v);
                StatManager3.getInstance().reportBehaviorOnce("N47");
                break;
            }
            case 12000:
            {
                StatCollector.getInstance().recordAction(228);
                showConfirmDialog(12000, v);
                StatManager3.getInstance().reportBehaviorOnce("N45");
                break;
            }
            case 10005:
            {
                openSpecialWindow();
                break;
            }
        }
    }

    @Override
    public void onGetHeadImage(String openId, byte[] head)
    {
        // The id and image bytes are not used; the profile panel is refreshed on the main thread
        // instead.
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void onLoginFailed(final int reason, final String userType)
    {

    }

    @Override
    public void onLoginSuccess()
    {
        if (!accountManager.isLogined2())
        {
            reloadWindow();
        }
    }

    /**
     * Local or special entries close the top activity; other entries collapse the stack. The
     * account refresh is delayed 800 ms, and an earlier pending one is dropped so it runs only
     * once.
     */
    public void reloadAfterLogin()
    {
        if (isLocalMode() || entryType == TYPE_SPECIAL)
        {
            FunctionWindowManager.getInstance().finishTopActivity();
        }
        else
        {
            reloadWindow();
        }
        reportStat(entryType);
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, 800);
        StatManager3.getInstance().reportBehaviorOnce("N48");
    }

    public void refreshAccount()
    {

        // Calls onLoginDone on the account manager only when a user is logged in.
        if(accountManager.isLogined2())
        {
            BrowserEngine.getInstance().getAccountManager().onLoginDone();
        }
    }

    @Override
    public void onDialogShown()
    {

    }

    @Override
    public void onLoginFailedEvent()
    {

    }

    @Override
    public void onSwitchAccountEvent()
    {

    }

    @Override
    public void onLoginDoneEvent()
    {
        reloadAfterLogin();
    }

    @Override
    public void onLoginProxyLoaded()
    {
        // Same as onLoginProxyLoadFailed: stop the queued dialog from appearing, then dismiss any shown
        // one (message 7).
        uiHandler.removeMessages(6);
        uiHandler.sendEmptyMessage(7);
    }

    /**
     * Collapses repeated requests into a single pending reloadContent on the main thread.
     */
    public void scheduleReload()
    {
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Marks the profile panel for refresh on its next page change and refreshes the current view
     * now. If the bound-device list is null or empty while the device-list page is on top, that
     * page is exited.
     */
    public void reloadContent()
    {
        // Makes the next page change onto the profile panel refresh it.
        needsRefresh = true;
        if (!accountManager.isLogined2())
        {

        }

        boolean hasDevices = false;
        ArrayList<MbItem> devices = deviceManager.getItems();
        if ((devices == null || devices.size() <= 0))
        {
            hasDevices = false;
        }
        else
        {
            hasDevices = true;
        }

        if (currentView != null)
        {
            currentView.refreshContent();
        }
        if (!hasDevices && window.getTopView() instanceof DeviceListView)
        {
            window.exitWindow();
        }
    }

    /**
     * Returns the bind manager's current device list; DeviceListView.refreshContent reloads from it.
     */
    public ArrayList<MbItem> lockTouch()
    {
        return deviceManager.getItems();
    }

    /**
     * Shows the loading dialog (message 6) if an activity is in front. The dialog is built on
     * first use; a back key that the dialog handles also goes back one page.
     */
    void showPopupMenu()
    {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();

        if (activity != null)
        {
            if (dialog == null)
            {
                dialog = new LoadingDialog(activity)
                {
                    @Override
                    public boolean onKeyUp(int keyCode, KeyEvent event)
                    {
                        boolean handled = super.onKeyUp(keyCode, event);
                        if (handled && keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            backFromSubPage();
                        }
                        return handled;
                    }
                };
                dialog.showLoading((Drawable) null, (String) null);
            }
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Opens function window 106 with TYPE_SPECIAL stored under the same key that initWindow reads
     * into entryType.
     */
    protected void openSpecialWindow()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ResourceHelper.getStringById(R.string.ao1), TYPE_SPECIAL);
        FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
    }
}
