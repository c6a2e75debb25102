/*
 * Resumes a QQ share once an asynchronous image load reports back. A ret of 0 puts the returned
 * path into extras as "imageLocalUrl" and then shares. Any other ret shares with extras untouched,
 * except when imageUrl and localImagePath are both empty, where the listener receives UiError -6
 * and the method returns without sharing.
 */
package com.tencent.qqconnect;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qqconnect.util.AsynLoadImageCallBack;
import com.tencent.qqconnect.util.UiError;
import com.tencent.qqconnect.util.Util;

class ShareToQQImageRetryCallback implements AsynLoadImageCallBack {
	
	final OpenApi openApi;
	final Bundle extras;
	final String imageUrl,localImagePath;
	final IApiListener listener;
	final Activity activity;
	
	ShareToQQImageRetryCallback(OpenApi openApi,Bundle extras,String imageUrl, String localImagePath,IApiListener listener,
			Activity activity) {
		this.openApi = openApi;
		this.extras = extras;
		this.imageUrl = imageUrl;
		this.localImagePath = localImagePath;
		this.listener = listener;
		this.activity = activity;
	}
	
	@Override
	public void onLoadImage(int ret, String path) {
		if(ret == 0){
			extras.putString("imageLocalUrl", path);
		}else{
			if(Util.isEmpty(imageUrl) && Util.isEmpty(localImagePath)){
				listener.onError(new UiError(-6, "获取分享图片失败!", null));
				Log.v("shareToQQ", "获取分享图片失败!");
				return;
			}
		}
		openApi.doShareToQQ(activity, extras, listener);
	}
}
