/*
 * Runs the browser's upgrade check: it builds WUP "upgrade" requests, receives UpgradeRsp replies
 * and, from each reply's upgradeType and promptType, picks a dialog, notice, download or listener
 * callback. Replies come in through onWUPTaskSuccess, where the request's type byte chooses
 * normal, user-initiated or forced handling, or through UpgradeTaskListener, which decodes
 * multipart packets. Each decision becomes a message code posted with a 300 ms delay to
 * UpgradeHandler on the main looper, and that handler shows all the UI. Downloads started by
 * downloadUpgrade come back through UpgradeTaskListener as messages 1001 (progress), 1000 (done)
 * and 1002 (failed). The fields apkFile, fileReady, installPending and upgradeDialogShown link the
 * download, the install and resumeInstall.
 */
package com.tencent.mtt.browser.update;

import MTT.UpgradeReq;
import MTT.UpgradeRsp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.qq.jce.wup.UniPacket;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.MultipartPostTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.update.dialog.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.dialog.UpdateDownloader;
import com.tencent.mtt.browser.update.dialog.UpdateFilter;
import com.tencent.mtt.browser.update.dialog.UpdateManager;
import com.tencent.mtt.browser.update.dialog.UpdateSettingsWriter;
import com.tencent.mtt.browser.update.dialog.UpgradeDialogManager;
import com.tencent.mtt.browser.update.dialog.UpgradeInstaller;
import com.tencent.mtt.browser.update.dialog.UpgradeManager;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

public class UpgradeController implements IWUPRequestCallBack {
    /**
     * These message codes hold the same values as the literals that sendMessage calls and
     * handleMessage switch on, so changing a field alone changes no behaviour.
     */
    public final int msgShowLoading;
    final int msgNotifyListener;
    final int msgShowDialog;
    final int msgTaskCompleted;
    final int msgTaskProgress;
    final int msgTaskFailed;
    final int msgRequestFailed;
    final int stateIdle;
    final int stateReady;
    public final int typeNotice;
    Context context;
    MultipartPostTask currentTask;
    public File apkFile;
    String fileName;
    /**
     * Set to false when downloadUpgrade starts a download and to true by setApkFile; resumeInstall
     * shows the retry dialog only when it is true.
     */
    boolean fileReady;
    UpgradeHandler handler;
    UpgradeListener listener;
    UpgradeTaskListener taskListener;
    UpdateManager updateManager;
    UpgradeDialogManager updateView;
    final int typeForce;
    UpdateFilter updateChecker;
    UpdateSettingsWriter updateHistory;
    static int sInitialState;

    static {
        UpgradeController.sInitialState = 1;
    }
    /**
     * Set to 1 by setApkFile when unknown sources are not allowed, so resumeInstall can retry the
     * install later; reset to 0 once that retry runs.
     */
    int installPending;
    /**
     * Set when the upgrade option dialog (message 2) is shown; its cancel button and the loading
     * dialog's cancel clear it and send the browser to the background.
     */
    public boolean upgradeDialogShown;

    public UpgradeController() {
        super();
        this.msgTaskCompleted = 1000;
        this.msgTaskProgress = 1001;
        this.msgTaskFailed = 1002;
        this.msgRequestFailed = 1003;
        this.msgShowLoading = 1005;
        this.msgNotifyListener = 1006;
        this.msgShowDialog = 1007;
        this.stateIdle = 0;
        this.stateReady = 1;
        this.installPending = 0;
        this.updateView = new UpgradeDialogManager();
        this.currentTask = null;
        this.typeForce = 1;
        this.typeNotice = 2;
        this.updateChecker = new UpdateFilter();
        this.updateHistory = new UpdateSettingsWriter();
        this.listener = null;
        this.updateManager = null;
        this.context = BrowserEngine.getInstance().getContext();
        this.taskListener = new UpgradeTaskListener();
        // The handler runs on the main looper, so every message sent through sendMessage does its
        // dialog work on the UI thread, whatever thread called it.
        this.handler = new UpgradeHandler(Looper.getMainLooper());
        this.updateManager = UpdateManager.getInstance();
    }

