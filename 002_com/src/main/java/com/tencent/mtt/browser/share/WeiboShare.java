/*
 * Type 2 share target with type id "1" that hands the finished share to the external app package
 * com.tencent.WBlog through ShareIntentHelper. execute records action 270, runs the base execute
 * and then marks content ready at once.
 */
package com.tencent.mtt.browser.share;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class WeiboShare extends ShareChooserDialog
{

    public static boolean isWeiboInstalled()
    {
        boolean bIsInstall = false;
        try
        {
            // getApplicationInfo throws NameNotFoundException when the package is unknown;
            // GET_UNINSTALLED_PACKAGES also counts uninstalled packages that kept their data.
            BrowserEngine.getInstance().getContext().getPackageManager().getApplicationInfo(
                    "com.tencent.WBlog", PackageManager.GET_UNINSTALLED_PACKAGES);
            bIsInstall = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            bIsInstall = false;
        }

        return bIsInstall;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    protected void shareContent(int type, String contentText,String sourceUrl, Bitmap thumbnail, String imagePath, Bitmap webpageThumb, Bitmap imageThumb)
    {
        try
        {
            ShareIntentHelper intentHelper = new ShareIntentHelper(BrowserEngine.getInstance().getContext());            
            intentHelper.shareToApp(type, contentText, sourceUrl, imagePath, "com.tencent.WBlog", null);
        }
        catch (Exception e)
        {
            // Any failure to build or send the intent shows the ox toast instead.
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public String getName()
    {
        return ResourceHelper.getStringById(R.string.pe);
    }

    @Override
    public Bitmap getIcon()
    {
        return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_tencentwb);
    }

    @Override
    public void execute()
    {       
        StatCollector.getInstance().recordAction(270);  
        super.execute();
        markContentReady();
    }
    
    protected void prepareContent()
    {       
    }
    
    @Override
    public String getTypeId()
    {
        return String.valueOf(1);
    }

}
