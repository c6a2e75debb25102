/*
 * Implements the cross-process plug-in service that clients bind to in order to list, download,
 * install and run plug-ins, plus static helpers that choose storage folders and check package
 * signatures. Plug-in lists are fetched from the server with a WUP request and stored through
 * PluginDataManager. Download events arrive through the TaskListener methods, and list results
 * arrive through the IWUPRequestCallBack methods. Both are turned into Messages for PluginHandler,
 * which calls every registered IQBPluginCallback on the main thread. The single instance comes
 * from getInstance, which also calls init so the context field is set before list, download or
 * install calls use it.
 */
package com.tencent.mtt.browser.plugin;

import MTT.PlugInPushCmdS;
import MTT.UniPluginReq;
import MTT.UniPluginRsp;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.common.plugin.IQBPluginCallback;
import com.tencent.common.plugin.IQBPluginService;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.SignatureUtils;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.plugin.jar.PluginInfo;
import com.tencent.mtt.browser.plugin.local.LocalPluginManager;
import com.tencent.mtt.browser.plugin.local.PluginInstaller;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * 提供界面插件的基本功能：
 * 1.获取插件列表(包括本地列表和远端列表)；
 * 2.获取插件信息；
 * 3.下载插件；
 * 4.安装插件；
 * 5.接收到push推送时更新插件列表。
 */
public class PluginService extends IQBPluginService.Stub implements IWUPRequestCallBack, TaskListener {
    /**
     * Values of Message.what that the listener and WUP callbacks post. PluginHandler.handleMessage
     * matches each handled code to one IQBPluginCallback method.
     */
    public static int MSG_LIST_SUCCESS = 0;
    public static int MSG_LIST_FAILED = 1;
    public static int MSG_TASK_CREATED = 2;
    public static int MSG_TASK_STARTED = 3;
    public static int MSG_TASK_SUCCESS = 4;
    public static int MSG_TASK_FAILED = 5;
    public static int MSG_TASK_PROGRESS = 6;
    public static int MSG_INSTALL_SUCCESS = 11;
    public static int MSG_INSTALL_START = 12;
    public static int MSG_INSTALL_FAILED = 13;
    public static int MSG_PACKAGE_ADD = 14;
    public static int MSG_PACKAGE_REMOVE = 15;
    public static int MSG_LIST_REFRESH = 19;

    /**
     * Lazily created singleton. It is only read and written inside the synchronized getInstance.
     */
    private static PluginService instance = null;
    /**
     * Tag put on the plug-in list request. onWUPTaskSuccess treats any response whose request type
     * differs from it as a failed list request.
     */
    private final byte requestType = 100;

    /**
     * Byte counts for one or more storage paths. Both fields stay 0 when nothing could be
     * measured.
     */
    public static class StorageInfo {
        public long availableSize = 0;
        public long totalSize = 0;
    };

    /**
     * Sums total and free bytes over the given paths, but counts each storage only once. A null
     * list gives an all-zero result. An empty list also gives zeros, because the loops never run.
     */
    public static StorageInfo getStorageInfo(ArrayList<String> paths) {
        StorageInfo info = new StorageInfo();
        
        if (paths == null)
            return info;
        
        int size = paths.size();
        // Parallel arrays keyed by path index, so later paths can be compared with earlier ones
        // before anything is summed.
        long[] totalSizes = new long[size];
        long[] availableSizes = new long[size];
        
        for (int i = 0; i < size; i++) {
            String path = paths.get(i);
            
            // If StatFs throws for a path, both of that path's slots keep their default 0, so the
            // path adds nothing to the totals.
            try {
                StatFs stat = new StatFs(path);
                // Both factors are cast to long before multiplying so large volumes do not
                // overflow int. For example, 1,000,000 blocks × 4096 bytes = 4,096,000,000, which
                // is above Integer.MAX_VALUE (2,147,483,647).
                totalSizes[i] = (long) stat.getBlockCount() * (long) stat.getBlockSize();
                availableSizes[i] = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                
                // 与前面路径容量完全相同的视为同一存储，不重复计算
                for (int j = 0; j < i; j++) {
                    // Example: paths A and B both report 1000 blocks of 4096 bytes with 250 free.
                    // B then matches A exactly, so B's slots are zeroed and the totals are
                    // 4,096,000 total and 1,024,000 free, not double that. Two different volumes
                    // that happen to have identical numbers are merged the same way.
                    if (totalSizes[j] == totalSizes[i] && availableSizes[j] == availableSizes[i]) {
                        totalSizes[i] = 0;
                        availableSizes[i] = 0;
                        break;
                    }
                }
            } catch (Exception e) {
                
            }
        }
        
        // Adds up the per-path values; the duplicates zeroed above contribute 0.
        for (int i = 0; i < size; i++) {
            info.totalSize += totalSizes[i];
            info.availableSize += availableSizes[i];
        }
        
        return info;
    }
    
    /**
     * Maps a plug-in type to its base folder: 1 is the internal plug-in files folder, 2 the JAR
     * plug-in folder, and 3 the widget plug-in folder. Any other type, or a lookup that throws,
     * returns null.
     */
    public static File getPluginDirByType(Context ctx, int pluginType) {
        File file = null;

        switch (pluginType) {
        case 1:
            try {
                file = PluginDirs.getPluginFilesDir(ctx);
            } catch (Throwable e) {
            }
            break;

        case 2:
            try {
                file = FileUtils2.getJarPluginDir();
            } catch (Throwable e) {
            }

            break;
        case 3:
            try {
                file = FileUtils2.getWidgetPluginDir();
            } catch (Throwable e) {
            }
            break;
        }

        return file;
    }

