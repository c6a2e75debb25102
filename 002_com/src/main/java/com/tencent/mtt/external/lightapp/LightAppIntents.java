package com.tencent.mtt.external.lightapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.fastlink.AccountCallback;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.external.lightapp.LightAppManager2.LaunchParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class LightAppIntents {

    /**
     * Returns null for a null intent. Otherwise URL values come first, then intent extras
     * overwrite fromDesktop, openByMtt, referer and needSplash; referer becomes null when its
     * extra is absent, and needSplash defaults to true.
     */
    public static LaunchParams parseIntent(final Intent intent) {
        LaunchParams launchParams = null;
        if(intent != null) {
            launchParams = parseUrl(intent.getDataString());

            // The openUrl extra is used only when the URL carried no openUrl, so the URL wins when
            // both are present.
            if(TextUtils.isEmpty(launchParams.openUrl)) {
                launchParams.openUrl = intent.getStringExtra("openUrl");
            }

            launchParams.fromDesktop = intent.getBooleanExtra("from_desktop", false);

            launchParams.openByMtt = intent.getBooleanExtra("isOpenByMtt", false);

            launchParams.referer = intent.getStringExtra("referer");

            launchParams.needSplash = intent.getBooleanExtra("need_splash", true);

            launchParams.intent = intent;

        }


        return launchParams;
    }

    /**
     * Numeric keys fall back to the second parseInt argument: a missing appid or forwordAppId
     * gives -1, and a missing source or mode gives 0.
     */
    public static final LaunchParams parseUrl(final String url) {
        LaunchParams params = new LaunchParams();
        params.rawUrl = url;

        Map<String, String> map = UrlUtils2.parseParams(url);

        params.appId = StringUtils.parseInt(map.get("appid"), -1);
        String appUrl = map.get("url");
        // An http url is stored as given; others are decoded only when the whole raw URL looks
        // encoded, matching buildUrl, which URL-encodes only non-http urls.
        if(com.tencent.mtt.base.utils.UrlUtils2.isEncoded(url) && !com.tencent.mtt.base.utils.UrlUtils2.isHttpUrl(appUrl))
            params.url = UrlUtils.decode(appUrl);
        else
            params.url = appUrl;

        // With no url key, lapploginurl fills params.url and overrides the branch above.
        if(TextUtils.isEmpty(appUrl)) {
            params.url =  map.get("lapploginurl");
        }
        String openUrl = map.get("openUrl");
        // buildUrl always encodes openUrl, so it is decoded here unless it already reads as an
        // http URL.
        if(UrlUtils2.isHttpUrl(openUrl))
            params.openUrl = openUrl;
        else
            params.openUrl = UrlUtils.decode(openUrl);

        // The key is spelled "forwordAppId" to match what buildUrl writes; renaming one side
        // breaks the round trip.
        params.forwardAppId = StringUtils.parseInt(map.get("forwordAppId"), -1);
        params.source = StringUtils.parseInt(map.get("source"), 0);
        params.action = map.get("action");
        params.origin = map.get("origin");
        
        params.mode = StringUtils.parseInt(map.get("mode"), 0);

        return params;
    }
    
    public static String buildUrl(final LaunchParams params, final boolean streamLine) {
        StringBuilder builder = new StringBuilder();
        if(params != null && params.appId > 0) {
            builder.append("mttlightapp://");
            
            builder.append("appid");
            builder.append("=");
            builder.append(params.appId);

            if(!TextUtils.isEmpty(params.url)) {
                String url = "";
                // Encoding non-http urls keeps characters such as ',' and '=' from splitting the
                // pairs; if encoding throws, url stays empty and the key is left out.
                if(!UrlUtils2.isHttpUrl(params.url)) {
                    try {
                        url = URLEncoder.encode(params.url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    url = params.url;
                }
                if (!TextUtils.isEmpty(url)) {
                    builder.append(",");
                    builder.append("url");
                    builder.append("=");
                    builder.append(url);
                }
            }
            
            // action goes out only in the full form; streamlined URLs omit it.
            if(!streamLine && !TextUtils.isEmpty(params.action)) {
                builder.append(",");
                builder.append("action");
                builder.append("=");
                builder.append(params.action);
            }
            
            builder.append(",");
            builder.append("source");
            builder.append("=");
            if(streamLine)
                builder.append(18);
            else
                builder.append(params.source);
            

            if (!TextUtils.isEmpty(params.origin)) {
                builder.append(",");
                builder.append("origin");
                builder.append("=");
                builder.append(params.origin);
            }

            // openUrl is encoded whether http or not; parseUrl decodes it back.
            if (!TextUtils.isEmpty(params.openUrl)) {
                String openUrl = "";
                try {
                    openUrl = URLEncoder.encode(params.openUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                if (!TextUtils.isEmpty(openUrl)) {
                    builder.append(",");
                    builder.append("openUrl");
                    builder.append("=");
                    builder.append(openUrl);
                }
            }

            // Only positive ids are written, so the -1 default leaves the key out.
            if(params.forwardAppId > 0) {
                builder.append(",");
                builder.append("forwordAppId");
                builder.append("=");
                builder.append(params.forwardAppId);
            }

            builder.append(",");
            builder.append("mode");
            builder.append("=");
            builder.append(params.mode);

        }

        return builder.toString();
    }

    /**
     * A toast reports an engine config that is not ready. Another reports a null or non-positive
     * app id, and for non-null params it shows only while showErrorToast is true.
     */
    public static void launchApp(LaunchParams params) {
        if(!EngineConfig.getInstance().isReady()) {
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.abt), Toast.LENGTH_SHORT);
            return;
        }

        if(params == null || params.appId <= 0) {
            if(params == null || params.showErrorToast) {
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.abo), Toast.LENGTH_SHORT);
            }
            return;
        }
        // Setting mode to 2 here makes the mode check below take the start-page branch.
        params.mode = 2;
        // appId is positive at this point, so buildUrl returns a non-empty string.
        if(TextUtils.isEmpty(params.rawUrl)) {
            params.rawUrl = LightAppIntents.buildUrl(params, false);
        }
        if(TextUtils.isEmpty(params.rawUrl))
            return;

        if (params.mode > 0) {
            final LightAppStatManager statMgr = LightAppStatManager.getInstance();
            statMgr.source = params.origin;
            statMgr.reportPage(params.appId, params.source, params.referer);
            // The cached entry's md5 and version go with the data request.
            LightAppManager.CacheEntry entry = LightAppManager.getInstance().getCache(params.appId);
            LightAppManager.getInstance().loadLightAppData(params.appId, entry.md5, entry.getVersion());
            
            
            // The start-page link comes from the light-app loader. When it is absent, account info
            // loads asynchronously and only a successful load opens its url; the start and failure
            // callbacks do nothing.
            final AccountInfo2 accountInfo = BrowserEngine.getInstance()
                    .getLightAppLoader().getAccountInfo(params.appId);
            if(accountInfo==null){
                AccountIconCache.getInstance()
                    .loadAccountInfo(params.appId, new AccountCallback() {

                    @Override
                    public void onStart(AccountInfo2 info) {
                         
                    }

                    @Override
                    public void onFail(AccountInfo2 info) {
                          
                    }

                    @Override
                    public void onSuccess(AccountInfo2 info) {
                        BrowserEngine.getInstance().openUrl(info.url, (byte) 0, 33);
                    }
                    
                });
                // Returning here leaves the opening to the callback.
                return;
            }
            BrowserEngine.getInstance().openUrl(accountInfo.url, (byte) 0, 33);
        } else {
            // setFlags replaces the flags buildViewIntent added, leaving only NEW_TASK;
            // isOpenByMtt marks the launch for parseIntent.
            Intent intent = buildIntent(params);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            intent.putExtra("isOpenByMtt", true);
            
            Context ctx = BrowserEngine.getInstance().getContext();
            if(ctx != null)
                ctx.startActivity(intent);
        }
        
        

    }

    /**
     * Returns null for null params, or when rawUrl is empty and appId is not positive. Otherwise
     * an empty rawUrl is filled from buildUrl, which changes the caller's params.
     */
    public static final Intent buildIntent(final LaunchParams params) {
        Intent intent = null;
        if(params != null) {
            if(TextUtils.isEmpty(params.rawUrl)) {
                if(params.appId <= 0)
                    return intent;
                params.rawUrl = LightAppIntents.buildUrl(params, false);
            }
            // These four extras are the ones parseIntent reads back under the same keys.
            intent = buildViewIntent(params.rawUrl);
            intent.putExtra("from_desktop", params.fromDesktop);
            intent.putExtra("referer", params.referer);
            intent.putExtra("openUrl", params.openUrl);
            intent.putExtra("need_splash", params.needSplash);
        }

        return intent;
    }

    /**
     * The intent carries a fromWhere byte extra and clears any existing task when started; if
     * Uri.parse throws, the intent is returned without data instead of failing.
     */
    public static Intent buildViewIntent(final String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("fromWhere", (byte) 9);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            i.setData(Uri.parse(url));
        } catch (Exception e) {
        }

        return i;
    }

}