    /**
     * requestType goes into the UpgradeReq sent to the server, while the type byte stays on the
     * local request; onWUPTaskSuccess reads it back with getType to choose the handling (1 normal,
     * 2 user-initiated, 3 forced).
     */
    public WUPRequest buildRequest(int requestType, byte type) {
        WUPRequest request = new WUPRequest("upgrade", "upgrade");
        UpgradeReq req = new UpgradeReq();
        req.userBase = BrowserEngine.getInstance().getUserBase();
        req.requestType = requestType;
        req.protocolVersion = 1;
        req.versionInfo = EngineConfig.getInstance().getX5Version();
        req.deviceInfo = DeviceUtils2.getDeviceInfo();
        this.fillMd5(req);
        req.deviceExtInfo = DeviceUtils2.getDeviceExtInfo();
        request.put("upgradeReq", req);
        // Registering this object as the callback sends the reply to onWUPTaskSuccess or
        // onWUPTaskFail.
        request.setRequestCallBack(this);
        request.setType(type);
        return request;
    }

    /**
     * Adds the md5 from the qar_md5 properties file only when flag 0x20000 is set; a missing file
     * or any exception leaves qarMd5 unset, and the request is still sent.
     */
    private void fillMd5(UpgradeReq req) {
        try {
            if(!FlagSettings.hasFlag(0x20000)) {
                return;
            }

            Properties properties = BrowserFileHelper.loadProperties(BrowserFileHelper.getQarMd5Path() + File.separator + "qar_md5");
            if(properties == null) {
                return;
            }

            req.qarMd5 = properties.getProperty("md5");
        }
        catch(Exception e) {
            return;
        }
    }

    private void setFileName(String url) {
        this.fileName = url.substring(url.lastIndexOf("/"), url.length());
    }

    /**
     * Starts the download through UpdateDownloader; the listener reacts only to the first task
     * change whose url equals rsp.downloadUrl, and the handled flag stops later changes from
     * calling setCancelled again.
     */
    private void watchDownloadTask(final UpgradeRsp rsp) {
        UpdateDownloader.getInstance().startDownload(rsp, new DownloadManager2.TaskInfoListener() {
            boolean handled;

            @Override  // com.tencent.mtt.browser.download.DownloadManager2$TaskInfoListener
            public void onTaskInfoChanged(DownloadTask info) {
                if(info != null && !TextUtils.isEmpty(info.url) && info.url.equals(rsp.downloadUrl) && !this.handled) {
                    this.handled = true;
                    UpdateManager.getInstance().setCancelled(true);
                }
            }
        }, false);
    }

    /**
     * Type 1 is handled as not user-initiated, type 2 as user-initiated, and type 3 as forced; any
     * other type is dropped without a message.
     */
    void dispatchByType(int type, UpgradeRsp rsp) {
        switch(type) {
            case 1: {
                this.handleUpgradeRsp(rsp, false);
                return;
            }
            case 2: {
                this.handleUpgradeRsp(rsp, true);
                return;
            }
            case 3: {
                this.handleForceUpgrade(rsp);
                return;
            }
        }
    }