    /**
     * Chooses the download folder for a package. The result is always a per-package subfolder
     * created with mode 755. An empty package name returns null at once.
     */
    public static File getPluginDir(Context ctx, String url, String pkg) {
        File file = null;
        
        if (TextUtils.isEmpty(pkg)) {
            return file;
        }

        // 优先将zip放至sdcard上
        try {
            // A .zip URL goes to "<browser dir>/plugins/<pkg>" only when an SD card is present and
            // the browser folder has at least 10 MB free. If any of these checks fails, or folder
            // creation returns null, control falls through to the internal folder below.
            if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".zip")) {
                if (FileUtils.hasSDcard()) {
                    File qqDir = FileUtils.getQQBrowserDir();
                    if (qqDir != null) {
                        StorageInfo info = getStorageInfoByPath(qqDir.getAbsolutePath());
                        // 10 * 1024 * 1024 = 10,485,760 bytes of free space are required on the
                        // browser folder's storage.
                        if (info.availableSize >= 10 * 1024 * 1024) {
                            File file1 = PluginDirs.createPluginSubDir(qqDir.getAbsoluteFile(), "plugins", "755");
                            if (file1 != null) {
                                return PluginDirs.createPluginSubDir(file1.getAbsoluteFile(), pkg, "755");
                            }
                        }
                    }
                }
            } else {
                // Non-zip URLs always use the browser folder and do not check for an SD card or
                // free space. If that folder or its subfolders cannot be made, the method returns
                // null here and does not try the internal folder.
                File qqDir = FileUtils.getQQBrowserDir();
                if (qqDir != null) {
                    File file1 = PluginDirs.createPluginSubDir(qqDir.getAbsoluteFile(), "plugins", "755");
                    if (file1 != null) {
                        return PluginDirs.createPluginSubDir(file1.getAbsoluteFile(), pkg, "755");
                    }
                }
                return file;
            }

        } catch (Throwable e) {
        }

        // Internal fallback, reached when the zip branch does not return or either branch throws.
        // The result is "<plugin files dir>/<pkg>", or null if that fails too.
        try {
            file = PluginDirs.createPluginSubDir(PluginDirs.getPluginFilesDir(ctx).getAbsoluteFile(),
                    pkg, "755");
        } catch (Throwable e) {
        }

        return file;
    }
   
    /**
     * Chooses where a package is installed. Internal installs need enough free space on the data
     * partition. SD-card installs fall back to the internal folder, which then needs 20 MB free.
     * An empty package name, or no usable location, returns null.
     */
    public static File getPluginInstallDir(Context ctx,String pkgName ,boolean bInstallOnSdcard){
        File file = null;
        
       if (TextUtils.isEmpty(pkgName)) {
            return file;
       }
        
        if (!bInstallOnSdcard) {
            try {
                File pluginFilesDir = PluginDirs.getPluginFilesDir(ctx);
                long reservedSize;
                
                // One specific package name needs 11 MB + 512 KB = 11,534,336 + 524,288 =
                // 12,058,624 bytes free; every other package needs 5 MB = 5,242,880 bytes.
                if (pkgName.equals("com.tencent.qb.plugin.qvod"))
                    reservedSize = 11 * 1024 * 1024 + 1024 * 512;
                else
                    reservedSize = 5 * 1024 * 1024;
                
                // When the free space is below the reserve, file stays null and the caller gets no
                // folder, rather than an install that might run out of space.
                if (pluginFilesDir != null && FileUtils.getDataFreeSpace(ctx) >= reservedSize) {
                    file = PluginDirs.createPluginSubDir(pluginFilesDir.getAbsoluteFile(), pkgName, 
                            "755");
                }
                
            } catch (Throwable e) {
            }
        } else {
            try {
                // SD-card path: "<browser dir>/plugins/<pkgName>", created with mode 755. This
                // path does not check free space.
                if (FileUtils.hasSDcard()) {
                    File qqDir = FileUtils.getQQBrowserDir();
                    if (qqDir != null) {
                        File file1 = PluginDirs.createPluginSubDir(qqDir.getAbsoluteFile(), "plugins", "755");
                        if (file1 != null) {
                            return PluginDirs.createPluginSubDir(file1.getAbsoluteFile(), pkgName, "755");
                        }
                    }
                }
            } catch (Throwable e) {
            }
       
            //sdcard安装失败，改装内置
            if (bInstallOnSdcard) {
                // Internal fallback for a failed SD-card install. It demands 20 MB = 20,971,520
                // bytes free, more than the plain internal case above.
                try {
                    File pluginFilesDir = PluginDirs.getPluginFilesDir(ctx);
                    if (pluginFilesDir != null && FileUtils.getDataFreeSpace(ctx) >= 20 * 1024 * 1024) {
                        file = PluginDirs.createPluginSubDir(pluginFilesDir.getAbsoluteFile(), pkgName, 
                                "755");
                    }
                } catch (Throwable e) {
                }
            }
        }
        
        return file;
    }
    
    /**
     * Returns true only when the APK at path has at least one signature and its first one equals
     * the first entry of PluginEngine.signatures. A read error, or an APK with no signatures,
     * gives false.
     */
    public static boolean isSignatureValid(String path) {
        boolean bValid = true;
        
        Signature[] sigs;
        try {
            sigs = SignatureUtils.getApkSignatures(path);
        } catch (Exception e) {
            return false;
        }

        if (sigs != null && sigs.length > 0) {
            // Only index 0 on each side is compared; any further signatures are ignored.
            bValid = PluginEngine.signatures[0].equals(sigs[0]);
        } else {
            bValid = false;
        }

        return bValid;
    }

    /**
     * Sets mode 755 on the internal plug-in files folder through the native helper. It returns -1
     * when the folder is null or the native library is not loaded; otherwise it returns whatever
     * Chmod returns.
     */
    public static int chmodPluginDir(Context ctx) {
        int nRet = -1;

        File file = PluginDirs.getPluginFilesDir(ctx);
        if (file != null) {
            LinuxToolsJni toolsJni = new LinuxToolsJni();
            if (LinuxToolsJni.gJniloaded) {
                nRet = toolsJni.Chmod(file.getAbsolutePath(), "755");
            }
        }

        return nRet;
    }
    
    /**
     * Convenience wrapper for one path; a null path yields an all-zero StorageInfo.
     */
    public static StorageInfo getStorageInfoByPath(String path){
        if(path == null)
            return new StorageInfo();
        
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        return getStorageInfo(list);
    }
    
    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized PluginService getInstance() {
        if (instance == null) {
            instance = new PluginService();
            instance.init(BrowserEngine.getInstance().getContext());
        }
        
        // Calls init again if the context was never set, so callers always get an instance that
        // has a context.
        if (instance.context == null) {
            instance.init(BrowserEngine.getInstance().getContext());
        }
        
        return instance;
    }
    
    /**
     * Set by init. Every PublicSettings and PluginDataManager lookup in the instance methods
     * passes this context.
     */
    private Context context = null;

    /**
     * Null until startDownload, cancelDownloadTask or downloadPluginWithDialog first sets it from
     * the BrowserEngine download manager.
     */
    private DownloadManager2 taskManager = null;
    private JarPluginLoader jarPluginManager = null;
    private LocalPluginManager localPluginManager = null;
    
    // 插件列表请求状态：1 请求中，2 成功，3 失败
    private int listState = 0;

    /**
     * Registered client callbacks. Every read and write synchronizes on this list, because binder
     * threads add entries while the main-thread handler iterates and prunes them.
     */
    ArrayList<IQBPluginCallback> callbacks = null;

    /**
     * Created in the constructor. All posts from listener and WUP callbacks go through it, so
     * client notifications run on the main looper.
     */
    private PluginHandler handler = null;
    
    /**
     * URLs whose download task record, with its files, is deleted as soon as the download succeeds
     * or fails. The set is filled by startDownload when bNeedNotify is true.
     */
    private ConcurrentLinkedQueue<String> pendingDownloads = new ConcurrentLinkedQueue<String>();
    
    /**
     * Package names with an install in progress, guarded by synchronizing on the list.
     * installPlugin adds a name, and PluginHandler removes it on an install success or failure
     * message.
     */
    List<String> installingPlugins = new ArrayList<String>();

    /**
     * Ensures this service is added as a download listener only once, even though three methods
     * may attach it.
     */
    private boolean handlerRegistered = false;

    /**
     * Bound to the main Looper, so handleMessage runs on the UI thread whatever thread posted the
     * message.
     */
    public class PluginHandler extends Handler { 
        public PluginHandler() {
            super(Looper.getMainLooper());
        }

        @Override 
        public void handleMessage(Message msg) {
                // Holds the callbacks lock for the whole dispatch, so setPluignCallback blocks
                // until all listeners have been notified.
                synchronized (callbacks) {
                    java.util.Iterator<IQBPluginCallback> it = callbacks.iterator();

                    // For list results, msg.obj is the string bound to the WUP request, or null.
                    // It is handed back unchanged so a client can tell which request finished.
                    if (msg.what == MSG_LIST_SUCCESS) {
                        
                        while (it.hasNext()) {
                            IQBPluginCallback callback = it.next();
                            if (callback != null) {
                                try {
                                    callback.onGetPluginListSucc((String)msg.obj);
                                } catch (DeadObjectException e) {
                                    // DeadObjectException means the client's process has died, so
                                    // its entry is dropped through the iterator. This catch must
                                    // come before the RemoteException catch, which is its
                                    // superclass; other remote errors keep the callback
                                    // registered.
                                    it.remove();
                                } catch (RemoteException e) {
                                }
                            }
                        }

                    } else if (msg.what == MSG_LIST_FAILED) {
                        
                        while (it.hasNext()) {
                            IQBPluginCallback callback = it.next();
                            if (callback != null) {
                                try {
                                    callback.onGetPluginListFailed((String)msg.obj);
                                } catch (DeadObjectException e) {
                                    it.remove();
                                } catch (RemoteException e) {
                                }
                            }
                        }
                    } else if (msg.what == MSG_TASK_CREATED) {
                        // Download events are forwarded only when the object is a DownloadTask2,
                        // because its plug-in package name and status are read.
                        if (msg.obj instanceof DownloadTask2){
                            DownloadTask2 taskObj = (DownloadTask2) msg.obj;
                            
                            while (it.hasNext()) {
                                IQBPluginCallback callback = it.next();
                                if (callback != null){
                                    try {
                                        callback.onPluginDownloadCreated(taskObj.getPluginPackageName(), taskObj.getUrl(),taskObj.status);
                                    } catch (DeadObjectException e) {
                                        it.remove();
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    } else if (msg.what == MSG_TASK_STARTED) {
                        if (msg.obj instanceof DownloadTask2){
                            DownloadTask2 taskObj = (DownloadTask2) msg.obj;
                            
                            while (it.hasNext()) {
                                IQBPluginCallback callback = it.next();
                                if (callback != null){
                                    try {
                                        // The total size is narrowed to int for the callback, so
                                        // sizes over 2,147,483,647 bytes do not reach clients
                                        // intact.
                                        callback.onPluginDownloadStarted(taskObj.getPluginPackageName(), taskObj.getUrl(), 
                                                (int)taskObj.getTotalSize(), taskObj.getProgress(),taskObj.status);
                                    } catch (DeadObjectException e) {
                                        it.remove();
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    } else if (msg.what == MSG_TASK_SUCCESS){
                        if (msg.obj instanceof DownloadTask2){
                            DownloadTask2 taskObj = (DownloadTask2) msg.obj;
                            
                            while (it.hasNext()) {
                                IQBPluginCallback callback = it.next();
                                if (callback != null){
                                    try {
                                        callback.onPluginDownloadSuccessed(taskObj.getPluginPackageName(), taskObj.getFileFolderPath(), 
                                                taskObj.getFileName(), taskObj.getUrl(), (int)taskObj.getTotalSize(), taskObj.getTaskId(),
                                                taskObj.status);
                                    } catch (DeadObjectException e) {
                                        it.remove();
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                            
                            // Cleanup runs after every client is notified, so the callbacks can
                            // still read the task's path and id. Here the second argument to
                            // deleteTaskWithFiles is false; on failure it is true.
                            String url = taskObj.getUrl();
                            if (pendingDownloads.contains(url)) {
                                taskManager.deleteTaskWithFiles(taskObj.getTaskId(), false);
                                pendingDownloads.remove(url);
                            }
                        }
                    } else if (msg.what == MSG_TASK_FAILED){
                        if (msg.obj instanceof DownloadTask2){
                            DownloadTask2 taskObj = (DownloadTask2) msg.obj;
                            
                            while(it.hasNext()) {
                                IQBPluginCallback callback = it.next();
                                if (callback != null){
                                    try {
                                        callback.onPluginDownloadFailed(taskObj.getPluginPackageName(), taskObj.getUrl(),
                                                taskObj.status,taskObj.getErrorCode());
                                    } catch (DeadObjectException e) {
                                        it.remove();
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                            
                            // Same cleanup for a failed download, passing true as the second
                            // argument, the same position cancelDownloadTask uses for isFailed.
                            String url = taskObj.getUrl();
                            if (pendingDownloads.contains(url)) {
                                taskManager.deleteTaskWithFiles(taskObj.getTaskId(), true);
                                pendingDownloads.remove(url);
                            }
                        }
                    } else if (msg.what == MSG_TASK_PROGRESS){
                        if (msg.obj instanceof DownloadTask2){
                            DownloadTask2 taskObj = (DownloadTask2) msg.obj;
                            
                            while (it.hasNext()) {
                                IQBPluginCallback callback = it.next();
                                if (callback != null){
                                    try {
                                        callback.onPluginDownloadProgress(taskObj.getPluginPackageName(), taskObj.getUrl(),
                                                (int)taskObj.getTotalSize(),taskObj.getProgress(),taskObj.status);
                                    } catch (DeadObjectException e) {
                                        it.remove();
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    } else if (msg.what == MSG_INSTALL_SUCCESS){
                        
                        // The name is cleared before clients are notified, so a client may call
                        // installPlugin again from inside its callback.
                        synchronized(installingPlugins) {
                            installingPlugins.remove((String)msg.obj);
                        }
                        
                        while (it.hasNext()) {
                            IQBPluginCallback callback = it.next();
                            if (callback != null){
                                try {
                                    callback.onPluginInstallSuccessed((String)msg.obj, 
                                            0);
                                } catch (DeadObjectException e) {
                                    it.remove();
                                } catch (RemoteException e) {
                                }
                            }
                        }
                    } else if (msg.what == MSG_INSTALL_FAILED){
                        
                        synchronized(installingPlugins) {
                            installingPlugins.remove((String)msg.obj);
                        }
                        
                        while (it.hasNext()) {
                            IQBPluginCallback callback = it.next();
                            if (callback != null){
                                try {
                                    callback.onPluginInstallFailed((String)msg.obj, msg.arg1);
                                } catch (DeadObjectException e) {
                                    it.remove();
                                } catch (RemoteException e) {
                                }
                            }
                        }
                    } else if (msg.what == MSG_PACKAGE_ADD){
                        // Package add and remove events carry the package name in msg.obj and
                        // always pass 0 as the second callback argument.
                        while (it.hasNext()) {
                            IQBPluginCallback callback = it.next();
                            if (callback != null){
                                try {
                                    callback.onPackageAdd((String)msg.obj, 
                                            0);
                                } catch (DeadObjectException e) {
                                    it.remove();
                                } catch (RemoteException e) {
                                }
                            }
                        }
                    } else if (msg.what == MSG_PACKAGE_REMOVE){
                        while (it.hasNext()) {
                            IQBPluginCallback callback = it.next();
                            if (callback != null){
                                try {
                                    callback.onPackageRemove((String)msg.obj, 
                                            0);
                                } catch (DeadObjectException e) {
                                    it.remove();
                                } catch (RemoteException e) {
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * The callback list and handler are created before the list refresh, because a refresh can
     * post messages that need both.
     */
    private PluginService() {
        callbacks = new ArrayList<IQBPluginCallback>();

        handler = new PluginHandler();

        try {
            // Triggers a list request at construction if the settings say one is due; a
            // RemoteException is ignored.
            refreshPluignListIfNeeded();
        } catch(RemoteException e) { }
    }
    
    // 向服务器请求插件列表
    private void requestPluginList(final String callback) {
        // listState 1 means a request is already in flight, so a second call returns at once. The
        // callback string of a skipped call is never reported back.
        if (listState == 1)
            return;
        
        // The MD5 stored from the last successful response is sent with the request.
        String md5 = PublicSettings.getInstance(context).getPluginListMd5();
        UniPluginReq req = new UniPluginReq();
        // 移动设备SDK版本
        req.sdkVersion = GdiMeasureImpl.getSdkVersion();
        // 设备CPU类型
        req.cpuType = QBPluginProxy.getCpuType(); 
        // 当前本地插件列表md5
        req.pluginListMd5 = md5;
        // 移动设备ID
        req.deviceId = BrowserEngine.getInstance().getWupFactory().getDeviceId();
        // UA
        req.userAgent = UserAgentUtils.getDefaultUserAgent();
        
        // Server name "uniplugin" and function "getPluginList", with this object receiving
        // onWUPTaskSuccess or onWUPTaskFail.
        WUPRequest request = new WUPRequest("uniplugin", "getPluginList", this);
        
        request.put("stReq", req);
        // The caller's string rides along with the request and comes back as msg.obj in list
        // success and failure messages.
        request.setBindObject(callback);
        request.setType(requestType);
        
        // The state is set before sending, so any list request made meanwhile is skipped until a
        // WUP callback sets it to 2 or 3.
        listState = 1;
        WupSender.send(request);
    }

    /**
     * Creates a download task for a plug-in and returns it, or null if the url or package name is
     * empty. pluginInfo must not be null, because its mDownloadDir is written. Progress reaches
     * clients through the TaskListener methods below.
     */
    public DownloadTask2 startDownload(QBPluginItemInfo pluginInfo, final String url, 
            final String pkgName, boolean bNeedCheckSize, boolean bNeedNotify) {
        DownloadTask2 task = null;
        
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        
        // Attaches this service as a download listener the first time any download path is used.
        if (!handlerRegistered) {
            BrowserEngine engine = BrowserEngine.getInstance();
            setTaskManager(engine.getDownloadManager());
            taskManager.addListener(this);
            handlerRegistered = true;
        }
        
        // Initializes the download manager on demand before a task is created.
        if (!taskManager.isInitialized()) {
            taskManager.init();
        }
        
        // Records a once-only behaviour stat keyed by the package name.
        StatManager3.getInstance().reportBehaviorOnce("N20_" + pkgName);
        
        // The contains check keeps each URL in the queue only once.
        if (bNeedNotify && !pendingDownloads.contains(url)) {
            pendingDownloads.add(url);
        }
        DownloadTask info = new DownloadTask();
        info.url = url;
        // If no folder can be chosen, filePath is left unset and a null download folder is
        // recorded for the plug-in.
        File pluginDir = getPluginDir(context, url, pkgName);
        if(pluginDir !=null)
            info.filePath = pluginDir.getAbsolutePath();
        // The chosen folder is stored both in the caller's pluginInfo and in PluginDataManager, so
        // later getPluginInfo calls see it.
        pluginInfo.mDownloadDir = info.filePath;
        
        PluginDataManager.getInstance(context).setDownloadDir(pkgName, pluginInfo.mDownloadDir);
        info.status |= 0x20;
        info.needConfirm = true;
        
        // The package name is carried in the task's userAgent field.
        info.userAgent = pkgName;

         task = taskManager.createDownloadTask(info);
        return task;
    }

    public PluginHandler getHandler() {
        return handler;
    }

    /**
     * Deletes the download task for a plug-in, with or without its files. It returns the task's
     * package name, or null when the plug-in or its task is unknown. The task is found by the URL
     * stored in the plug-in info, not by package name.
     */
    String cancelDownloadTask(String pluginName, boolean deleteFiles, boolean isFailed) {
        QBPluginItemInfo pluginInfo = null;
        
        try {
            pluginInfo = getPluginInfo(pluginName);
        } catch (RemoteException e1) {
            
        }
        
        if (pluginInfo == null)
            return null;
        
        // Like startDownload, attaches the listener so later events from the download manager
        // reach this service.
        if (!handlerRegistered) {
            BrowserEngine engine = BrowserEngine.getInstance();
            setTaskManager(engine.getDownloadManager());
            taskManager.addListener(this);
            handlerRegistered = true;
        }
        
        // If no task exists for the URL, nothing is deleted and null is returned.
        DownloadTask2 info = taskManager.findTaskByUrl(pluginInfo.mUrl);
        
        String pluginId = null;
        
        if (info != null) {
            pluginId = info.getPluginPackageName();
            if (deleteFiles)
                taskManager.deleteTaskWithFiles(info.getTaskId(), isFailed);
            else
                taskManager.deleteTask(info.getTaskId());
        }

        return pluginId;
    }

    /**
     * If no list has ever succeeded, it starts a request but does not wait for it. The cached list
     * for the given position is returned right away and may be empty or old.
     */
    public ArrayList<QBPluginItemInfo> getLocalPluginList(int from) throws RemoteException
    {
        if (!PublicSettings.getInstance(context).isPluginListSucc1302()) {
            requestPluginList(null);
        }
        
        return PluginDataManager.getInstance(context).getPluginListByPos(from);
    }

    /**
     * Stores the context and initializes the JAR loader and the local plug-in manager with it.
     * getInstance calls this, so it can run more than once.
     */
    public void init(Context ctx) {
        context = ctx;
        JarPluginLoader.getInstance().init(context);
        LocalPluginManager.getInstance().init(context);
    }

    public void setTaskManager(DownloadManager2 taskMgr){
        taskManager = taskMgr;
    }
    
    /**
     * Handles a push payload. Data that fails to decode is ignored. Any decoded command resets the
     * failed-start counter. Only command 0 starts a new list request.
     */
    public void onPushCommand(final byte[] data) {
        PlugInPushCmdS pss = null;
        
        try {
            pss = PushJceCodec.decodeStruct(PlugInPushCmdS.class, data);
        } catch (Exception e) {
        }
        
        if (pss != null) {
            
            PublicSettings settings = PublicSettings.getInstance(context);
            // The reset is written only when the counter is not already 0.
            if (settings.getUnsuccessStartPluginRequestCount() != 0) {
                settings.setUnsuccessStartPluginRequestCount(0);
            }
            
            // 更新远端插件列表
            if (pss.command == 0) {
                // This flag lets onWUPTaskFail clear the list-success flag if this pushed refresh
                // fails, so a later call requests the list again.
                settings.setHavePluginPushRequest(true);
                requestPluginList(null); 
            }
        }
    }

    /** How many plug-ins are installed (the N345 user-behaviour stat). */
    public int getPluginCount() {
        int count = 0;
        for (PluginInfo info : JarPluginLoader.getInstance().getPluginList()) {
            // Plug-ins that the loader lists but does not report as installed are not counted.
            if (JarPluginLoader.getInstance().isInstalled(info.packageName))
                count++;
        }
        return count;
    }

    /**
     * Parsing and storage are done by PluginDataManager. A false result makes onWUPTaskSuccess
     * report the list request as failed.
     */
    public boolean handlePluginListRsp(UniPluginRsp uniPluginRsp) {
        return PluginDataManager.getInstance(context).handlePluginListRsp(uniPluginRsp);
    }
    
    /**
     * Passes the package name and bCantuse flag to PluginDataManager and returns its result.
     */
    public boolean updatePluginState(String pkName, boolean bCantuse){
        return PluginDataManager.getInstance(context).updatePluginState(pkName, bCantuse);
    }

    /* 根据插件分类ID，获取某类插件列表 */
    @Override
    public List<QBPluginItemInfo> getPluginListByType(int nType) throws RemoteException
    {
        // Same on-demand request as getLocalPluginList; the cached data is returned without
        // waiting.
        if (!PublicSettings.getInstance(context).isPluginListSucc1302()) {
            requestPluginList(null);
        }
        
        return PluginDataManager.getInstance(context).getPluginListByType(nType);
    }

    /* 列出所有插件 */
    @Override
    public List<QBPluginItemInfo> getAllPluginList() throws RemoteException
    {
        // Returns the cached full list and never starts a request.
        return PluginDataManager.getInstance(context).getAllPluginList();
    }

    /* 根据ID获取某个插件的信息，包括下载信息、安装信息等 */
    @Override
    public QBPluginItemInfo getPluginInfo(String pkgName) throws RemoteException
    {
        QBPluginItemInfo info = null;
        
        // An empty name returns null without starting a request.
        if (!TextUtils.isEmpty(pkgName)) {
            if (!PublicSettings.getInstance(context).isPluginListSucc1302()) {
                requestPluginList(null);
            }
            
            info = PluginDataManager.getInstance(context).getPluginInfo(pkgName);
        }

        return info;
    }

    /* 下载某个插件，下载进度等事件在相应的callback中通知 */
    @Override
    public boolean downloadPlugin(String pkgName, boolean bNeedNotify) throws RemoteException
    {
        // Returns true only when the plug-in is known, has a package name, and a task was created.
        // The size-check argument is passed as false.
        QBPluginItemInfo pluginInfo = getPluginInfo(pkgName);
        
        return pluginInfo != null && !TextUtils.isEmpty(pluginInfo.mPackageName)
                && startDownload(pluginInfo, pluginInfo.mUrl, pluginInfo.mPackageName, false, bNeedNotify) != null;
    }

    /**
     * 检查本地插件是否存在
     * @param type: 插件类型，2 为 JAR 插件
     * @return true: 存在, false:不存在
     */
    @Override
    public boolean checkLocalPlugin(String pluginName, int type) throws RemoteException {
        boolean bRet = false;
        // Type 1 asks the local plug-in manager and type 2 asks the JAR loader; any other type
        // gives false.
        if (type == 1) {
            bRet = LocalPluginManager.getInstance().hasLocalPlugin(pluginName);
        } else if (type == 2) {
            bRet = JarPluginLoader.getInstance().findPlugin(pluginName) != null ? true : false;
        }
        return bRet;
    }
    
    /**
     * 检查插件是否需要升级
     * @param type: 插件类型，2 为 JAR 插件
     * @return true, 需要升级
     */
    @Override
    public boolean checkUpdate(String pluginName, int type) throws RemoteException {
        int uVerCode = 0;
        // An update is needed when the reported update version is positive. A missing JAR plug-in,
        // or an unknown type, counts as version 0, so the result is false.
        if (type == 1) {
            uVerCode = LocalPluginManager.getInstance().getUpdateVersion(pluginName);
        } else if (type == 2) {
            PluginInfo pluginInfo = JarPluginLoader.getInstance().findPlugin(pluginName);
            uVerCode = pluginInfo != null ? pluginInfo.updateVersionCode : 0;
        }
        return uVerCode <= 0 ? false : true;
    }

    /* 使用插件运行某个功能 */
    @Override
    public boolean runPlugin(String pluginName, Bundle params) throws RemoteException
    {
        // Null or empty names are rejected here; any other name goes to the JAR loader.
        if (pluginName == null || pluginName.length() == 0) {
            return false;
        }
        
        return JarPluginLoader.getInstance().runPlugin(pluginName, params);
    }

    @Override
    public List getPluginListByPos(int from) throws RemoteException
    {
        // Same as getLocalPluginList, through the service interface's untyped List.
        return getLocalPluginList(from);
    }

    @Override
    public String getPluginPath(String pkgName) throws RemoteException
    {
        // The path is returned with a trailing separator so callers can append file names, or as
        // an empty string when the plug-in or its path is unknown.
        PluginInfo info = LocalPluginManager.getInstance().getPluginInfo(pkgName);
        if (info != null && !TextUtils.isEmpty(info.installPath))
            return info.installPath + File.separator;
        else
            return "";
    }

    @Override
    public boolean installPlugin(String pkgName, String pluginPath, int type) throws RemoteException
    {
        // Deduplicates installs: a package already in the list returns true at once with no second
        // install. Otherwise the name is added and stays until an install success or failure
        // message removes it.
        if (installingPlugins != null) {
            synchronized(installingPlugins) {
                if (installingPlugins.contains(pkgName)) {
                    return true;
                } else {
                    installingPlugins.add(pkgName);
                }
            }
        }
        
        switch (type) {
            case 1: {
                int uVer = -1;
                // The expected version comes from the plug-in info. It stays -1 when the info is
                // missing or mVersion is not a number, and is passed to PluginInstaller as is.
                QBPluginItemInfo pluginInfo = getPluginInfo(pkgName);
                if (pluginInfo != null) {
                    try {
                        uVer = Integer.parseInt(pluginInfo.mVersion);
                    } catch (NumberFormatException e) {
                        
                    }
                }
                
                PluginInstaller.install(context, pluginPath, pkgName, true, true, uVer);
                break;
            }
            case 2: {
                JarPluginLoader.getInstance().installPlugin(pluginPath, pkgName);
                break;
            }
            default:
                break;
        }
        
        // The install runs on, and its result reaches clients through callbacks, so a newly
        // started install returns false here.
        return false;
    }

    @Override
    public boolean stopDownloadPlugin(String pkgName, boolean isFailed) throws RemoteException
    {
        // isFailed is used both as deleteFiles and as the isFailed flag, so files are removed only
        // for downloads stopped as failed.
        String pluginId = cancelDownloadTask(pkgName, isFailed, isFailed);
        
        try {
            synchronized (callbacks){
                java.util.Iterator<IQBPluginCallback> it = callbacks.iterator();
                
                while (it.hasNext()) {
                    IQBPluginCallback callback = it.next();
                    if (callback != null){
                        try {
                            // Every client is told the download failed, with a null URL, status 0
                            // and error code -10000, even when no task was found.
                            callback.onPluginDownloadFailed(pkgName, null, 0, -10000);
                        } catch (DeadObjectException e) {
                            it.remove();
                        }
                    }
                }
            }
        }
        catch(RemoteException e){ }
        
        return pluginId != null;
    }

    @Override
    public void setPluignCallback(IQBPluginCallback callback) throws RemoteException
    {
        // Duplicates are found by reference equality, so the same callback object registers only
        // once. A null argument is stored, and PluginHandler skips null entries.
        synchronized(callbacks) {
            for (int i = 0; i < callbacks.size(); i++)
            {
                if (callbacks.get(i) == callback)
                {
                    return;
                }
            }
            
            callbacks.add(callback);
        }
    }

    @Override
    public boolean runWidget(String widgetName, int launchFrom, String openUrl, String packageName) {
        // Passes the widget launch to PluginEngine and returns its result.
        return PluginEngine.getInstance().launchPlugin(widgetName, launchFrom, openUrl, packageName);
    }

    @Override
    public boolean recoverLoaclPlugin(String pluginName, int type) throws RemoteException {
        boolean bRet = false;
        // Only type 1 can be recovered; every other type returns false.
        if (type == 1) {
           return LocalPluginManager.getInstance().recoverPlugin(context, pluginName);
        }
        return bRet;
    }

    @Override
    public boolean isPluginExist(String pkgName, int type) throws RemoteException {
        boolean bRet = false;
        // Only JAR plug-ins (type 2) are checked; other types report false.
        if (type == 2) {
            bRet = JarPluginLoader.getInstance().isPluginExist(pkgName);
        }
        return bRet;
    }

    @Override
    public boolean isPluginInstall(String pkgName, int type) throws RemoteException {
        
        boolean bRet = false;
        // Only JAR plug-ins (type 2) are checked; other types report false.
        if (type == 2) {
            bRet = JarPluginLoader.getInstance().isPluginInstalled(pkgName);
        }
        
        return bRet;
    }
    
    @Override
    public boolean refreshPluignListIfNeeded() throws RemoteException {
        boolean bRet = false;
        
        PublicSettings settings = PublicSettings.getInstance(context);
        int requestCount = settings.getUnsuccessStartPluginRequestCount();
        
        // A request is made when more than 2 start attempts failed, or when no list has ever
        // succeeded. Example: counter 3 → request, counter reset to 0, return false. Counter 1
        // with a prior success → no request, return true.
        if (requestCount > 2 || !settings.isPluginListSucc1302()) {
            requestPluginList(null);
            settings.setUnsuccessStartPluginRequestCount(0);
        } else {
            bRet = true;
        }
        
        return bRet;
    }
    
    @Override
    public boolean refreshPluignListIfNeededCallBack(String callback) throws RemoteException {
        boolean bRet = false;
        
        PublicSettings settings = PublicSettings.getInstance(context);
        int requestCount = settings.getUnsuccessStartPluginRequestCount();
        
        // Same rule as refreshPluignListIfNeeded, but the caller's string is bound to the request
        // and returned with the success or failure message.
        if (requestCount > 2 || !settings.isPluginListSucc1302()) {
            requestPluginList(callback);
            settings.setUnsuccessStartPluginRequestCount(0);
        } else {
            bRet = true;
        }
        
        return bRet;
    }

    @Override
    public int getPluginSize(String pkgName) throws RemoteException {
        // -1 means the plug-in is unknown, and 0 means its size text is not a number. Otherwise
        // the parsed mPackageSize is returned.
        int nSize = -1;
        QBPluginItemInfo pluginInfo = getPluginInfo(pkgName);
        
        if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.mPackageName)) {
            nSize = 0;
            try {
                nSize = Integer.parseInt(pluginInfo.mPackageSize);
            } catch (NumberFormatException e) {
            }
        }
        
        return nSize;
    }

    @Override
    public boolean runApk(String path, String args) {
        // Passes path and args to PluginEngine.handlePluginUrl and returns its result.
        return PluginEngine.getInstance().handlePluginUrl(path, args);
    }

    @Override
    public void downloadPluginWithDialog(String pkgName, int type) throws RemoteException {
        // Attaches the listener first, so download events started from the dialog still reach
        // clients.
        if (!handlerRegistered) {
            BrowserEngine engine = BrowserEngine.getInstance();
            setTaskManager(engine.getDownloadManager());
            taskManager.addListener(this);
            handlerRegistered = true;
        }
        
        if (type == 2) {
            JarPluginLoader.getInstance().getDownloadHelper().download(pkgName, null, false);
        }
    }
    
    @Override
    public boolean supportHW(String pkgName) throws RemoteException {
        boolean bRet = false;
        
        QBPluginItemInfo pluginInfo = getPluginInfo(pkgName);
        
        if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.mPackageName)) {
            String ext=pluginInfo.mExt;
            // True only when mExt contains "hw" and contains neither "AD=<OS release>" nor
            // "ROM=<build incremental>". Example: on release 4.4.2, ext "hw" gives true and
            // "hw;AD=4.4.2" gives false.
            final String AD="AD="+Build.VERSION.RELEASE;
            final String ROM="ROM="+Build.VERSION.INCREMENTAL;
            if (!TextUtils.isEmpty(ext) && ext.contains("hw") 
                    && !ext.contains(AD)
                    && !ext.contains(ROM) ) {
                bRet = true;
            }
        }
        return bRet;
    }

    @Override
    public void onTaskCreated(NetTask downloadTask){
        if (downloadTask instanceof DownloadTask2){
            // Listener methods may run off the main thread; posting to the handler moves client
            // notification onto the main looper.
            Message msg = handler.obtainMessage();
            msg.what = MSG_TASK_CREATED;
            PluginStatCollector.getInstance().countStat(((DownloadTask2) downloadTask).getPluginPackageName(), 0);
            msg.obj = downloadTask;
            handler.sendMessage(msg);
        }
    }
    
    @Override
    public void onTaskStarted(NetTask downloadTask) {
        if (downloadTask instanceof DownloadTask2) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_TASK_STARTED;
            msg.obj = downloadTask;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskFailed(NetTask downloadTask) {
        if (downloadTask instanceof DownloadTask2) {
            
            try {
                String pluginName = ((DownloadTask2) downloadTask).getPluginPackageName();
                // The recorded download folder is cleared to an empty string, so a failed download
                // leaves no folder on record.
                QBPluginItemInfo pluginInfo = getPluginInfo(pluginName);
                if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.mPackageName)) {
                    pluginInfo.mDownloadDir = "";
                    
                    PluginDataManager.getInstance(context).setDownloadDir(pluginName, pluginInfo.mDownloadDir);
                }
            } catch (RemoteException e) {
                
            }
            
            Message msg = handler.obtainMessage();
            msg.what = MSG_TASK_FAILED;
            PluginStatCollector.getInstance().countStat(((DownloadTask2) downloadTask).getPluginPackageName(), 2);
            // The failure stat is flushed at once for this package; creation and completion only
            // count.
            PluginStatCollector.getInstance().flushStat(((DownloadTask2) downloadTask).getPluginPackageName());
            msg.obj = downloadTask;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskCompleted(NetTask downloadTask) {
        if (downloadTask instanceof DownloadTask2) {
            Message msg = handler.obtainMessage();
            
            try {
                DownloadTask2 downloadTask2 = (DownloadTask2) downloadTask;
                String pluginName = downloadTask2.getPluginPackageName();
                
                // The task's actual folder is recorded, replacing the one chosen in startDownload.
                String downloadDir = downloadTask2.getFileFolderPath();
                
                QBPluginItemInfo pluginInfo = getPluginInfo(pluginName);
                if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.mPackageName)) {
                    pluginInfo.mDownloadDir = downloadDir;
                    
                    PluginDataManager.getInstance(context).setDownloadDir(pluginName, pluginInfo.mDownloadDir);
                }
            } catch (RemoteException e) {
                
            }
            
            // Counted after the folder is stored and before the success message is posted.
            PluginStatCollector.getInstance().countStat(((DownloadTask2)downloadTask).getPluginPackageName(), 1);
            msg.what = MSG_TASK_SUCCESS;
            msg.obj = downloadTask;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onTaskProgress(NetTask downloadTask) {
        if (downloadTask instanceof DownloadTask2) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_TASK_PROGRESS;
            msg.obj = downloadTask;
            handler.sendMessage(msg);
        }
    }

    /**
     * Extension events are not forwarded to clients.
     */
    @Override
    public void onTaskExtEvent(NetTask downloadTask) {
        
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase wubBase, WUPResponseBase wupResp) {
        // With a missing request or response, a stat is recorded and the method returns without
        // posting any message to clients.
        if (wubBase == null || wupResp == null) {
            PluginStatCollector.getInstance().countStat("requestlist", 18);
            PluginStatCollector.getInstance().flushStat("requestlist");
            return;
        }
        
        // A response for a request not tagged with requestType is reported to clients as a list
        // failure.
        if (wubBase.getType() != requestType) {
            listState = 3;
            Message msg = handler.obtainMessage();
            msg.what = MSG_LIST_FAILED;
            msg.obj = wubBase.getBindObject();
            PluginStatCollector.getInstance().countStat("requestlist", 19);
            PluginStatCollector.getInstance().flushStat("requestlist");
            handler.sendMessage(msg);
            return;
        }
        
        // Set before the body is checked; every failure branch below overwrites it with 3.
        listState = 2;
       
        Integer returnCode = wupResp.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            UniPluginRsp rsp = (UniPluginRsp) wupResp.get("stRsp");
            if (rsp != null) {
                // The new MD5 is saved before the body is handled, so it is kept even if
                // handlePluginListRsp returns false.
                PublicSettings.getInstance(context).setPluginListMd5(rsp.md5);
                
                if (!handlePluginListRsp(rsp)) {
                    listState = 3;
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LIST_FAILED;
                    msg.obj = wubBase.getBindObject();
                    PluginStatCollector.getInstance().countStat("requestlist", 21);
                    PluginStatCollector.getInstance().flushStat("requestlist");
                    handler.sendMessage(msg);
                } else {
                    PublicSettings settings = PublicSettings.getInstance(context);
                    // Marks a successful list and clears the pushed-refresh flag, so a later
                    // onWUPTaskFail does not clear the success flag.
                    settings.setPluginListSucc1302(true);
                    settings.setHavePluginPushRequest(false);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LIST_SUCCESS;
                    msg.obj = wubBase.getBindObject();
                    handler.sendMessage(msg);
                }
            } else {
                listState = 3;
                Message msg = handler.obtainMessage();
                msg.what = MSG_LIST_FAILED;
                msg.obj = wubBase.getBindObject();
                handler.sendMessage(msg);
            }
        } else {
            listState = 3;
            Message msg = handler.obtainMessage();
            msg.what = MSG_LIST_FAILED;
            msg.obj = wubBase.getBindObject();
            handler.sendMessage(msg);
            // A missing return code becomes -1000, so the stat code is 20 + code. Example: code 5
            // → 25, and null → -980.
            if (returnCode == null)
                returnCode = -1000;
            
            PluginStatCollector.getInstance().countStat("requestlist", 20 + returnCode);
            PluginStatCollector.getInstance().flushStat("requestlist");
        }        
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wupBase) {
        PublicSettings settings = PublicSettings.getInstance(context);
        // Only a failed push-triggered refresh clears the success flag, which makes the next list
        // or info query request again.
        if (settings.isHavePluginPushRequest()) {
            settings.setPluginListSucc1302(false);
        }

        // Clears the in-flight state so requestPluginList can send again.
        listState = 3;
        Message msg = handler.obtainMessage();
        msg.what = MSG_LIST_FAILED;
        
        // With no request object, msg.obj stays null and clients receive a null string in
        // onGetPluginListFailed.
        if (wupBase != null) {
            msg.obj = wupBase.getBindObject();
        }
        PluginStatCollector.getInstance().countStat("requestlist", 16);
        PluginStatCollector.getInstance().flushStat("requestlist");
        handler.sendMessage(msg);
        if (wupBase != null && wupBase.getType() != requestType) {
        }
    }
}
