/*
 * Exposes the X5 core's icon database through the IconDatabase contract as one lazily created
 * instance. Each call first checks that the core's wizard exists and that the engine config
 * reports the core ready. Otherwise open and close do nothing and icon lookups return null.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Bitmap;

import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.IconDatabase;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;

public class WebIconDatabase extends IconDatabase
{

    private static WebIconDatabase instance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static WebIconDatabase getInstance()
    {
        if ( instance == null )
        {
            instance = new WebIconDatabase();
        }
        return instance;
    }

    @Override
    public void openIconDB( String path )
    {
        if ( X5WebCoreEngine.getInstance().getWizard() != null && EngineConfig.getInstance().isCoreReady())
        {
            X5WebCoreEngine.getInstance().getWizard().openIconDB( path );
        }
    }

    @Override
    public Bitmap getIconForPageUrl( String url )
    {
    	 Bitmap bmp = null;
        if ( X5WebCoreEngine.getInstance().getWizard() != null && EngineConfig.getInstance().isCoreReady())
        {
        	bmp = X5WebCoreEngine.getInstance().getWizard().getIconForPageUrl( url );
        	// On SDK 19 and above the bitmap goes through ColorUtils.processBitmap before it is
        	// returned. Below 19 it is returned as the core gave it.
        	if ( DeviceUtils2.getSdkVersion() >= 19 )
            {
        		ColorUtils.processBitmap(bmp);
            }
        }
        return bmp;
    }

    @Override
    public void closeIconDB()
    {
        if ( X5WebCoreEngine.getInstance().getWizard() != null && EngineConfig.getInstance().isCoreReady())
        {
            X5WebCoreEngine.getInstance().getWizard().closeIconDB();
        }
    }
}
