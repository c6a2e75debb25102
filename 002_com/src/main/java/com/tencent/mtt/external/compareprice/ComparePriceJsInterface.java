/*
 * Bridge object whose methods page JavaScript can call: one reports a fixed behavior stat, one
 * posts message 2 to the given handler after 10 ms, and one does nothing.
 */
package com.tencent.mtt.external.compareprice;

import android.webkit.JavascriptInterface;

import android.os.Handler;

import com.tencent.mtt.base.stat.StatManager3;

public final class ComparePriceJsInterface
{	
	private Handler mHandler;
	
	public ComparePriceJsInterface(Handler handler )
	{
		mHandler = handler;
	}
	
	@JavascriptInterface
	public void reportHistoryClick()
	{
		StatManager3.getInstance().reportBehaviorOnce("H136");
	}

	@JavascriptInterface
	public void showToolBar()
	{
        mHandler.sendEmptyMessageDelayed(2, 10);
	}
	
	@JavascriptInterface
	public void hideToolBar()
	{
	}

}
