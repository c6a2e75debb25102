/*
 * Callback that receives an account together with a byte result code.
 */
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;

public interface AccountResultListener {
	public void onAccountResult(AccountInfo acct, byte result);
}
