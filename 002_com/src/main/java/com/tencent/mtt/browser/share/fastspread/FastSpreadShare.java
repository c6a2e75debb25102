/*
 * A share target that hands the share to the FastSpreadManager singleton. shareTo and
 * shareWithCallback both record a statistic and store the ShareInfo on the manager before asking
 * it to show the spread panel. shareWithCallback also registers the listener and passes true where
 * shareTo passes false. The static handleShareIntent turns an incoming EXTRA_STREAM URI into a
 * file path, wraps it in a ShareInfo and calls shareTo 300 ms later.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.ShareTarget;

public class FastSpreadShare implements ShareTarget {

	@Override
	public int getType() 
	{
		return 0;
	}
	
	@Override
	public void handleIntent(Intent intent) 
	{
		// Delegates to the manager's handleShareIntent, not to the static method of the same name
		// below.
		FastSpreadManager.getInstance().handleShareIntent(intent);
	}
	
	@Override
	public void shareTo(ShareInfo data) 
	{
		StatCollector.getInstance().recordAction(263);
		FastSpreadManager.getInstance().setShareInfo(data);
		FastSpreadManager.getInstance().showSpreadPanel(false);
	}
	
	public void shareWithCallback(ShareInfo data, FastSpreadManager.SpreadListener listener) 
	{
		StatCollector.getInstance().recordAction(263);
		FastSpreadManager.getInstance().setShareInfo(data);
		FastSpreadManager.getInstance().setListener(listener);
		FastSpreadManager.getInstance().showSpreadPanel(true);
	}


	@Override
	public void execute()
	{

	}
	
	
	/*
	 * Shares the file passed as EXTRA_STREAM in the intent, after a short delay.
	 */
	public static void handleShareIntent(Intent intent)
	{
        // Intents without an EXTRA_STREAM URI are ignored.
        Uri fileurl = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if(fileurl != null)
        {
        	String name = fileurl.toString();
        	if(name.startsWith("file:///"))
        		name = name.replace("file://", "");
        	else if(name.startsWith("FILE:///"))
        		name = name.replace("FILE://", "");
            else if(intent.getType() != null)
            {
            	// For image, video and audio types the path is looked up through the URI's "_data"
            	// column. For other types, or when the intent has no type, name stays the full URI
            	// string.
            	String type = intent.getType().toLowerCase();
            	if(type.startsWith("image/"))
            		name = BrowserFileHelper.getPathFromUri("_data", fileurl);
            	else if(type.startsWith("video/"))
            		name = BrowserFileHelper.getPathFromUri("_data", fileurl);
            	else if(type.startsWith("audio/"))
            		name = BrowserFileHelper.getPathFromUri("_data", fileurl);
            }
            
            // The title is the file name taken from the resolved path.
            final ShareInfo shareInfo = new ShareInfo(4);
            shareInfo.setTitle(FileUtils.getFileName(name));
            shareInfo.setSrcPath(name);
            
            // A Handler built with no arguments uses the calling thread's Looper, so the caller's
            // thread must have one. A new FastSpreadShare instance runs shareTo after 300 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() 
            {
               @Override
               public void run() 
               {
            	   new FastSpreadShare().shareTo(shareInfo);
               }
            }, 300);
        }
	}

	@Override
	public String getName() {
		return ResourceHelper.getStringById(R.string.aew);
	}

	@Override
	public Bitmap getIcon() {
		return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_device);
	}

}
