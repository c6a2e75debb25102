package com.tencent.mtt.external.compareprice;

import android.os.Handler;

import com.tencent.mtt.base.stat.StatManager3;

public final class ComparePriceJsInterface
{	
	private Handler mHandler;
	
	public ComparePriceJsInterface(Handler handler )
	{
		mHandler = handler;
	}
	
	public void reportHistoryClick()
	{
		StatManager3.getInstance().reportBehaviorOnce("H136");
	}

	public void showToolBar()
	{
        // Message 2 makes the presenter's handler show the toolbar, posted 10 ms later.
        mHandler.sendEmptyMessageDelayed(2, 10);
	}
	
	public void hideToolBar()
	{
	}

}
