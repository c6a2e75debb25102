/*
 * Builds the account authorization page inside a function window PageStack. The constructor
 * registers itself as listener on the stack and on a new LoginController. It then reads the
 * request Bundle written by AccountAuthHelper (app id, icon url, auth mode, QQ-only flag), sets
 * the title, and picks a first view from the mode and the current login state. Views report clicks
 * back through onClick, whose id decides whether to push another page, start a login, or finish
 * the activity and answer through the shared AccountAuthHelper. Login events from the controller
 * finish the flow with either deliverResult or deliverCancel.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.PageStack.PageChangeListener;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.account.AccountLoginController.LoginListener;
import com.tencent.mtt.browser.account.LoginController.LoginPageCallback;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * 帐号登录认证模块
 */
public class AccountAuthWindow extends BoolState
        implements View.OnClickListener, WindowListener,
        PageChangeListener,LoginPageCallback, LoginListener {
	/**
	 * call back for auth result
	 */
	public interface AuthCallback {
		void onSuccess(AccountInfo info);

		void onCancel();
	}

	/**
	 * auth mode option
	 */
	public static final String KEY_AUTH_MODE = ResourceHelper
			.getStringById(R.string.ao7);

	public static final String TITLE_LOGIN = ResourceHelper.getStringById(R.string.a79);  
	public static final String TITLE_LOGOUT = ResourceHelper.getStringById(R.string.a7_);
	public static final String TITLE_BIND = ResourceHelper.getStringById(R.string.a7a);
	public static final String TITLE_SWITCH = ResourceHelper.getStringById(R.string.a7b);

	private Context context;

	private AccountManager2 accountManager = null;

	private String appName = "";
	private int appId = -1;
	private String iconUrl = "";

	/**
	 * Set from the request; when true the initial view is always the detail view, whatever the
	 * mode or login state.
	 */
	private boolean qqAuthOnly = false;
	/**
	 * The flag value drives view choice: 1 is tied to QQ checks, 3 accepts QQ or WeChat, and any
	 * other value to WeChat checks.
	 */
	private int authMode = 1;

	private LoginController loginPresenter = null;
	AccountLoginView3 currentView = null;
	AccountAuthHelper authHelper = null;
	PageStack functionWindow;

	/**
	 * Order matters: init creates authHelper and loginPresenter, which readArguments uses, and the
	 * view choice needs the mode and app id that readArguments sets.
	 */
	public AccountAuthWindow(MttFunctionActivity activity, PageStack window) {
		init(activity, window);
		readArguments();
		addWindowTitle();
		showInitialView();
	}

	@Override
	public void onWindowResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the presenter, which handles the result of the quick login it
		// started.
		loginPresenter.onQuickLoginResult(requestCode, resultCode, data);
	}

    @Override
    public void onWindowPause() {
    }

    @Override
    public void onWindowResume() {
    }

    @Override
    public void onWindowShow() {
    }

    @Override
    public void onWindowHide() {
    }

    @Override
    public void onWindowRelease() {
    }
    
    /**
     * The icon and app name reach the view only when isLogined is true. The account name comes
     * from the store entry for this app id, or is empty if there is none.
     */
    private AccountLoginView3 createDetailView(boolean isLogined, boolean autoLogin) {
        String iconUrl2 = null;
        String appName2 = null;
        if (isLogined)
        {
            iconUrl2 = iconUrl;
            appName2 = appName;
        }
        AccountInfo currentAccount = authHelper.getAccount(appId);
        String accountName = currentAccount == null ? "" : currentAccount.getQQorWxId();
        AccountLoginView3 view = new AccountLoginView(context, loginPresenter, iconUrl2,
        		appName2, true, autoLogin,accountName);
        return view;
    }
    
    private AccountLoginView3 createDefaultView() {
        return new AccountPanel(context, loginPresenter);
    }
    
    /**
     * Normal views use type byte 1 and always show the app icon and name; login views below use
     * byte 2.
     */
    private AccountLoginView3 createNormalView(int flag) {
        return new AccountLoginView2(context, (byte) 1, flag, iconUrl,
                appName, loginPresenter);
    }
    
    private AccountLoginView3 createLoginView(boolean isLogined, int flag) {
        if (isLogined) {
            // With isLogined false the login view gets no icon or app name.
            return new AccountLoginView2(context, (byte) 2, flag, iconUrl,
                    appName, loginPresenter);
        } else {
            return new AccountLoginView2(context, (byte) 2, flag, null,
                    null, loginPresenter);
        }
    }
    
    public AccountLoginView3 createViewForMode(int flag) {
	    return chooseView(false, flag, false);
	}

    /**
     * For example, flag 1 with an unsupported QQ version gives the detail view, while flag 2 with
     * WeChat supported returns null.
     */
    private AccountLoginView3 chooseView(boolean isLogined, int flag, boolean autoLogin) {
        if (flag == 3) {
            if (loginPresenter.isQQVersionSupported() || loginPresenter.isWxSupported()) {
                return createLoginView(isLogined, flag);
            } else {
                return createDetailView(isLogined, autoLogin);
            }
        }
        if (flag == 1) {
            if (loginPresenter.isQQVersionSupported()) {
                return createLoginView(isLogined, flag);
            } else {
                return createDetailView(isLogined, autoLogin);
            }
        }
        // a null view means the caller starts the WeChat login directly
        if (loginPresenter.isWxSupported()) {
            return null;
        }

        return createDefaultView();
    }
	
    /**
     * With no one logged in, chooseView is used with autoLogin on. When logged in, flag 3 always
     * gets the normal view, and flags 1 and others get it only if the matching QQ or WeChat login
     * is active.
     */
    private AccountLoginView3 createInitialView(int flag) {
    	if(qqAuthOnly)
    	{
    		return createDetailView(true,false);
    	}else
    	{
    		if (!accountManager.isLogined2()) {
                return chooseView(true, flag, true);
            }

            if (flag == 3) {
                return createNormalView(flag);
            } else if (flag == 1) {
                if (accountManager.isQQLogined())
                    return createNormalView(flag);
                else
                    return chooseView(true, flag, true);
            }

            if (accountManager.isWXLogined())
                return createNormalView(flag);
            else
                return chooseView(true, flag, true);
    	}

    }
    
    /**
     * Back is hidden on every page built here; a flag other than 1, 2 or 3 keeps the style's
     * default title.
     */
    private WindowStyle buildPageInfo(int flag) {
        WindowStyle style = new WindowStyle();
        style.showBack = false;
        if (flag == 1)
        	style.customTitle = ResourceHelper.getStringById(R.string.avf);
        else if (flag == 3)
        	style.customTitle = ResourceHelper.getStringById(R.string.avb);
        else if (flag == 2)
        	style.customTitle = ResourceHelper.getStringById(R.string.ava);
        return style;
    }
    
    private void readArguments() {
        // When there is no saved state the defaults stay: app id -1, empty name and icon, mode 1,
        // and qqAuthOnly false.
        Bundle intentArg = functionWindow.getSavedState();
        if (intentArg != null) {
            appId = intentArg.getInt("key_auth_businiss_appid");
            appName = authHelper.getAppName(appId);
            // Must run before any view is built, since views are created with this presenter.
            loginPresenter.setLoginType(appId);
            iconUrl = intentArg.getString("key_auth_businiss_icon_url");
            authMode = intentArg.getInt(KEY_AUTH_MODE);
            qqAuthOnly = intentArg.getBoolean("key_auth_intut_qq_auth");
        }
    }

    private void showInitialView() {
        AccountLoginView3 view = createInitialView(authMode);
        // A null view means no page is shown; the presenter starts the cached login right away.
        if (view == null) {
            loginPresenter.startCachedLogin();
        } else {
            view.setClickListener(this);
            currentView = view;
            functionWindow.updateTopView(currentView);
        }
    }

    private void init(MttFunctionActivity activity, PageStack window) {
        context = activity;
        functionWindow = window;
        functionWindow.setPageChangeListener(this);
        accountManager = BrowserEngine.getInstance().getAccountManager();
        authHelper = BrowserEngine.getInstance().getAccountCenter();
        loginPresenter = new LoginController(activity);
        // The window is both the presenter's state listener and its login listener, so the
        // onLogin... callbacks below come from it.
        loginPresenter.setStateListener(this);
        loginPresenter.listener = this;
        loginPresenter.loadWtLoginProxy();
    }

    private void addWindowTitle() {
        // The first page always uses the flag 1 title, whatever the auth mode.
        WindowStyle style = buildPageInfo(1);
        functionWindow.replaceTopPage(style, style);
    }

    @Override
    public boolean isInterceptBack() {
        return false;
    }

    @Override
    public boolean onBackPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean canClose() {
        return true;
    }

    @Override
    public void onWindowEvent(int windowEventId, int windowEventValue) {

    }

    @Override
    public void onWindowStateChanged(int windowState) {

    }

    @Override
    public void onPageChanged(int leftPageIndex, WindowLayout leftPage,
            int rightPageIndex, WindowLayout rightPage) {

    }

    /**
     * Pushes the detail view without app info under the flag 3 title.
     */
    private void showAccountView() {
    	currentView = createDetailView(false, false);
        int newPageIndex = functionWindow.pushNewPage(buildPageInfo(3));
        functionWindow.updatePageView(currentView,newPageIndex);
        functionWindow.enterWindow();
    }

    @Override
    public void onDialogShown() {

    }

    private void closeWindow() {
    	// Goes back on the stack first, then drops input focus and the keyboard if the view was a
    	// text entry view.
    	functionWindow.handleBackPressed();
        if (currentView instanceof AccountLoginView) {
            ((AccountLoginView) currentView).clearFocusAndHideIme();
        }
    }

    @Override
    public void onSkinChanged() {
        if (loginPresenter != null) {
            loginPresenter.refreshLoginState();
        }
    }
    
    /**
     * Called when login is done. deliverResult sends onSuccess with the pending account, or
     * onCancel when none was saved.
     */
    private void notifyFailure() {
            FunctionWindowManager.getInstance().finishTopActivity();
            if (authHelper != null)
                authHelper.deliverResult();
        
    }
    
    /**
     * refreshAccount stores the account now logged in under the app id and reports it, so this
     * path can still end in onSuccess.
     */
    private void notifyCancel() {
            FunctionWindowManager.getInstance().finishTopActivity();
            if (authHelper != null)
                authHelper.refreshAccount();
        
    }

    public void switchToAuthView() {
    	
    	// Passes isLogined false, so login views created here show no app icon or name.
    	AccountLoginView3 view = createViewForMode(authMode);
        if (view == null) {
            loginPresenter.startCachedLogin();
            return;
        }
        currentView = view;
        view.setClickListener(this);
        WindowStyle pageInfo = buildPageInfo(2);
        int newPageIndex = functionWindow.pushNewPage(pageInfo);
        functionWindow.updatePageView(currentView,newPageIndex);
        functionWindow.enterWindow();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                // Records the action before closing the window.
                StatCollector.getInstance().recordAction(221);
                closeWindow();
                break;
            case 14001:
                switchToAuthView();
                break;

            case 14002:
                showAccountView();
                break;

            case 14003:
                notifyCancel();
                break;

            case 14004:
                loginPresenter.startQuickLogin();
                break;

            case 14005:
                loginPresenter.startCachedLogin();
                break;

            case 14007:
                openWechatDownload();
                break;

            default:
                break;

        }
    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void onLoginProxyLoadFailed() {
    }

    @Override
    public void onLoginFailedEvent() {
        // Only the caller is cancelled; the window is not finished here.
        if (authHelper != null)
        {
        	authHelper.deliverCancel();
        	
        }
    }

    @Override
    public void onSwitchAccountEvent() {
        if (authHelper != null)
        	authHelper.deliverCancel();
    }

    @Override
    public void onLoginDoneEvent() {
        notifyFailure();
    }

	@Override
	public void onLoginProxyLoaded() {
		
	}
	
	private void openWechatDownload() {
            // The activity is finished and the caller cancelled before the market page opens.
            FunctionWindowManager.getInstance().finishTopActivity();
            if (authHelper != null)
                authHelper.deliverCancel();
        
        String downLoadUrl = "qb://market/softdetail?pkgname=com.tencent.mm";
        BrowserEngine.getInstance().openUrl(downLoadUrl,
                (byte) 15, 1);
    }

	
}
