/*
 * Adapts the engine configuration to the web core, which is reached through a WebViewWizard.
 * load() runs once. Its initWizard() call prepares the core directory, chooses a bundled or system
 * native library, loads the core dex, sets up the context holder and the cookie module, and sets
 * wizardReady. On failure it reports a statistic and calls onCoreLoadFailed() instead. The other
 * overrides forward to the wizard and, while it is absent, do nothing or return null, false or an
 * empty string. The clearing, logging, upload, DNS and pre-connect calls also require wizardReady.
 */
package com.tencent.mtt.browser.x5.core;

import android.content.Context;
import android.os.Environment;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.DatabasePathManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;
import com.tencent.mtt.browser.x5.X5ProxyService;
import com.tencent.mtt.browser.x5.extension.network.ConnectivityReceiver2;
import com.tencent.mtt.browser.x5.x5webview.WebUiClient;
import com.tencent.smtt.export.external.libwebp;
import com.tencent.smtt.export.internal.QBClient;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;
import com.tencent.smtt.export.internal.utils.JniUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class X5WebCoreEngine extends EngineConfig {
    private static final String TAG = X5WebCoreEngine.class.getSimpleName();

    /**
     * Created in initWizard() and kept even when setup fails, so a non-null wizard alone does not
     * mean the core is ready; the inherited wizardReady flag marks that.
     */
    private WebViewWizard wizard;
    /**
     * Result of setContextHolderParams; false switches wizard mode off and leaves wizardReady
     * unset.
     */
    private boolean contextReady = false;
    /**
     * True when the core directory lacks libmttwebcore.so, in which case resolveCoreDir supplies
     * the library directory instead.
     */
    private boolean usingSystemCore;
    private File coreDir;
    /**
     * Makes load() run at most once per instance, even when that first attempt failed.
     */
    private boolean loadStarted = false;
    /**
     * Taken from browser_core_version in the core properties; stays null if the properties or the
     * key are missing.
     */
    private String coreVersion;

    public X5WebCoreEngine(Context ctx) {
        super(ctx);
    }

    /**
     * Returns true only after the dex loads and the context holder accepts a core directory. Both
     * failure paths switch wizard mode off again, and only success sets wizardReady.
     */
    private boolean initWizard() {
        Context ctx = BrowserEngine.getInstance().getContext();
        boolean isWizardInitSuccessed = false;

        X5CoreManager.getInstance(ctx).prepare();
        coreDir = X5CoreManager.getInstance(ctx).getCoreDir();
        // The presence of the bundled library decides which directory the context holder receives
        // below.
        usingSystemCore = !new File(coreDir, "libmttwebcore.so").exists();
        Properties props = X5CoreManager.getInstance(appContext).getCoreProperties();
        if (props != null)
            coreVersion = props.getProperty("browser_core_version");
        wizard = new WebViewWizard();
        wizard.setWizardMode(true, true);

        // A dex loading failure returns false before the webp library, context holder, cookies or
        // wizardReady are touched.
        try {
            wizard.setDexLoader(ctx, new File(coreDir, "webview_dex.jar").getAbsolutePath(), coreDir.getAbsolutePath());
        } catch (Exception e) {
            wizard.setWizardMode(false, false);
            return isWizardInitSuccessed;
        }
        libwebp.loadWepLibraryIfNeed(ctx);
        // Without a bundled core the native library directory (or /system/lib) is used
        if (usingSystemCore)
            contextReady = wizard.setContextHolderParams(ctx, resolveCoreDir(ctx));
        else
            contextReady = wizard.setContextHolderParams(ctx, coreDir.getAbsolutePath());
        if (!contextReady) {
            wizard.setWizardMode(false, false);
        } else {
            wizard.initCookieModule(ctx);
            QBClient.setInstance(new WebUiClient(wizard));
            wizardReady = true;
            DatabasePathManager.getInstance().setDatabasePath(ctx.getDir("databases", 0).getPath());
            isWizardInitSuccessed = true;
        }
        return isWizardInitSuccessed;
    }

    /**
     * Appends a timestamped statistics report to user-actions.txt under Browser/.logTmp on
     * external storage. A path that is not a regular file, or a file over 102400 bytes, is deleted
     * first, so the log restarts instead of growing. Write errors are swallowed.
     */
    private void saveUserActionLog() {
        File logTmpDir = new File(Environment.getExternalStorageDirectory() + "/Browser/.logTmp");
        if (!logTmpDir.exists())
            logTmpDir.mkdirs();
        File logFile = new File(logTmpDir.getAbsolutePath() + "/user-actions.txt");
        if (logFile.exists() && (!logFile.isFile() || logFile.length() > 102400L))
            logFile.delete();
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // Append mode keeps earlier reports until the size check removes the file.
            fos = new FileOutputStream(logFile, true);
            writer = new OutputStreamWriter(fos, "UTF-8");
            writer.write(new StringBuffer("The following User Actions were recored at: ").append(new Date().toString()).append("\n").toString());
            writer.write(new StringBuffer(StatCollector.getInstance().buildReport(true, true, true)).append("\n").toString());
            writer.flush();
        } catch (Exception e) {
            // ignore
        } finally {
            // The writer is closed before the stream it wraps.
            try {
                if (writer != null)
                    writer.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Prefers the app's native library directory when it holds libmttwebcore.so; otherwise returns
     * /system/lib without checking it.
     */
    private String resolveCoreDir(Context ctx) {
        String dir = FileUtils.getNativeLibraryDir(ctx);
        if (!new File(dir, "libmttwebcore.so").exists())
            dir = "/system/lib";
        return dir;
    }

    /**
     * Returns null whenever the current configuration is some other EngineConfig, so callers must
     * handle null.
     */
    public static X5WebCoreEngine getInstance() {
        EngineConfig engineConfig = EngineConfig.getCurrent();
        return engineConfig instanceof X5WebCoreEngine ? (X5WebCoreEngine) engineConfig : null;
    }

    public WebViewWizard getWizard() {
        return this.wizard;
    }

    /**
     * The enum's ordinal is passed, so the wizard's meaning depends on the declaration order of
     * H5FileSystemType.
     */
    @Override
    public String getH5FileSystemDir(String origin, H5FileSystemType type) {
        if (wizard != null) {
            return wizard.getH5FileSystemDir(origin, type.ordinal());
        }
        return null;
    }

    @Override
    public String getCookie(String url, boolean flag) {
        if (wizard != null) {
            return wizard.getCookie(url, flag);
        }
        return null;
    }

    /**
     * isAvailable() always returns true here, so logging depends only on isCoreEnabled() and an
     * existing wizard.
     */
    @Override
    public void liveLog2(String content) {
        if (isAvailable() && isCoreEnabled() && getWizard() != null) {
            getWizard().liveLog(content);
        }
    }

    @Override
    public void setQCookie(String url, String cookie) {
        if (wizard != null) {
            wizard.setQCookie(url, cookie);
        }
    }

    @Override
    public void setCookie(URL url, Map<String, List<String>> cookies) {
        if (wizard != null) {
            wizard.setCookie(url, cookies);
        }
    }

    @Override
    public void setCookie(URL url, Map<String, List<String>> cookie, boolean flag) {
        if (wizard != null) {
            wizard.setCookie(url, cookie, flag);
        }
    }

    @Override
    public String getCookie(String url) {
        if (wizard != null) {
            return wizard.getCookie(url);
        }
        return null;
    }

    /**
     * Unlike load(), this has no loadStarted guard and checks wizardReady instead. It therefore
     * retries initWizard() after a failure, and it sends message 1 to the loading handler whatever
     * the outcome.
     */
    public void ensureLoaded(Context ctx) {
        if (!wizardReady) {
           initWizard();
           mLoadingHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void setWebCoreLogToFile(boolean flag) {
        if (wizard != null && wizardReady) {
            wizard.setWebCoreLogWrite2FileFlag(flag);
        }
    }

    @Override
    public String getQCookie(String url) {
        if (wizard != null) {
            return wizard.getQCookie(url);
        }
        return null;
    }

    @Override
    public InputStream getInputStream(String url) {
        if (wizard != null) {
            return (InputStream) wizard.getInputStream(url);
        }
        return null;
    }

    @Override
    public void preConnect(String url) {
        // Nothing happens unless the wizard is ready and pre-connecting is enabled in preferences.
        if (wizard != null && wizardReady) {
            if (BrowserEngine.getInstance().getPreferences().isPreConnectEnabled()) {
                if (BrowserEngine.getInstance().getPreferences().useCoreNetworkStack()) {
                    // With the core network stack, a URL is passed on only when Chromium is built
                    // in and its HTTP stack is used; otherwise only a null URL still triggers a
                    // pre-connect and other URLs are dropped.
                    if (ChromiumUtil.isChromiumBuiltIn() && JniUtil.useChromiumHttpStack()) {
                        wizard.preConnect(true, url);
                    } else if (url == null) {
                        wizard.preConnect(true, null);
                    }
                } else {
                    // Without the core stack, the URL is sanitised, then normalised, and
                    // pre-connected only if the result is a non-empty HTTP URL.
                    String matchurl = UrlDispatcher.sanitizeUrl(url);
                    if (!StringUtils.isEmpty(matchurl)) {
                        matchurl = UrlDispatcher.normalizeUrl(matchurl);
                        if (UrlUtils.isHttpUrl(matchurl)) {
                            wizard.preConnect(false, matchurl);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void uploadFile2Server(String filePath) {
        if (filePath != null && wizard != null && wizardReady) {
            wizard.uploadFile2Server(filePath);
        }
    }

    @Override
    public Map<String, String> getLocalStorage(String url) {
        if (wizard != null) {
            return wizard.getLocalStroage(url);
        }
        return null;
    }

    @Override
    public String getCrashExtraMessage2() {
        // An empty string, not null, is returned when the core is off or the wizard is absent.
        if (isAvailable() && isCoreEnabled() && getWizard() != null) {
            return (String) getWizard().getCrashExtraMessage();
        }
        return "";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public void refreshPlugins() {
        if (wizard != null) {
            wizard.refreshPlugins(appContext, true);
        }    
    }

    @Override
    public void clearCookie() {
        if (wizard != null && wizardReady) {
            wizard.clearCookie(appContext);
        }
    }

    @Override
    public void load() {
        // The flag is set before initialising, so later calls return at once even if this attempt
        // fails.
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        
        if (initWizard()) {
            // The local proxy service and the connectivity listener are attached only when the
            // wizard initialised.
            wizard.setLocalSmttService(X5ProxyService.getInstance());
            BrowserEngine.getInstance().getBrowserLoader().addConnectivityListener(new ConnectivityReceiver2());
        }else{
            HashMap<String,String> map = new HashMap<String,String>();
            StringBuilder sb = new StringBuilder();
            // The failure key joins x5_so_load_fail and the device info, and that text is appended
            // to the reported behaviour key.
            sb.append("x5_so_load_fail").append("_").append(DeviceUtils2.getDeviceInfo());
            map.put("x5_so_can_not_use", sb.toString());

            StatManager3.getInstance().reportBehaviorDefault("key_x5_so_can_not_use"+sb.toString());
            onCoreLoadFailed();
        }
        // Loading message 1 is sent after success and failure alike.
        mLoadingHandler.sendEmptyMessage(1);
        // A toast left pending in settings is shown once here and its flag cleared.
        if (BrowserEngine.getInstance().getSettings().isToastPending()) {
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.a8v), 1000);
            BrowserEngine.getInstance().getSettings().setToastPending(false);
        }
    }

    @Override
    public void clearDns() {
        if (wizard != null && wizardReady) {
            wizard.clearDns();
        }
    }

    @Override
    public void clearPermanentPermissions() {
        if (wizard != null && wizardReady)
            wizard.SmttPermanentPermissions_clearAllPermanentPermission();
    }
    
    @Override
    public void clearPasswords() {
        if (wizard != null && wizardReady) {
            wizard.clearPasswords(appContext);
        }    
    }
    
    @Override
    public void clearFormData() {
        if (wizard != null && wizardReady) {
            wizard.clearFormData(appContext);
        }
    }
        
    @Override
    public void clearCache() {
        if (wizard != null && wizardReady) {
            wizard.clearCache();
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getCoreVersion() {
        return coreVersion;
    }

    /**
     * The base shutdown runs first; the wizard then syncs and tears down its scale manager and
     * notification presenter, but only when ready.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        if (wizard != null && wizardReady) {
            wizard.syncImmediately();
            wizard.ScaleManager_destroy();
            wizard.HTML5NotificationPresenter_exitCleanUp();
        }
    }
    
    @Override
    public boolean isWritingLogToFile() {
        if(wizard != null && wizardReady){
            return wizard.isWritingWebCoreLogToFile();
        }
        return false;
    }
    
    @Override
    public boolean isUploadingLog(){
        if(wizard != null && wizardReady){
            return wizard.isUploadingWebCoreLog2Server();
        }
        return false;
    }
    
    /**
     * The user action log is written to external storage before the wizard is asked to upload the
     * core log.
     */
    @Override
    public void uploadWebCoreLog() {
        if(wizard != null && wizardReady){
            saveUserActionLog();
            wizard.uploadWebCoreLog2Server();
        }
    }
    
    @Override
    public String[] getLivelogZipPath(){
        if (wizard != null) {
            return wizard.getLivelogZipPath();
        }
        return null;
    }

    /**
     * Forwarded without a readiness check, so the core refreshes its APN state whenever a wizard
     * exists.
     */
    @Override
    public void onConnectivityChanged() {
        if (wizard != null) {
            wizard.connectivityChangedSoRefreshJavaCoreApnState();
        }
    }
}
