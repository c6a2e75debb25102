/*
 * Offers the QR code share option. shareTo records a stat, fills in defaults on ShareInfo, then
 * asks ShareUrlCreator for a share URL. When that callback fires, it stores the URL and shows a
 * QrCodeShareDialog over the current activity. execute and handleIntent are empty, so all the work
 * happens in shareTo.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class QrCodeShareTarget implements ShareTarget {

	@Override
	public String getName() {
		return ResourceHelper.getStringById(R.string.pb);
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public Bitmap getIcon() {
		return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_qrcode);
	}

	@Override
	public void execute() {
	}

	@Override
	public void handleIntent(Intent data) {
	}

	@Override
	public void shareTo(final ShareInfo shareInfo) {

        StatCollector.getInstance().recordAction(265);

        // Only a sub type of -1 is replaced with 1; any other value the caller set is kept.
        if (shareInfo.getSubType() == -1) {
            shareInfo.setSubType(1);
        }

        shareInfo.setLimit(1200);

        ShareUrlCreator shareCreator = new ShareUrlCreator();
        shareCreator.createShareUrl(shareInfo, String.valueOf(13),
            new ShareUrlCreator.ShareUrlCallback() {
                
                @Override
                public void onShareUrlReady(int code, String url, String data1, String data2,
                        String data3, String data4) {
                    // The URL is stored before the dialog is built, because the dialog reads it
                    // from shareInfo to draw the QR code. The code argument is not consulted.
                    shareInfo.setUrl(url);
                
                    String caption = BrowserEngine.getInstance().getContext().getResources().getString(R.string.pb);
                    String leftTxt = BrowserEngine.getInstance().getContext().getResources().getString(R.string.be);
                    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                    // Without a current activity no dialog is shown and N137 is not reported.
                    if(activity != null) {
                        QrCodeShareDialog dialog = new QrCodeShareDialog(activity,caption,leftTxt,shareInfo);
                        dialog.show();
                        StatManager3.getInstance().reportBehaviorOnce("N137");
                    }
                }
            
            });
         
    }
    
	
}
