/*
 * Links a caller that needs an account for a business app id to the auth function window.
 * requestAuth and requestAuthWithMode store the callback and app id, then open window 128 with the
 * request packed in a Bundle. Later, saveAccount or refreshAccount record the chosen account in
 * the account store under that id. deliverResult or deliverCancel then invoke the stored callback
 * and clear it. A new request replaces a callback that is still pending, so only the latest caller
 * is answered.
 */
package com.tencent.mtt.browser.account;

import android.os.Bundle;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.account.AccountAuthWindow.AuthCallback;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class AccountAuthHelper {

    private AccountManager accountStore = null;
    private AccountManager2 accountManager = null;
    private AuthCallback   callback = null;
    private AccountInfo    pendingAccount = null;
    private int            appId = -1;
    /**
     * Indexed directly by app id in getAppName, so the array order must match the ids callers
     * pass.
     */
    private String[]       appNames = ResourceHelper.getStringArray(R.array.b2);

    public AccountAuthHelper()
    {
    	accountManager = BrowserEngine.getInstance().getAccountManager();
    	accountStore = accountManager.getAccountStore();
    }
    
	public AccountInfo getAccount(int appId)
	{	
		return accountStore.getAccount(appId);
	}
	
	public void deliverResult()
	{
		// With no pending account, deliverCancel fires onCancel and clears the callback, so the
		// check below skips onSuccess; each request gets at most one answer.
		if (pendingAccount == null)
			deliverCancel();
		
		if (callback != null)
		{			
			callback.onSuccess(pendingAccount);						
			callback = null;
		}
	}
	
	public void saveAccount(int appId, AccountInfo account)
	{
		// A negative id, a null account or a missing store leaves both the pending account and the
		// store unchanged.
		if (accountStore == null || account == null || appId < 0)
			return;
	
		pendingAccount = account;		
		accountStore.putAccountEntry(appId, account);			
	}
	
	public void requestAuth(int appId, String iconUrl, AuthCallback callback)
	{
        this.callback = callback;        
        Bundle args = new Bundle();        
        // Mode 1 plus the QQ auth flag makes AccountAuthWindow read qqAuthOnly as true and open
        // straight on its detail view.
        args.putInt(AccountAuthWindow.KEY_AUTH_MODE, 1);
        args.putInt("key_auth_businiss_appid", appId);
        args.putString("key_auth_businiss_icon_url",  iconUrl);

        args.putBoolean("key_auth_intut_qq_auth", true);

        FunctionWindowManager.getInstance().openFunctionWindow(128, args);
		// Kept for refreshAccount, which files the current account under this id; it stays -1
		// until a request is made.
		this.appId = appId;
	}
	
	public String getAppName(int appId)
	{
		// Any id outside the array gives a two-space placeholder, e.g. id 5 with three names.
		if (appNames == null || appId < 0 || appId >= appNames.length || appNames.length <= 0)
			return "  ";

	 	return appNames[appId];
	}
    
    public void requestAuthWithMode(int appId,String iconUrl, AuthCallback callback,int authMode)
    {
    	 this.callback = callback;
         Bundle args = new Bundle();
         
         args.putInt(AccountAuthWindow.KEY_AUTH_MODE, authMode);
         args.putInt("key_auth_businiss_appid", appId);
         args.putString("key_auth_businiss_icon_url",  iconUrl);
         // The QQ auth flag is not put here, so the window reads it as false and picks its view
         // from the mode and login state.
         FunctionWindowManager.getInstance().openFunctionWindow(128, args);
		this.appId = appId;
    }
	
	public void deliverCancel()
	{
		if (callback != null)
		{
			callback.onCancel();
			callback = null;
		}
	}

    public void refreshAccount()
    {
        // Without a manager the caller is cancelled; without a current account or a valid app id
        // the method returns and the callback stays pending.
        if (accountManager == null) {
            deliverCancel();
        } else {
	        AccountInfo currentAccount = accountManager.getCurrentAccount();
	        if (accountStore == null || currentAccount == null || appId < 0)
	        	return;
	
	        pendingAccount = currentAccount;
	        accountStore.putAccountEntry(appId, currentAccount);
	        deliverResult();
        }
    }	
}
