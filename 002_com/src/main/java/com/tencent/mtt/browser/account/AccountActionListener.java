/*
 * Callback for account events: ready, an account loaded, and dismissal.
 */
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;

public interface AccountActionListener {
	public void onReady();
	public void onAccountLoaded(AccountInfo acct);
	public void onDismiss();
}
