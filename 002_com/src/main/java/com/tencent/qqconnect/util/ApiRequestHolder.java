/*
 * Groups the activity, action name, parameter bundle and listener of one API request into a single
 * object with public fields.
 */
package com.tencent.qqconnect.util;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qqconnect.IApiListener;

import java.lang.ref.WeakReference;

/**
 * 请求的保存
 * 
 */
class ApiRequestHolder
{
	public ApiRequestHolder(Activity activity, String action, Bundle params,
		IApiListener listener)
	{
		// The activity is held only weakly, so this holder does not keep it alive, and readers
		// must expect a cleared reference.
		this.activityRef = new WeakReference<Activity>(activity);
		this.action = action;
		this.params = params;
		this.listener = listener;
	}

	public WeakReference<Activity> activityRef;
	public String action;
	public Bundle params;
	public IApiListener listener;
}
