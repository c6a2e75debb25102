/*
 * Shares the current page to QQ through the OpenApi client, and parses the result that comes back
 * as a URL fragment. shareContent builds a Bundle with the app name, title, optional summary,
 * target URL and optional remote and local images, then hands it to shareToQQ on the current
 * activity. The static handleCallback takes the text after '#' and splits it into decoded
 * key/value pairs. For shareToQQ or shareToQzone actions it shows a failure toast on error, or
 * reports a statistic on completion.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.qqconnect.IApiListener;
import com.tencent.qqconnect.OpenApi;
import com.tencent.qqconnect.util.UiError;

import java.net.URLDecoder;

import org.json.JSONObject;

public class QQShareHandler extends ShareTaskWithUi {
	
	/**
	 * Null and cancel results do nothing, and any value other than error and complete is ignored
	 * as well.
	 */
	private static void handleAuthResult(Bundle data) {
		String result = data.getString("result");
		
		if (result != null && !result.equals("cancel")) {
			if (result.equals("error")) {
				showToast(false);
			} else if (result.equals("complete")) {
				StatManager3.getInstance().reportBehaviorOnce("N132");
			}
		}
	}
	
	public static boolean isSupported(int type, String url) {
		// Devices below SDK 8 never qualify; type 1 also needs a web URL, while other types accept
		// any url.
		if (DeviceUtils2.getSdkVersion() < 8) {
			return false;
		}
		
		if (type == 1 && !UrlUtils.isWebUrl(url)) {
			return false;
		}
		
		return true;
	}
	
	public static void handleCallback(String response) {
		if (TextUtils.isEmpty(response)) {
			return;
		}
		
		// With no '#', indexOf gives -1 and the whole response is parsed; for
		// "x#action=shareToQQ&result=complete" the parsed text is
		// "action=shareToQQ&result=complete".
		String value = response.substring(response.indexOf("#") + 1);
		Bundle data = QQShareHandler.parseParams(value);
		
		String action = data.getString("action");
		if (action != null) {
			if (action.equals("shareToQQ") || action.equals("shareToQzone")) {
				handleAuthResult(data);
			}
		}
	}
	
	public static void showShareDialog(String title) {
		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (activity != null) {
			new ShareWebDialog(activity, title).show();
		}
	}
	
	/**
	 * Only pairs that split into exactly two parts are kept. "a=b=c" gives three parts, and "a="
	 * gives one because split drops trailing empty strings, so both are skipped. A later duplicate
	 * key overwrites an earlier one.
	 */
	private static Bundle parseParams(String params){
		Bundle bundle = new Bundle();
		
		if (params == null) {
			return bundle;
		}
		
		String array[] = params.split("&");
		for (String param : array) {
			String[] arr = param.split("=");
			
			if (arr.length == 2) {
				try {
					String key = URLDecoder.decode(arr[0]);
					String value = URLDecoder.decode(arr[1]);
					bundle.putString(key, value);
				} catch (IllegalArgumentException e) {
					// A pair with a malformed escape sequence is dropped.
				}
			}
		}
		return bundle;
	}
	
	@Override
	public int getType() { return 4; }
	
	@Override
	protected void shareContent(
			int type,
			String title,
			String url,
			Bitmap thumbnail,
			String iconBitmapUri,
			Bitmap iconBitmap,
			Bitmap newScreen) {
		
		Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
		// Without a current activity nothing is shared.
		if (context == null)
			return;
		url = UrlUtils2.normalizeUrl(url);
		
		// The title argument is replaced by the share info title.
		title = getShareInfo().getTitle();
		
		final Bundle params = new Bundle();
		params.putString("appName", "" + ResourceHelper.getStringById(R.string.j));
		params.putString("title", "" + title);
		
		String summary = getShareInfo().getDescription();
		// The summary is added only when it differs from the title; a null title means no summary.
		if (title != null && !title.equals(summary)) {
			params.putString("summary", "" + summary );
		}
		
		params.putString("targetUrl", "" + url);
		if (!TextUtils.isEmpty(getShareInfo().getImageUrl()))
			params.putString("imageUrl", "" + getShareInfo().getImageUrl());
		
		if (!StringUtils.isEmpty(iconBitmapUri)) {
			params.putString("imageLocalUrl", "" + iconBitmapUri);
		}
		
		OpenApi api = new OpenApi(context, "YOUR_QQ_APP_ID", "", "");
		api.shareToQQ(context, params, new IApiListener() {
			@Override
			public void onComplete(JSONObject response, String uiErrorMsg) {
			}
			
			@Override
			public void onError(UiError uiError) {
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	@Override
	public void handleIntent(Intent intent) {
	}
	
	@Override
	public String getName() { 
		return ResourceHelper.getStringById(R.string.ph); 
	}
	
	@Override
	public Bitmap getIcon() {
		return ResourceHelper
				.getBitmapById(com.tencent.mtt.R.drawable.share_btn_qq);
	}
	
	/**
	 * Records the action before the base execute runs, then marks the content ready after it
	 * returns.
	 */
	public void execute() {
		StatCollector.getInstance().recordAction(269);
		super.execute();
		markContentReady();
	}
	
	@Override
	public String getTypeId() {
		return String.valueOf(3);
	}
	
	@Override
	public boolean isAvailable() {
		// Reports the handler as unavailable in every case.
		return false;
	}

	@Override
	public void ensureReady() {
		
	}

}
