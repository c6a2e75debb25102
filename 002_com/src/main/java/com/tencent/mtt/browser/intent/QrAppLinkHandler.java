/*
 * Recognises QR web-app links by two fixed url prefixes and turns them into an app-center page
 * load for the link's appid. handleLink is the entry point. handleQrLink picks one of three paths:
 * wait for an open snapshot dialog, load at once when a fast link for the appid exists, or add the
 * fast link first and load when its card changes.
 */
package com.tencent.mtt.browser.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.FastLinkCard;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;

import java.util.HashMap;

public class QrAppLinkHandler {
	
    public static void handleQrLink(final String url) {
    	
    	String value = null;
    	HashMap<String, String>	result = null;
    	
        // Only the two QR prefixes yield query parameters; any other url leaves result null and
        // the method does nothing.
        if(url.startsWith("http://webapps.example/q/")){
        	value = "http://webapps.example/q/";
        	result = UrlUtils2.parseQueryParams(url, value);
        }else if(url.startsWith("http://codes.example/qr/q/")){
        	value = "http://codes.example/qr/q/";
        	result = UrlUtils2.parseQueryParams(url, value);
        }

        
        if(result != null){
        	String t = result.get("title");
        	String i = result.get("appid");
        	final String u = "http://portal.example/h?d=7&b=appcenter&u=" + i + "&f=14_0";
        	
        	if(!TextUtils.isEmpty(i)){
	            // While the snapshot dialog is open, the load waits for its dismissal instead of
	            // running now.
	            if (BrowserEngine.getInstance().getSnapshotManager().isDialogShowing()) {
	                BrowserEngine.getInstance().getSnapshotManager().addOnDismissListener(new DialogInterface.OnDismissListener() {
	                    @Override
	                    public void onDismiss(DialogInterface dialog) {
	                    	BrowserEngine.getInstance().loadUrl(u, (byte) 17, 33);
	                    }
	                });
	                
	                
	            }else if (hasFastLink(i)) {
	                BrowserEngine.getInstance().loadUrl(u, (byte) 17, 33);
	            }else{
	            	// Before a fast link is added, the tabs are refreshed and the home page is
	            	// created if missing.
	            	BrowserEngine.getInstance().refreshTabs();
	            	HomeContentView hv = BrowserEngine.getInstance().getWindowManager().getTabContainer();
	            	if (!hv.hasHomePage()) {
	                    hv.initHomePage();
	                }	            	
	            	
	            	String snapshotKey =SnapshotStore.makeKey(14);
	            	
	            	FastLinkCard.FastLinkListener listener = new FastLinkCard.FastLinkListener() {
						
						@Override
						public void onCardChanged(FastLinkCard card) {
							BrowserEngine.getInstance().loadUrl(u, (byte) 17, 33);
						}
					};
	            	try{
	            		// The load runs from the card-change callback once the fast link is added.
	            		// A non-numeric appid such as abc makes hasFastLink return false and this
	            		// Integer.valueOf throw, so the exception is swallowed and nothing loads.
	            		BrowserEngine.getInstance().getSnapshotManager().addFastLink(t, u, null, null, Integer.valueOf(i).intValue(), snapshotKey, null, null, listener);
	            	}catch(Exception e){
	            		
	            	}
	            	
	            }
            }
        }


    }
    
    private static boolean hasFastLink(String appId) {
        try {
            return BrowserEngine.getInstance().getSnapshotManager().hasFastLink(Integer.valueOf(appId).intValue());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Reopens the url in MainActivity with a custom view-in-current action and marking extras,
     * then finishes the caller so it leaves the back stack.
     */
    private static void startInCurrentWindow(String url, Activity activity) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("com.android.browserirob.action.VIEW_IN_CURRENT", uri);
        intent.putExtra("self_request", true);
        intent.putExtra("fromWhere", (byte) 28);
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Returns true only when a QR link was handed on: reopened through the given activity when no
     * intent is supplied, or processed directly whenever an intent is supplied. A non-QR url, an
     * empty url, or no activity and no intent gives false.
     */
    public static boolean handleLink(String url, Activity from, Intent intent) {
        final boolean isQRViewIntent = isQrLink(url);
        if (!isQRViewIntent)
            return false;
        if (from != null && intent == null) {
            if (!TextUtils.isEmpty(url)) {
                startInCurrentWindow(url, from);
                return true;
            }
        } else if (intent != null) {
            handleQrLink(url);
            return true;
        }
        return false;
    }
    
    public static boolean isQrViewIntent(String action, String url) {
        final boolean isViewIntent = "android.intent.action.VIEW".equals(action) && UrlUtils2.isWebUrl(url);
        if (!isViewIntent)
            return false;
        // Unlike isQrLink, which tests the raw string, this normalises the url with getHttpUrl
        // before testing the two prefixes.
        String httpUrl = UrlUtils2.getHttpUrl(url);

        if (!TextUtils.isEmpty(httpUrl))
            return httpUrl.startsWith("http://webapps.example/q/") || httpUrl.startsWith("http://codes.example/qr/q/");
        else
            return false;
    }

    public static boolean isQrLink(String url) {
        return url.startsWith("http://webapps.example/q/") || url.startsWith("http://codes.example/qr/q/") ;
    }
    
}
