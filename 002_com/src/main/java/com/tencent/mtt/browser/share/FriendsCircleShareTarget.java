/*
 * Shares a web page by firing the com.dw.quan.action.ACTION_SHARE_WEBPAGE intent, with the page
 * URL, title, summary, app name and thumbnail path as extras. canShareWebpage decides whether the
 * target can be used: it needs at least one activity that resolves that action, a web URL, and a
 * content type other than 2.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.List;

public class FriendsCircleShareTarget extends ShareTaskWithUi {

	public static boolean canShareWebpage(String url, int contentType) {
		List<ResolveInfo> resolves = BrowserEngine
				.getInstance()
				.getContext()
				.getPackageManager()
				.queryIntentActivities(new Intent("com.dw.quan.action.ACTION_SHARE_WEBPAGE"), 0);		
		// A null or empty resolver list means no installed activity handles the action, so the
		// method returns false before the URL is checked.
		return resolves != null && resolves.size() > 0 
				&& UrlUtils.isWebUrl(url) && (contentType != 2);
	}
	
	@Override
	public String getName() {
		return ResourceHelper.getStringById(R.string.pj);
	}

	@Override
	public int getType() {
		return 12;
	}

	@Override
	public Bitmap getIcon() {
		return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_quan);
	}

	@Override
    protected void shareContent(int actionType, String shareText,String url, Bitmap shareImage, String imagePath, Bitmap screenshot, Bitmap thumbnail) {
		  // This action string has to stay identical to the one canShareWebpage queries, or that
		  // probe no longer predicts whether this launch finds a handler.
		  Intent i = new Intent("com.dw.quan.action.ACTION_SHARE_WEBPAGE");
		  i.putExtra("url", url);
		  i.putExtra("title", getShareInfo().getTitle());
		  i.putExtra("summary", getShareInfo().getDescription());
          i.putExtra("appname", ResourceHelper.getStringById(R.string.j));
          i.putExtra("thumbimagepath", imagePath);
          
          try {
        	  // With no current activity the intent is dropped without notice; if the handler is
        	  // gone by launch time, ActivityNotFoundException is caught and ignored.
        	  Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        	  if( activity != null) activity.startActivity(i);
          } catch (ActivityNotFoundException e){}
	}

	@Override
	public void handleIntent(Intent data) {
	}

	@Override
	public void execute() {
        super.execute();
        markContentReady();
	}

	@Override
	public void ensureReady() {
	}
	@Override
    public String getTypeId() {
        return String.valueOf(14);
    }
	
	@Override
	  public boolean isAvailable() {
        return true;
    }
}
