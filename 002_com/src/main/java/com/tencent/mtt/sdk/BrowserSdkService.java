/*
 * Hosts several browser services behind one Android Service and hands out a different binder
 * depending on the bind intent's action. The X5, file reader, download and WUP binders are created
 * on first bind and cached in fields, so later binds with the same action reuse one instance until
 * that action unbinds. The plugin binder is handed out only for intents that carry a fresh key in
 * their data URI. onUnbind drops the binder for the unbound action and stops the service once none
 * of the four cached binders remain. Start commands install the X5 core or trigger push
 * activation.
 */
package com.tencent.mtt.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.utils.ServiceIdentity;
import com.tencent.mtt.browser.download.DownloadServiceBinder;
import com.tencent.mtt.browser.BrowserIpcService;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.video.VideoDexLoader;
import com.tencent.mtt.browser.x5.SmttServiceImpl;
import com.tencent.mtt.external.reader.ReaderServiceBinder;

public class BrowserSdkService extends Service {

    private SmttServiceImpl x5Binder = null;
    private ReaderServiceBinder fileReaderBinder = null;
    private DownloadServiceBinder downloadBinder = null;
    private BrowserIpcService wupBinder = null;

    @Override
    public IBinder onBind(Intent intent) {
        // This stays null for unrecognised actions, which tells the framework the bind has no
        // interface.
        Binder ibinder = null;
        if ("com.android.browserirob.ACTION_BIND_X5".equals(intent.getAction())) {
            if (x5Binder == null) {
                x5Binder = new SmttServiceImpl(this);
            }
            ibinder = x5Binder;
        } else if ("com.android.browserirob.ACTION_BIND_FILE_READER".equals(intent.getAction())) {
            if (fileReaderBinder == null) {
                fileReaderBinder = new ReaderServiceBinder();
            }
            ibinder = fileReaderBinder;
        } 
        else if ("com.android.browserirob.ACTION_DOWNLOAD".equals(intent.getAction())) {
            if (downloadBinder == null) {
                downloadBinder = new DownloadServiceBinder();
            }
            ibinder = downloadBinder;
        } else if ("com.android.browserirob.ACTION_WUP".equals(intent.getAction())) {
            if (wupBinder == null) {
                wupBinder = new BrowserIpcService();
            }
            ibinder = wupBinder;
        } else if ("com.android.browserirob.ACTION_PLUGIN_SERV".equals(intent.getAction())) {
            try {
                String skey = "";
                // Concatenation turns a missing data URI into the string "null", which then fails
                // the prefix check below instead of throwing.
                skey = intent.getData() + "";
                if (TextUtils.isEmpty(skey)) {
                    return ibinder;
                }
                if (!skey.startsWith("sdkservicekey://")) {
                    return ibinder;                    
                }
                
                skey = skey.substring("sdkservicekey://".length());
                // The decoded value is compared with SystemClock.elapsedRealtime, so it has to be
                // on that clock, in milliseconds since boot.
                long sdkKeyTime = ServiceIdentity.deBrowserSdkKey(skey);

                // the key is only accepted within 5 seconds of its creation
                if (sdkKeyTime + 5000 < SystemClock.elapsedRealtime()) {
                    // For example, a key time of 10000 checked at 15001 gives 15000 < 15001, so
                    // the key is refused and null is returned.
                    return ibinder;
                }
                
                // The plugin binder is a shared instance and is not cached in a field, so it does
                // not count toward the stop check in onUnbind.
                ibinder = PluginService.getInstance();
            } catch (Throwable e) {
                // Any failure while parsing or decoding the key refuses the bind instead of
                // crashing the service.
                ibinder = null;
            }
        }
        return ibinder;

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        if (x5Binder != null) {
            // The X5 binder's event receiver is released before the reference is dropped.
            x5Binder.unregisterEventReceiver();
            x5Binder = null;
        }
        if (downloadBinder != null) {
            downloadBinder = null;
        }
        if (wupBinder != null) {
            wupBinder = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.android.browserirob.ACTION_INSTALL_X5".equals(intent.getAction())) {
            	// The core is installed before the video dex is loaded, and both calls use the
            	// application context rather than this service.
            	com.tencent.mtt.browser.x5.core.X5CoreManager.getInstance(getApplicationContext()).installCore();
                //load dex
                VideoDexLoader.getInstance(getApplicationContext()).load();

            } else if ("com.android.browserirob.ACTION_ACTIVE_PUSH".equals(intent.getAction())) {
                ActivePush.activePush(this);
            }
        }
        // START_NOT_STICKY means the system will not restart the service for this command after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if ("com.android.browserirob.ACTION_BIND_X5".equals(intent.getAction())) {
            if (x5Binder != null) {
                x5Binder.unregisterEventReceiver();
            }
            x5Binder = null;
        } else if ("com.android.browserirob.ACTION_BIND_FILE_READER".equals(intent.getAction())) {
            fileReaderBinder = null;
        } 
        else if ("com.android.browserirob.ACTION_DOWNLOAD".equals(intent.getAction())) {
            downloadBinder = null;
        } else if ("com.android.browserirob.ACTION_WUP".equals(intent.getAction())) {
            wupBinder = null;
        }
        
        // The service stops itself only when all four cached binders are gone; a live plugin
        // binding does not keep it running under this check.
        if (x5Binder == null && fileReaderBinder == null && downloadBinder == null && wupBinder == null) {
            stopSelf();

        }
        // Returning false means onRebind is not called for later binds with the same intent.
        return false;
    }
}
