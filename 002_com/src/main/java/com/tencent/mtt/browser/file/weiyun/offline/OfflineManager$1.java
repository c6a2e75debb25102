package com.tencent.mtt.browser.file.weiyun.offline;

import com.tencent.mtt.base.account.AccountManager2;

/**
 * Starts an add-download request once login succeeds; the val$ fields must be set before that
 * callback.
 */
class OfflineManager$1 
	extends OfflineManager.AccountAdapter
{
	String val$url;
	String val$name;
	String val$savePath;
	long val$size;
	AccountManager2 val$accountManager;
	OfflineManager val$manager;

	OfflineManager$1( OfflineManager outer ) {
		// Qualified super call needed because AccountAdapter is an inner class of OfflineManager.
		outer.super( );
	}

	@Override
	public void onLoginSuccess() {
		OfflineRequester requester = new OfflineRequester( );
		requester.callback = val$manager.requestListener;
		requester.addDownloadTask( val$url, val$name, val$savePath, val$size );
		// Tracked so a user switch can detach it; the listener then unregisters itself.
		val$manager.activeRequests.add( requester );
		val$accountManager.removeHeadImageListenerAsync(this);
	}
}
