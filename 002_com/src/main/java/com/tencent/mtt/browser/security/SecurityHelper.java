/*
 * Static helpers for the security features. They detect whether an external security package is
 * installed and running, start its service or open its app with extras while reporting a one-time
 * stat, and decide the host text for a dangerous-site warning from cached host results. They also
 * open the security function window and classify levels, shop-site records and one specific
 * download task.
 */
package com.tencent.mtt.browser.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class SecurityHelper {

    public enum PimSecureState
    {
        UNINSTALL,
        INSTALL_OFF, INSTALL_ON
    }


    /**
     * Three outcomes: UNINSTALL when the package is absent, INSTALL_ON when it is installed and
     * its process is running, and INSTALL_OFF when it is installed but not running.
     */
    public static PimSecureState getPimSecureState()
    {
        final String PIM_SECURE_PKG_NAME = "com.tencent.qqpimsecure";
        PimSecureState installed = PimSecureState.UNINSTALL;

        Context ctx = BrowserEngine.getInstance().getContext();
        if(PackageUtils.isPackageInstalled(PIM_SECURE_PKG_NAME, ctx))
        {
            if(PackageUtils.isProcessRunning(PIM_SECURE_PKG_NAME)) { installed = PimSecureState.INSTALL_ON;}
            else { installed = PimSecureState.INSTALL_OFF;}
        }else
        {
            installed = PimSecureState.UNINSTALL;
        }
        return installed;
    }

    /**
     * Returns the host to warn about, or null. A checkHostResult of 0 gives null. A result of -1
     * means there is no earlier result, so the host is checked with isDangerousHost, stored with
     * setCheckedHost and returned only if dangerous. Any other value, for example 1, returns the
     * host at once.
     */
    public static String loadCachedText(String url) {
        SafetySettingManager safeSettingMgr = SafetySettingManager.getInstance();
        String text = null;
        boolean siteNeedCheck = false;
        int hostPopWindowLv = safeSettingMgr.checkHostResult(url);
        switch (hostPopWindowLv) {
            case 0:
                siteNeedCheck = true;
                break;
            case -1:
                //弹窗操作-之前无数据
                boolean isDangerHost = safeSettingMgr.isDangerousHost(url);
                String host = UrlUtils2.getHost(url);
                if (isDangerHost) {
                    //弹窗,并记录
                    text = host;
                } else {
                    //不需要弹窗
                    text = null;
                }
                safeSettingMgr.setCheckedHost(host, isDangerHost);
                return text;
        }
        if (!siteNeedCheck) {
            text = UrlUtils2.getHost(url);
        }
        return text;
    }

    public static void showSecurityWindow(int level, String url)
    {
        // Nothing opens unless the security manager allows this level. Levels 4 and -1 never carry
        // the URL; any other level adds it when non-empty.
        if(BrowserEngine.getInstance().getSecurityManager().canShowSecurityWindow(level)){
            boolean needUrl = false;
            switch(level)
            {
                case 4:
                case -1:
                    needUrl = false;
                    break;
                default:
                    needUrl = true;
                    break;
            }


            Bundle bundle = new Bundle();
            bundle.putInt("enterType", 41);
            bundle.putInt("securityLevel", level);
            if(needUrl && !TextUtils.isEmpty(url))
            {
                bundle.putString("url", url);
            }
            bundle.putInt("ViewID", 31);
            FunctionWindowManager.getInstance().openFunctionWindow(104, bundle);

        }

    }
    /**
     * Returns at once for a null context. Starts the service by explicit class name and reports
     * the stat only if startService did not throw; any exception is swallowed.
     */
    public static void startPimSecureService(Context ctx)
    {
        if(ctx == null) return;
        final String serviceName="com.tencent.qqpimsecure.service.TMSLiteService";
        Intent newIntent = new Intent();
        newIntent.setClassName("com.tencent.qqpimsecure", serviceName);
        try
        {
            ctx.startService(newIntent);

            StatManager3.getInstance().reportBehaviorOnce("AWNA101");
        }catch(Exception e){};

    }

    /**
     * Does nothing unless the package manager has a launch intent for the package, and dest_view
     * is added only for a positive viewId. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
     * start the activity.
     */
    public static void launchPimSecure(Context ctx, int viewId) {
        if (ctx != null) {
            PackageManager pm = ctx.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.tencent.qqpimsecure");

            if (launchIntent != null) {
                Bundle bundle = new Bundle();
                bundle.putString("platform_Id", "qqbrowser");

                if (viewId > 0) {
                    bundle.putInt("dest_view", viewId);
                }

                launchIntent.putExtras(bundle);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    ctx.startActivity(launchIntent);
                    StatManager3.getInstance().reportBehaviorOnce("AWNA102");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True for exactly 40, 41 and 42.
     */
    public static boolean isDangerLevel(int level){
        if (level == 40 || level == 41 || level == 42) {
            return true;
        }
        else {
            return false;
        }
    }

    /** The shop's name when the security records know the address as a shopping site, else null. */
    public static String getShopName(String url) {
        SecurityInfo info = BrowserEngine.getInstance().getSecurityManager().getSecurityInfo(url);
        // securitySubLevel is filled from the SITE_TYPE column when the record comes from
        // SecurityCache; only the value 1 returns siteTitleDesc.
        return info == null || info.securitySubLevel != 1 ? null : info.siteTitleDesc;
    }

    /** True for the download of the security app. */
    public static boolean isSecurityAppTask(NetTask task){
        if(task == null ||!(task instanceof DownloadTask2)) {
            return  false;
        }else{
            DownloadTask2 dl = (DownloadTask2)task;
            // Exact, case-insensitive match on the whole download URL, so a different parameter
            // order or any extra parameter gives false.
            return "http://portal.example/s?aid=index&g_f=470".equalsIgnoreCase(dl.getUrl());
        }
    }

}
