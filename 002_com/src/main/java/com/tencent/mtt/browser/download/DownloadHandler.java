/*
 * A Handler bound to the main looper whose notify hook does nothing and which never reports itself
 * cancelled.
 */
package com.tencent.mtt.browser.download;

import android.os.Handler;
import android.os.Looper;

public class DownloadHandler extends Handler
{
    DownloadHandler()
    {
        super(Looper.getMainLooper());
    }
    
    public void onNotify(DownloadManager2 dm, DownloadMessenger m){}
    
    public boolean isCancelled(){
        return false;
    }
}
