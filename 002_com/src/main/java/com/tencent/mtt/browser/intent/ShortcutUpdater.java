/*
 * Pushes update messages to home-screen web-app shortcuts through launcher broadcasts. It finds
 * launchers answering a custom QUERY action, reads each one's content authority from its manifest
 * meta-data, and collects the web app ids stored there. An update broadcast goes out only for ids
 * in that set. queryState and the cached webAppIds are static state shared by updateShortcut and
 * sendWithWebAppId; once a query finds no launcher, both stop querying for the life of the class.
 */
package com.tencent.mtt.browser.intent;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.HashSet;
import java.util.List;

public class ShortcutUpdater {
    private static int queryState = -1; // -1表示没有查询过，0表示桌面不支持查询，1表示查询了
    /**
     * Cached id set, reused when isKeepCreate is true. It stays null until a query runs, and also
     * when that query finds no launcher.
     */
    private static HashSet<Integer> webAppIds;
    
    public static Uri getLauncherUri(Context context, String launcherPkg) {

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(launcherPkg, PackageManager.GET_META_DATA);

            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            String val = appInfo.metaData.getString("launcher_authority");
            if (TextUtils.isEmpty(val))
                return null;

            return Uri.parse("content://" + val + "/item");
        } catch (Exception e) {
            return null;
        }
    }
    
 
    
    private static HashSet<Integer> queryWebAppIds(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setAction("com.tencent.qlauncher.action.QUERY");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);

        if (infoList == null || infoList.isEmpty()) {
            queryState = 0;
            return null;
        } else {
            // State 1 is recorded even if no launcher later yields an authority, leaving an empty
            // set that matches no id.
            queryState = 1;
        }

        HashSet<Integer> idSet = new HashSet<Integer>();
        for (ResolveInfo ri : infoList) {
            Uri authority = getLauncherUri(context, ri.activityInfo.packageName);
            if (authority != null) {
                collectWebAppIds(context, authority, idSet);
            }
        }

        return idSet;
    }

    public static void updateShortcut(int appId, String msg){
        updateShortcut(appId, msg, true); 
    }
    
    /**
     * With isKeepCreate false, every call queries the launchers again and the result does not
     * replace the cache.
     */
    public static void updateShortcut(int appId, String msg, boolean isKeepCreate) {
        if (queryState == 0)
            return;

        Context context = BrowserEngine.getInstance().getContext();

        HashSet<Integer> idSet = null;
        if (isKeepCreate) {
            if (webAppIds == null)
                webAppIds = queryWebAppIds(context);
            idSet = webAppIds;
        } else {
            idSet = queryWebAppIds(context);
        }

        if (idSet != null && idSet.contains(appId)) {
            sendUpdateBroadcast(context, appId, msg);
        }
    }

    private static void sendUpdateBroadcast(Context context, int appId, String msg) {
        Intent intent = new Intent("com.tencent.qlauncher.action.ACTION_UPDATE_SHORTCUT");
        // The id travels as a decimal string, so 42 is sent as "42".
        intent.putExtra("webappId", appId + "");
        intent.putExtra("info_tips", msg);

        context.sendBroadcast(intent);
    }

    /**
     * Adds the non-zero web app ids found at the launcher's content uri.
     */
    private static void collectWebAppIds(Context context, Uri authority,
            HashSet<Integer> idsContainer) {
        ContentResolver cr = context.getContentResolver();

        Cursor c = cr.query(authority, new String[] {
            "webappId"
        },
                "webappId IS NOT NULL", null, null);

        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int appId = c.getInt(0);

                    // Rows come from the webappId column only, and zero ids are skipped, so 0
                    // never enters the set.
                    if (appId != 0)
                        idsContainer.add(appId);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    
    /**
     * Rejects ids of 0 or below and gives up once no launcher was found. Otherwise it records the
     * id in the cache, so later cached updateShortcut calls reach it, and broadcasts the caller's
     * intent with the id as a string extra.
     */
    static boolean sendWithWebAppId(Context context, Intent intent, int appId){
        if(appId <= 0)
            return false;
        if (queryState == 0)
            return false;        
        if (webAppIds == null)
            webAppIds = queryWebAppIds(context);
        
        if(webAppIds !=null){
            webAppIds.add(appId);                
            intent.putExtra("webappId", appId+"");
            context.sendBroadcast(intent);
            return true;
        }else{
            return false;
        }
    }
}
