/*
 * Opens a URL in another app through an ACTION_VIEW intent with BROWSABLE and DEFAULT categories,
 * as a new task. It does this only when UrlUtils2.canOpenExternally allows the URL.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.UrlUtils2;

public class ExternalUrlOpener
{
	private static ExternalUrlOpener instance;
	
	/**
	 * The single instance is created on the first call.
	 */
	public static ExternalUrlOpener getInstance()
	{
		if(instance == null)
		{
			instance = new ExternalUrlOpener();
		}
		return instance;
	}
	
	public void openUrl(String url)
	{
		if(UrlUtils2.canOpenExternally(url))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				Activity activity = FunctionWindowManager.getInstance().getMainActivity();
				// Nothing opens when there is no main activity. Exceptions from startActivity,
				// such as ActivityNotFoundException when no app handles the URL, are swallowed.
				if(activity != null)
					activity.startActivity(intent);
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