    /**
     * A user check first hides the floating message (1005) and is handled at once; a background
     * check is handled 5000 ms later on the main-looper handler.
     */
    private void dispatchUpgrade(final UpgradeRsp rsp, final boolean userInitiated) {
        if(userInitiated) {
            this.sendMessage(1005, ((Object)null));
            this.handleUpgradeType(rsp, userInitiated);
        }
        else {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpgradeController.this.handleUpgradeType(rsp, userInitiated);
                }
            }, 5000);
        }
    }

    /**
     * Upgrade type 3 installs from the path saved in the settings; other types look up the plugin
     * manager's download task for rsp.downloadUrl and join its folder and file name. Button 100
     * opens that file and cancels the upgrade, and button 101 only hides the dialog.
     */
    private void showUpgradeDialog(final UpgradeRsp rsp) {
        String filePath;
        if(rsp.upgradeType == 3) {
            filePath = BrowserEngine.getInstance().getSettings().getUpgradeFilePath();
        }
        else {
            DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().getTaskByUrl(rsp.downloadUrl);
            filePath = task.getFileFolderPath() + File.separator + task.getFileName();
        }

        this.updateView.prepareUpgradeDialog(rsp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case 100: {
                        FileOpenHelper.openFileFromPath(filePath, 3);
                        UpgradeManager.getInstance().cancelUpgrade();
                        UpgradeController.this.updateView.hideUpgradeDialog();
                        break;
                    }
                    case 101: {
                        UpgradeController.this.updateView.hideUpgradeDialog();
                        break;
                    }
                }
            }
        }, true);
    }

    /**
     * Types 1, 2 and 3 all end in dispatchUpgradeType. Type 2 first starts the installer download,
     * and type 3 first saves the file name and the reply in UpdateManager. Type 5 is handled
     * below, and any other type only shows the current status to a user who asked.
     */
    private void handleUpgradeType(UpgradeRsp rsp, boolean userInitiated) {
        switch(rsp.upgradeType) {
            case 1: {
                this.dispatchUpgradeType(rsp, userInitiated);
                return;
            }
            case 2: {
                UpgradeInstaller.getInstance().startDownload(rsp);
                this.dispatchUpgradeType(rsp, userInitiated);
                return;
            }
            case 3: {
                this.setFileName(rsp.downloadUrl);
                UpdateManager.getInstance().setUpgradeRsp(rsp);
                this.dispatchUpgradeType(rsp, userInitiated);
                return;
            }
            // Incremental update. If an install is already ready, only a user check gets the
            // status tip. A user check stores the reply and dispatches as user-initiated. A
            // background check shows the incremental prompt directly unless promptType is 2, which
            // goes through dispatchUpgradeType and so becomes the option dialog (message 2).
            case 5: {
                if(IncrementalUpdateManager.getInstance().isInstallReady() == true) {
                    if(userInitiated) {
                        this.sendMessage(0, ((Object)null));
                    }
                }
                else if(userInitiated) {
                    IncrementalUpdateManager.getInstance().setUpgradeRsp(rsp);
                    this.dispatchUpgradeType(rsp, true);
                }
                else if(rsp.promptType != 2) {
                    IncrementalUpdateManager.getInstance().showUpgradePrompt(rsp);
                }
                else {
                    this.dispatchUpgradeType(rsp, false);
                }

                return;
            }
            default: {
                if(userInitiated) {
                    this.sendMessage(0, ((Object)null));
                }
            }
        }
    }

    /**
     * Only a stored value of exactly 1 counts as allowed; a missing setting leaves value at 0, so
     * the result is false.
     */
    private boolean isUnknownSourcesAllowed() {
        boolean allowed = false;
        int value = 0;
        try {
            value = Settings.Secure.getInt(this.context.getContentResolver(), "install_non_market_apps");
        }
        catch(Settings.SettingNotFoundException e) {
        }

        if(value == 1) {
            allowed = true;
        }

        return allowed;
    }

    /**
     * The user's update check (the about page's buttons): shows the floating message that the reply's tips go into, as
     * requestX5Core does; its reply is handled as user-initiated (type 2).
     */
    public void onStart() {
        this.updateView.showFloatingMessage(ResourceHelper.getStringById(R.string.a8u));
        WupSender.send(buildRequest(1, (byte) 2));
    }

    /**
     * Every UI step goes through here with a 300 ms delay, so messages sent in a row run in the
     * order they were sent; handler is set in the constructor.
     */
    public void sendMessage(int what, Object obj) {
        if(this.handler != null) {
            Message message = this.handler.obtainMessage(what, obj);
            this.handler.sendMessageDelayed(message, 300);
        }
    }

    /**
     * Always hides the floating message; only when the filter accepts a direct download does it
     * start the installer download and, through message 1006, call listener.onUpgradeNotified.
     */
    void handleForceUpgrade(UpgradeRsp rsp) {
        this.sendMessage(1005, ((Object)null));
        if(this.updateChecker.isDirectDownload(rsp)) {
            UpgradeInstaller.getInstance().startDownload(rsp);
            this.sendMessage(1006, ((Object)rsp));
        }
    }

    /**
     * A reply that isn't updatable stops here, with the status tip (message 0) only for a user
     * check. When auto-update applies, a download that is already ready shows the upgrade dialog
     * after a delay and returns; otherwise the upgrade starts and handling goes on.
     */
    void handleUpgradeRsp(UpgradeRsp rsp, boolean userInitiated) {
        if(!this.updateChecker.isUpdatable(rsp)) {
            if(userInitiated) {
                this.sendMessage(0, ((Object)null));
                return;
            }

            return;
        }

        if(this.updateChecker.shouldAutoUpdate(rsp, userInitiated)) {
            if(this.updateChecker.isDownloadReady(rsp.downloadUrl)) {
                UpgradeManager.getInstance().showUpgradeDialogDelayed(rsp);
                return;
            }

            UpgradeManager.getInstance().startUpgrade(rsp);
        }

        // A ready package on a background check goes straight to the install dialog (message
        // 1007); otherwise the qar may be built, the reply's settings are applied, and normal
        // dispatch follows.
        if(this.updateChecker.isPackageReady(rsp) && !userInitiated) {
            this.sendMessage(1007, ((Object)rsp));
        }
        else {
            if(this.updateChecker.canSilentlyCreate(rsp)) {
                UpdateManager.getInstance().createQarAsync();
            }

            this.updateHistory.applySettings(rsp);
            this.dispatchUpgrade(rsp, userInitiated);
        }
    }

    /**
     * The reply is handled on the BrowserEngine handler, not on the caller's thread. A packet with
     * no upgradeRsp shows the status tip only when notify is true.
     */
    public void onPacketReceived(final UniPacket packet, final boolean notify, final boolean forceUpgrade) {
        if(packet == null) {
            return;
        }

        final UpgradeRsp rsp = (UpgradeRsp)packet.get("upgradeRsp");
        if(rsp != null) {
            BrowserEngine.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(forceUpgrade) {
                        UpgradeController.this.handleForceUpgrade(rsp);
                        return;
                    }

                    UpgradeController.this.handleUpgradeRsp(rsp, notify);
                }
            });
        }
        else if(notify) {
            this.sendMessage(0, ((Object)null));
        }
    }

    /**
     * Relies on message 1000 having set apkFile from the task just before this call. A ".qbx" file
     * goes to UpgradeInstaller, and any other file goes to the APK install path.
     */
    void onDownloadFinished(DownloadTask2 task) {
        this.updateView.dismissLoadingDialog();
        if((this.apkFile != null) && (this.apkFile.getName().endsWith(".qbx"))) {
            UpgradeInstaller.getInstance().onDownloadCompleted(task);
        }
        else {
            this.setApkFile(this.apkFile);
        }
    }

    public void setUpgradeListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * The install is tried whether or not unknown sources are allowed; installPending records that
     * it may need to be run again from resumeInstall.
     */
    public void setApkFile(File file) {
        this.fileReady = true;
        this.apkFile = file;
        if(!this.isUnknownSourcesAllowed()) {
            this.installPending = 1;
        }

        this.updateView.installApk(file);
    }

    /**
     * A packet that fails to decode is dropped without a message. onPacketReceived always gets
     * true as its notify argument here, and this method's own boolean picks the forced path.
     */
    void decodePacket(byte[] data, boolean notify) {
        UniPacket packet = new UniPacket();
        try {
            packet.decode(data);
        }
        catch(Exception e) {
            return;
        }

        this.onPacketReceived(packet, true, notify);
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return null;
    }

    /**
     * Sends on a new thread with request type 2 and local type 3, so the reply is handled by
     * handleForceUpgrade through dispatchByType.
     */
    public void requestX5Core() {
        this.updateView.showFloatingMessage(ResourceHelper.getStringById(R.string.a8u));
        new Thread("open_x5_core") {
            @Override
            public void run() {
                WupSender.send(((WUPRequestBase)UpgradeController.this.buildRequest(2, ((byte)3))));
            }
        }.start();
    }

    /**
     * Without an SD card only the missing-card dialog shows. Upgrade types 2 and 5 download into
     * the core directory and all others into the download directory. The download is hidden, is
     * marked for upgrade and shows no notification; its progress appears in the loading dialog,
     * whose cancel button stops the task.
     */
    public void downloadUpgrade(UpgradeRsp rsp) {
        if(FileUtils.hasSDcard()) {
            this.fileReady = false;
            DownloadTask downloadInfo = new DownloadTask();
            downloadInfo.hidden = true;
            downloadInfo.url = rsp.downloadUrl;
            downloadInfo.fileFolderPath = rsp.upgradeType != 2 && rsp.upgradeType != 5 ? BrowserFileHelper.getDownloadDir().toString() : BrowserFileHelper.getCoreDir().toString();
            downloadInfo.sourceInfo = this.taskListener;
            DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().addTask(downloadInfo);
            task.setNotifyType(0);
            task.setForUpgrade(true);
            task.setShowInList(false);
            this.updateView.showLoadingDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(task != null) {
                        task.cancel();
                        if(UpgradeController.this.upgradeDialogShown) {
                            UpgradeController.this.upgradeDialogShown = false;
                            BrowserEngine.getInstance().exitToBackground();
                        }
                    }
                }
            });
        }
        else {
            this.updateView.showSdcardMissingDialog(this);
        }
    }

    /**
     * Maps promptType to a handler message. For 0, a user check gets the status tip. For 1, a
     * background check gets the notice (1) and a user check gets the silent listener call (3). For
     * 2, the option dialog (2) always follows. For 3, the silent call is made only for a user
     * check. For 5, a user check gets the silent call and a background check gets the incremental
     * prompt. Other values send nothing.
     */
    public void dispatchUpgradeType(UpgradeRsp rsp, boolean userInitiated) {
        int what = 1;
        int silentWhat = 3;
        if(rsp != null) {
            switch(rsp.promptType) {
                case 0: {
                    if(userInitiated) {
                        this.sendMessage(0, ((Object)null));
                    }

                    break;
                }
                case 1: {
                    if(userInitiated) {
                        what = silentWhat;
                    }

                    this.sendMessage(what, ((Object)rsp));
                    break;
                }
                case 2: {
                    this.sendMessage(2, ((Object)rsp));
                    break;
                }
                case 3: {
                    if(userInitiated) {
                        this.sendMessage(silentWhat, ((Object)rsp));
                    }

                    break;
                }
                case 5: {
                    this.sendMessage(userInitiated ? silentWhat : 5, ((Object)rsp));
                    break;
                }
            }
        }
        else if(userInitiated) {
            this.sendMessage(1005, ((Object)null));
            this.sendMessage(1003, ((Object)null));
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    public void dismissDialog() {
        this.updateView.dismissLoadingDialog();
    }

    /**
     * Runs the install again once unknown sources have been allowed since setApkFile. Otherwise,
     * if the option dialog was shown and the file is ready, it offers the retry dialog.
     */
    public void resumeInstall() {
        if(this.installPending == 1 && this.isUnknownSourcesAllowed()) {
            this.installPending = 0;
            this.updateView.installApk(this.apkFile);
        }
        else if(this.upgradeDialogShown && this.fileReady) {
            this.updateView.showRetryDialog(this);
        }
    }

    void showInstallDialog() {
        this.updateView.dismissLoadingDialog();
        this.updateView.showDownloadPrompt(this);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        // A failed WUP request of any type shows the same error tip (message 1003), even for a
        // background check.
        this.sendMessage(1003, ((Object)null));
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if(response != null) {
            UpgradeRsp rsp = (UpgradeRsp)response.get("upgradeRsp");
            if(rsp != null) {
                this.dispatchByType(request.getType(), rsp);
            }
        }
    }

    public interface UpgradeListener {
        void onUpgradeNotified(UpgradeRsp rsp);

        void onUpgradeSilent(UpgradeRsp rsp);
    }

    /**
     * Runs on the main looper and turns message codes into UI: 0 is the status tip, 1 the notice,
     * 2 the option dialog, 3 the silent listener call, 5 the incremental prompt, and 1000–1007
     * cover download, error and dialog steps.
     */
    class UpgradeHandler extends Handler {
        public UpgradeHandler(Looper looper) {
            super(looper);
        }

        // The stored record has the form "<channel>:<times shown>".
        private void showCurrentStatus() {
            // Worked example with the current channel "ch". An empty record shows a83 and stores
            // "ch:2". Then "ch:2" shows a84 and stores "ch:3", "ch:3" shows a85 and stores "ch:4",
            // and any other count shows a83 and stores count+1. A record for another channel shows
            // a83 and resets to "ch:2".
            int count = 0;
            Drawable icon = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_update_success_normal);
            String record = BrowserEngine.getInstance().getSettings().getUpdateTipRecord();
            if(!StringUtils.isEmpty(record)) {
                StringTokenizer tokenizer = new StringTokenizer(record, ":");
                if(tokenizer.hasMoreTokens()) {
                    record = tokenizer.nextToken();
                }

                if(tokenizer.hasMoreTokens()) {
                    try {
                        count = Integer.parseInt(tokenizer.nextToken());
                    }
                    catch(Exception e) {
                        UpgradeController.this.updateView.hideFloatingDialog();
                    }
                }

                if(record.equalsIgnoreCase(ChannelInfo.getChannel()) && record.length() > 0) {
                    if(count == 2) {
                        UpgradeController.this.updateView.showFloatingTip(icon, ResourceHelper.getStringById(R.string.a84));
                    }
                    else if(count == 3) {
                        UpgradeController.this.updateView.showFloatingTip(icon, ResourceHelper.getStringById(R.string.a85));
                    }
                    else {
                        UpgradeController.this.updateView.showFloatingTip(icon, ResourceHelper.getStringById(R.string.a83));
                    }

                    BrowserEngine.getInstance().getSettings().setUpdateTipRecord(ChannelInfo.getChannel() + ":" + Integer.toString(count + 1));
                }
                else {
                    UpgradeController.this.updateView.showFloatingTip(icon, ResourceHelper.getStringById(R.string.a83));
                    BrowserEngine.getInstance().getSettings().setUpdateTipRecord(ChannelInfo.getChannel() + ":" + Integer.toString(2));
                }
            }
            else {
                UpgradeController.this.updateView.showFloatingTip(icon, ResourceHelper.getStringById(R.string.a83));
                BrowserEngine.getInstance().getSettings().setUpdateTipRecord(ChannelInfo.getChannel() + ":" + Integer.toString(2));
            }
        }

        private void showUpgradeOption(Message msg) {
            // The flag is set before rsp is checked, so a message with no reply still marks the
            // dialog as shown.
            UpgradeController.this.upgradeDialogShown = true;
            UpgradeRsp rsp = ((UpgradeRsp)msg.obj);
            if(rsp != null) {
                UpgradeController.this.updateView.showUpgradeDialog(rsp, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch(((StyledButton)v).getId()) {
                            case 100: {
                                UpgradeController.this.downloadUpgrade(rsp);
                                UpgradeController.this.updateView.dismissConfirmDialog();
                                break;
                            }
                            case 101: {
                                UpgradeController.this.upgradeDialogShown = false;
                                BrowserEngine.getInstance().exitToBackground();
                                UpgradeController.this.updateView.dismissConfirmDialog();
                                break;
                            }
                        }
                    }
                });
            }
        }

        private void notifyListener(Message msg) {
            UpgradeRsp rsp = ((UpgradeRsp)msg.obj);
            if(rsp != null && UpgradeController.this.listener != null) {
                UpgradeController.this.listener.onUpgradeSilent(rsp);
            }
        }

        private void showUpgradeNotice(Message msg) {
            final UpgradeRsp rsp = ((UpgradeRsp)msg.obj);
            if(rsp != null) {
                // Each behavior key is reported once, with reportBehaviorOnce. Button 100 starts
                // the download through watchDownloadTask, and button 101 only hides the notice.
                StatManager3.getInstance().reportBehaviorOnce("N208");
                UpgradeController.this.updateView.prepareUpgradeDialog(rsp, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch(((StyledButton)v).getId()) {
                            case 100: {
                                UpgradeController.this.watchDownloadTask(rsp);
                                StatManager3.getInstance().reportBehaviorOnce("N218");
                                UpgradeController.this.updateView.hideUpgradeDialog();
                                break;
                            }
                            case 101: {
                                UpgradeController.this.updateView.hideUpgradeDialog();
                                StatManager3.getInstance().reportBehaviorOnce("N219");
                                break;
                            }
                        }
                    }
                }, false);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0: {
                    this.showCurrentStatus();
                    break;
                }
                case 1: {
                    this.showUpgradeNotice(msg);
                    break;
                }
                case 2: {
                    this.showUpgradeOption(msg);
                    break;
                }
                case 3: {
                    this.notifyListener(msg);
                    break;
                }
                case 1000: {
                    DownloadTask2 task0 = ((DownloadTask2)msg.obj);
                    // apkFile must be set before onDownloadFinished, which reads its extension to
                    // choose between the qbx installer and the APK install.
                    UpgradeController.this.apkFile = new File(task0.getFileFolderPath(), task0.getFileName());
                    UpgradeController.this.onDownloadFinished(task0);
                    break;
                }
                case 1001: {
                    DownloadTask2 task = ((DownloadTask2)msg.obj);
                    UpgradeController.this.updateView.showFloatingMessage(task.getProgressText());
                    break;
                }
                case 1002: {
                    UpgradeController.this.showInstallDialog();
                    break;
                }
                case 1003: {
                    UpgradeController.this.updateView.showFloatingTip(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_about_error_icon), ResourceHelper.getStringById(R.string.a8i));
                    break;
                }
                case 1005: {
                    UpgradeController.this.updateView.hideFloatingDialog();
                    break;
                }
                case 1006: {
                    UpgradeRsp rsp1 = ((UpgradeRsp)msg.obj);
                    if(rsp1 != null && UpgradeController.this.listener != null) {
                        UpgradeController.this.listener.onUpgradeNotified(rsp1);
                        break;
                    }

                    break;
                }
                case 1007: {
                    UpgradeRsp rsp2 = ((UpgradeRsp)msg.obj);
                    if(rsp2 != null) {
                        UpgradeController.this.showUpgradeDialog(rsp2);
                        break;
                    }

                    break;
                }
                case 5: {
                    UpgradeRsp rsp3 = ((UpgradeRsp)msg.obj);
                    IncrementalUpdateManager.getInstance().showUpgradePrompt(rsp3);
                    break;
                }
            }
        }
    }

    /**
     * Handles both multipart check tasks and upgrade downloads. Multipart tasks are told apart by
     * instanceof, and task.priority carries the meaning.
     */
    class UpgradeTaskListener implements TaskListener {
        UpgradeTaskListener() {
            super();
        }

        @Override  // com.tencent.mtt.base.task.TaskListener
        public void onTaskCompleted(NetTask task) {
            // Priority 1 decodes with false, so the reply goes to handleUpgradeRsp; priority 2
            // decodes with true, so it goes to handleForceUpgrade. Only priority 1 shows the error
            // tip when reading the response throws.
            if((task instanceof MultipartPostTask)) {
                MultipartPostTask task2 = ((MultipartPostTask)task);
                try {
                    switch(task.priority) {
                        case 1: {
                            UpgradeController.this.decodePacket(task2.getDecodedResponse(), false);
                            break;
                        }
                        case 2: {
                            UpgradeController.this.decodePacket(task2.getDecodedResponse(), true);
                            break;
                        }
                    }
                }
                catch(Exception e) {
                    if(task.priority == 1) {
                        UpgradeController.this.sendMessage(1003, ((Object)null));
                    }
                }
            }
            else {
                // Any task that isn't multipart is sent as message 1000, which casts it to
                // DownloadTask2 in handleMessage.
                UpgradeController.this.sendMessage(1000, task);
            }
        }

        @Override  // com.tencent.mtt.base.task.TaskListener
        public void onTaskCreated(NetTask task) {
        }

        @Override  // com.tencent.mtt.base.task.TaskListener
        public void onTaskExtEvent(NetTask task) {
        }

        @Override  // com.tencent.mtt.base.task.TaskListener
        public void onTaskFailed(NetTask task) {
            if((task instanceof MultipartPostTask)) {
                try {
                    switch(task.priority) {
                        case 1: {
                            // A failed check is told as the failed WUP check is (the error tip of 1003).
                            UpgradeController.this.sendMessage(1003, ((Object)null));
                            break;
                        }
                    }
                }
                catch(Exception e) {
                }
            }
            else {
                ((DownloadTask2)task).cleanUp();
                // A failed download is cleaned up first. A state of 6 sends nothing, and any other
                // state shows the install prompt dialog through message 1002.
                if(task.getState() != 6) {
                    UpgradeController.this.sendMessage(1002, task);
                }
            }
        }

        @Override  // com.tencent.mtt.base.task.TaskListener
        public void onTaskProgress(NetTask task) {
            // Each progress event becomes message 1001, which casts the task to DownloadTask2 and
            // shows its progress text in the floating message.
            UpgradeController.this.sendMessage(1001, task);
        }

        @Override  // com.tencent.mtt.base.task.TaskListener
        public void onTaskStarted(NetTask task) {
        }
    }

}
