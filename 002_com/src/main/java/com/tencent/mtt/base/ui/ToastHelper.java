/*
 * Shows a NotifyToast on the main thread from any thread. Each static show method creates a new
 * helper whose handler is bound to the main looper and sends it one message with the duration in
 * arg2. The text travels as a resource id in arg1 or as a string in obj. The handler chooses a
 * displayToast overload by message code, which places the toast in the centre or at the bottom
 * above the navigation bar. Exceptions while building or showing the toast are silently dropped.
 */
package com.tencent.mtt.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class ToastHelper
{

	private ToastHandler handler;
	/**
	 * Each display creates a new toast, so this only holds the latest one shown by this helper.
	 */
	private NotifyToast toastView;
	public class ToastHandler extends Handler
	{
		/**
		 * R codes carry a resource id in arg1 and S codes a String in obj. The centre toast
		 * accepts resource ids only.
		 */
		final static int DISPLAY_BOTTOM_TOAST_R = 1;
		final static int DISPLAY_BOTTOM_TOAST_S = 2;
		final static int DISPLAY_CENTER_TOAST = 3;

		public ToastHandler()
		{
			// Binding to the main looper lets the show methods be called from background threads.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DISPLAY_BOTTOM_TOAST_R:
				int msgRes = msg.arg1;
				int duration = msg.arg2;
				displayToast(msgRes, duration, false);
				break;
			case DISPLAY_BOTTOM_TOAST_S:
				String message = (String) msg.obj;
				int duration2 = msg.arg2;
				displayToast(message, duration2, false);
				break;
			case DISPLAY_CENTER_TOAST:
				int centerMsg = msg.arg1;
				int centerDuration = msg.arg2;
				displayToast(centerMsg, centerDuration, true);
				break;
			}
		}
	}

	private ToastHelper()
	{
		handler = new ToastHandler();
	}

    /**
     * Returns right away; the toast appears only when the main thread handles the message.
     */
    public static ToastHelper showBottomToast(int message, int duration)
    {
        ToastHelper toastHelper = new ToastHelper();
        Message msg = toastHelper.handler.obtainMessage(ToastHandler.DISPLAY_BOTTOM_TOAST_R);
        msg.arg1 = message;
        msg.arg2 = duration;
        msg.sendToTarget();
        return toastHelper;
    }
    
    public static ToastHelper showBottomToast(String message, int duration)
    {
    	ToastHelper toastHelper = new ToastHelper();
    	 Message msg = toastHelper.handler.obtainMessage(ToastHandler.DISPLAY_BOTTOM_TOAST_S);
    	 msg.obj = message;
         msg.arg2 = duration;
         msg.sendToTarget();
         return toastHelper;
    }

    public static ToastHelper showCenterToast(int message, int duration)
	{
		ToastHelper toastHelper = new ToastHelper();
		Message msg = toastHelper.handler.obtainMessage(ToastHandler.DISPLAY_CENTER_TOAST);
		msg.arg1 = message;
		msg.arg2 = duration;
		msg.sendToTarget();
		return toastHelper;
	}

    void displayToast(int msg, int duration, boolean center)
    {
        try {
        	toastView = new NotifyToast();
            if(center)
            	toastView.setPosition(Gravity.CENTER, 0, 0);
            else
            	toastView.setPosition(Gravity.BOTTOM, 0, BrowserEngine.getInstance().getNavBarHeight() + ResourceHelper.getDimensionPixelSize(R.dimen.ym));
            toastView.setMessageRes(msg);
            toastView.setDuration(duration);
            toastView.show();
        } catch (Exception e) {
        }
    }

    void displayToast(String msg, int duration, boolean center)
    {
        try {
            toastView = new NotifyToast();
            if(center)
            	toastView.setPosition(Gravity.CENTER, 0, 0);
            else
            	toastView.setPosition(Gravity.BOTTOM, 0, BrowserEngine.getInstance().getNavBarHeight() + ResourceHelper.getDimensionPixelSize(R.dimen.ym));
            toastView.setMessage(msg);
            toastView.setDuration(duration);
            toastView.show();
        } catch (Exception e) {
        }
    }
}
