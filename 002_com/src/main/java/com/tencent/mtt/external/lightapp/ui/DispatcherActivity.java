/*
 * Activity that receives a light-app intent, starts the light app it names and closes itself.
 * onCreate turns the intent into LaunchParams and calls startApp, which accepts only mttlightapp
 * URLs with a positive app id. If the app has a cache entry, startApp opens the resolved url at
 * once; otherwise it requests the app info and opens it from the callback. A throwable during this
 * finishes the activity, and onPause finishes it as well.
 */
package com.tencent.mtt.external.lightapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.external.lightapp.LightAppIntents;
import com.tencent.mtt.external.lightapp.LightAppManager;
import com.tencent.mtt.external.lightapp.LightAppManager.CacheEntry;
import com.tencent.mtt.external.lightapp.LightAppManager.LightAppCallback;
import com.tencent.mtt.external.lightapp.LightAppManager2;
import com.tencent.mtt.external.lightapp.LightAppManager2.LaunchParams;
import com.tencent.mtt.external.lightapp.LightAppStatManager;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;

public class DispatcherActivity extends Activity {

    private static final String TAG = null;

    /**
     * False only when the entry has a positive id and its extra is a scheme URL that is neither
     * file nor http; a null entry gives true.
     */
    private boolean canHandle(CacheEntry entry) {
        if(entry != null && entry.getAppId() > 0) {
            String extra = entry.getExtra();
            if(UrlUtils2.isSchemeUrl(extra)) {
                if(!UrlUtils2.isFileUrl(extra) && !UrlUtils2.isHttpUrl(extra)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * An openUrl not yet recorded for this app replaces the given url and is then recorded, so a
     * later launch with the same openUrl opens the normal url.
     */
    private boolean doStartApp(final LaunchParams params, final CacheEntry entry, String url) {

        if(!TextUtils.isEmpty(params.openUrl) && !LightAppManager.getInstance().hasOpenUrl(params.appId, params.openUrl)) {
            url = params.openUrl;
            LightAppManager.getInstance().addOpenUrl(params.appId, params.openUrl);
        }

        boolean handled = true;

        // An empty url starts nothing and returns false; otherwise the url is opened, the app data
        // refreshed and the launch reported, returning true.
        if(TextUtils.isEmpty(url)) {
            handled = false;
        } else {
            // qrcode URLs go to the scanner; any other url is sent as a VIEW intent with the
            // browser's own action string.
            if(!handleSpacialUrl(url, this)) {
                final Intent main = new Intent();
                Uri uri = Uri.parse(url);
                main.setData(uri);
                
                main.setAction("com.android.browserirob.action.VIEW");

                startActivity(main);
            }
            LightAppManager.getInstance().loadLightAppData(params.appId, entry.md5, entry.getVersion());

            LightAppStatManager.getInstance().reportWithSource(params.appId, params.referer, params.fromDesktop, params.source, params.origin);

        }
        return handled;
    }

    /**
     * Any url containing "qrcode" opens the scanner screen with a custom transition; if that
     * throws, false is returned so the caller opens the url instead.
     */
    private static boolean handleSpacialUrl(String url, Activity callActivity){
        boolean handled = false;
        
        if(!TextUtils.isEmpty(url)) {
            if(url.contains("qrcode")) {
                try {
                    final Intent scan = new Intent(callActivity.getApplicationContext(), CaptureActivity.class);
                    callActivity.startActivity(scan);
                    callActivity.overridePendingTransition(R.anim.r,
                            R.anim.k);
                    handled = true;
                } catch (Exception e1) {
                }
            }
        }
        
        return handled;
    }

    private void startApp(final LaunchParams params) {

        if(params == null || params.appId <= 0) {
            return;
        }

        String url = params.rawUrl;

        // The raw URL must carry the mttlightapp scheme, so only URLs shaped like buildUrl's
        // output get through.
        if(TextUtils.isEmpty(url) || !UrlUtils.getSchema(url).equals("mttlightapp://")) {
            return;
        }

        CacheEntry entry = LightAppManager.getInstance().getCache(params.appId);

        // From here url is the app's target page: params.url, or the cached entry's extra when
        // that is empty.
        url = params.url;

        if(entry != null && entry.getAppId() > 0) {
            if(TextUtils.isEmpty(url)) {
                url = entry.getExtra();
            }

            doStartApp(params, entry, url);

        } else {
            // With no cache entry, a request carrying only the app id is sent; its callback reads
            // the entry again and opens the entry's extra, ignoring params.url.
            LightAppManager2.LaunchParams p = new LaunchParams();
            p.appId = params.appId;
            p.callback = new LightAppCallback() {
                @Override
                public void onResult(int appId, LaunchParams rlp) {
                    CacheEntry entry = LightAppManager.getInstance().getCache(params.appId);
                    doStartApp(params, entry, entry.getExtra());
                }
            };
            LightAppManager.getInstance().sendRequest(p);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Catching Throwable covers errors as well as exceptions, so any failure while parsing
            // or starting ends the activity.
            startApp(LightAppIntents.parseIntent(getIntent()));
        }catch (Throwable e) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes this dispatcher once the target screen comes to the front.
        finish();
    }

}
