/*
 * Holds update-related settings in two stores. Update time, local package MD5 and file modify time
 * are kept in PushSettingStore. The first-update flag, the clear-read-files flag and the debug-URL
 * flag are kept in the "multi_proc_public_settings" SharedPreferences file.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

@Deprecated
public class QQMarketUpdateSettings
{
    private Context context;
    
    private static QQMarketUpdateSettings instance;
    
    public QQMarketUpdateSettings(Context context)
    {
        this.context = context;
    }
    
    /**
     * Created on the first call with the browser engine's context. The public constructor can also
     * make separate instances.
     */
    public static QQMarketUpdateSettings getInstance()
    {
        if(instance == null)
        {
            Context context = BrowserEngine.getInstance().getContext();
            instance = new QQMarketUpdateSettings(context);
        }
        return instance;
    }
    
    private SharedPreferences getPrefs()
    {
        // MODE_MULTI_PROCESS is used from API level 11 on, so that other processes reading this
        // file see values committed here.
        final int mode = DeviceUtils2.getSdkVersion() >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return context.getSharedPreferences("multi_proc_public_settings", mode);
    }
    
    public void setUpdateTime(long updateTime)
    {
    	PushSettingStore.putLong("key_qqmarket_update_time_4_1", updateTime);
    }

    public void setLocalSoftMd5(String md5)
    {
    	PushSettingStore.putString("key_qqmarket_local_soft_4_1_md5", md5);
    }

    public void setFirstUpdateFlag(boolean isFirstUpdate)
    {
    	// commit() writes synchronously, so the value is stored before the method returns.
    	getPrefs().edit().putBoolean("key_is_first_update_4x_to_5x", isFirstUpdate)
                .commit();
    }
    
    public Long getUpdateTime()
    {
    	return PushSettingStore.getLong("key_qqmarket_update_time_4_1");
    }
    
    public void setFileLastModify(long time)
    {
    	PushSettingStore.putLong("key_qqmarket_update_file_last_modify", time);
    }
    
    public String getLocalSoftMd5()
    {
        // Returns an empty string when no MD5 has been stored.
        return PushSettingStore.getString("key_qqmarket_local_soft_4_1_md5", "");
    }
    
    public long getFileLastModify()
    {
    	return PushSettingStore.getLong("key_qqmarket_update_file_last_modify");
    }
    
    public boolean isFirstUpdateFlag()
    {
    	// Reads true until the flag has been set to false.
    	return getPrefs().getBoolean("key_is_first_update_4x_to_5x", true);
    }
    
    /** Set when the reader's cached files are to be dropped at its next start. */
    public boolean needClearReadFiles()
    {
        return getPrefs().getBoolean("key_need_clear_read_files", false);
    }

    public void setClearReadFiles(boolean clear)
    {
        getPrefs().edit().putBoolean("key_need_clear_read_files", clear).commit();
    }

    public boolean isReadNewsDebugUrl()
    {
    	return getPrefs().getBoolean("key_read_news_use_debug_url", false);
    }
}
