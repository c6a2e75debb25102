// Stand-in for the app-market plug-in jar (com.tencent.mtt.market.jar) that QQMarketManager loads by name. There is
// no market server: its page lists only what the app center tells of an app (QQMarketContainer), no updates are ever
// found, and pushes and reports go nowhere. What works on the device alone is real: reading an apk's package name and
// manifest digest, and handing an apk to the installer.
package com.tencent.mtt.external.market.outhost;

import MTT.TipsMsg;
import MTT.UpdateMTTSoft;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.SparseArray;

import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.IQQMarketJsExtensions;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.market.inhost.QQMarketService;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class QQMarketInterfaceImpl implements IQQMarketInterface {
    /** The version QQMarketManager expects of the market plug-in. */
    static final String DEX_VERSION = "5006";

    private static QQMarketInterfaceImpl instance;

    private final ArrayList<QQMarketManager.UpdateListener> listeners = new ArrayList<QQMarketManager.UpdateListener>();

    public static synchronized QQMarketInterfaceImpl getInstance() {
        if (instance == null) {
            instance = new QQMarketInterfaceImpl();
        }
        return instance;
    }

    public void addSoftUpdateListener(QQMarketManager.UpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void autoCheckUpdate() {
        checkUpdate(false, false);
    }

    /** Without a market server no update is found. */
    public void checkUpdate(boolean manual, boolean silent) {
        for (QQMarketManager.UpdateListener listener : new ArrayList<QQMarketManager.UpdateListener>(listeners)) {
            listener.onUpdateCount(0);
            listener.onUpdateResult(new ArrayList<QQMarketManager.SoftWrapper>(), new ArrayList<QQMarketManager.SoftWrapper>());
        }
    }

    public IQQMarketJsExtensions createQQMarketJsExtensions(JsBridgeHost host) {
        return new IQQMarketJsExtensions() {
        };
    }

    public String curDexVersion() {
        return DEX_VERSION;
    }

    /** Patch merging is not there: always fails. */
    public int genNewApk(String oldApk, String patch, String newApk) {
        return -1;
    }

    public SparseArray<String> getInfoFromTaskAnnotation(DownloadTask2 task) {
        return new SparseArray<String>();
    }

    /** The MD5 (hex) of the apk's AndroidManifest.xml, or null. */
    public String getManifestMd5(String apkPath, Context context) {
        try (ZipFile zip = new ZipFile(apkPath)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    md5.update(buffer, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPkgNameFromTask(DownloadTask2 task) {
        if (task == null) {
            return null;
        }
        Context context = com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getContext();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(task.getFilePath(), 0);
        return info != null ? info.packageName : null;
    }

    public PageContainer getQQMarketContainer(BrowserTab tab) {
        return new QQMarketContainer(tab.getContext());
    }

    public int getUpdateCount() {
        return 0;
    }

    /** Hands the downloaded apk to the system installer. */
    public void installApk(DownloadTask2 task, String packageName, String from, Context context) {
        if (task == null || context == null) {
            return;
        }
        File apk = new File(task.getFilePath());
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isQQMarketHomePageUrl(String url) {
        return url != null && url.startsWith("qb://market");
    }

    public void onPushSettingChange(int type, int value, boolean enabled) {
    }

    public void refrashStatus(String packageName) {
    }

    public void reportDownloadInfoCancel(DownloadTask2 task, int reason) {
    }

    public void reportDownloadInfoSuccessOrApkBroken(DownloadTask2 task, int result, int reason) {
    }

    public void showNotify(QQMarketService service, Intent intent, TipsMsg tips, UpdateMTTSoft soft) {
    }

    public void updateUsage(Context context) {
    }

    public void shutdown() {
        listeners.clear();
    }
}
