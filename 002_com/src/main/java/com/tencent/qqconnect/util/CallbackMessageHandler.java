/*
 * Turns thumbnail-load result messages into calls on the callback, on the given looper's thread:
 * message 101 reports result 0 with the saved path from obj, and 102 reports the code in arg1 with
 * a null path.
 */
package com.tencent.qqconnect.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 对异步获取的缩略图的回调
 * 
 */
final class CallbackMessageHandler extends Handler
{
	final AsynLoadImageCallBack callback;

	CallbackMessageHandler(Looper looper, AsynLoadImageCallBack callback)
	{
		super(looper);
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 101:
				String saveImagePath = (String)msg.obj;
				callback.onLoadImage(0, saveImagePath);
				break;
			case 102:
				int ret = msg.arg1;
				callback.onLoadImage(ret, null);
				break;
			default:
				// Any other message code goes to the default Handler handling, and the callback is
				// not called.
				super.handleMessage(msg);
		}
	}
}
