/*
 * Static helpers that place the browser's data, cache and download folders on the SD card, on
 * internal storage or in the app's files dir, and that read and write small text, byte, image and
 * Jce files in them. Most path getters start from getDataDir, getPublicDir, getDownloadBaseDir or
 * FileUtils.getQQBrowserDir() and create folders on demand through FileUtils.createDir. Saved
 * images are named by createUniqueImageFile inside the folder returned by
 * migrateLegacyDownloadDir, and notifyMediaScanner then posts a media-scan broadcast to the engine
 * handler. File sharing builds an intent in buildShareIntent, ranks the resolved activities and
 * extra targets in buildShareTargets using recent-target filters kept in settings, and shows at
 * most one chooser at a time through the static shareDialog. The only other shared state is the
 * cached snapshot and nav folders, and initNavDir should run before the first getNavDirCached call
 * so the cache picks the right nav folder.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.android.browserirob.R;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.image.cache.ImageResult;
import com.tencent.common.http.ContentType;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.fastspread.FastSpreadShare;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * 浏览器文件、目录与分享相关的工具方法
 */
public class BrowserFileHelper {
    /**
     * The chooser currently on screen, or null. showShareChooser opens a new dialog only when this
     * is null or no longer showing, and both the dismiss listener and the cancel button reset it
     * to null so the next share request can open a fresh chooser.
     */
    static ItemDialog shareDialog;
    private static HashMap<String, ContentType> contentTypeMap = new HashMap<>();
    private static Lock contentTypeLock = new ReentrantLock();
    private static Pattern numberedNamePattern = Pattern.compile("^(.*)\\((\\d+)\\)$", 2);
    private static Pattern illegalFileNamePattern = Pattern.compile("[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]", 2);
    /**
     * Set on the first getSnapshotDirCached call and never cleared in this class, so every later
     * snapshot lookup reuses that first folder whatever AccountManager2.getDataDir() returns
     * later.
     */
    private static File snapshotDirCache = null;
    /**
     * Filled on the first getNavDirCached call and kept for the rest of the process; which folder
     * it holds depends on navDirUsable at that moment.
     */
    private static File navDirCache = null;
    /**
     * Written only by initNavDir from ensureNavDir's result. It starts as true, so a
     * getNavDirCached call made before initNavDir always caches the public nav folder.
     */
    private static boolean navDirUsable = true;

    public static File getSearchItemsFile() {
        return new File(getSearchDir(), "searchitemsV2.dat");
    }

    /**
     * 从文件路径中提取文件名(不含扩展名)
     */
    static String extractFileBaseName(String path) {
        int lastSlash = path.lastIndexOf('/');
        int lastDot = path.lastIndexOf('.');
        // A null result covers three cases: no slash at all, no dot (lastDot -1 is below any slash
        // index), and a dot that only appears inside an earlier path segment.
        if (lastSlash >= lastDot || lastSlash == -1) return null;
        return path.substring(lastSlash + 1, lastDot);
    }

    public static File getBootStatFile() {
        return new File(getDataDir(), "boot_stat.dat");
    }

    public static File getSnapshotFile(String name) {
        // Empty names and the single literal checked here both yield null instead of a File, so
        // callers such as hasSnapshotFile and deleteSnapshotFile test for null before using the
        // result.
        if (TextUtils.isEmpty(name) || "9186".equals(name)) return null;
        return new File(getSnapshotDirCached(), name);
    }

    public static File getSplashInfoFile() {
        return new File(getDataDir(), "splash.inf");
    }

    public static String getFileExtension(String path) {
        String ext = null;
        if (path == null || path.length() == 0) return null;

        int lastDot = path.lastIndexOf('.');
        // A dot must exist and must not be the last character: "a.txt" gives "txt", while "a." and
        // "a" give null, as does a null or empty path.
        if (lastDot > -1 && lastDot < path.length() - 1) {
            ext = path.substring(lastDot + 1);
            // If the text after the last dot contains a separator, the dot belonged to a folder
            // name or host, so no extension exists; "x.v2/file" returns null rather than
            // "v2/file".
            if (ext.indexOf(File.separatorChar) > -1) return null;
        }
        return ext;
    }

    public static int getFileTypeIndex(String path) {
        // Uses the FileType's index field, unlike getFileTypeCode which returns its code field;
        // the two are separate numbers and are not interchangeable.
        return BrowserFileHelper.getFileType(path).index;
    }

    public static File getLbsDomainFile() {
        return new File(getDataDir(), "lbsdomain");
    }

    public static File getSafeDomainFile() {
        return new File(getDataDir(), "safedomain_2");
    }

    public static String getFileTypeDescription(String path) {
        byte typeCode = getFileType(path).code;
        int resId;
        // Type codes 1 through 6 each map to their own string resource; every other code,
        // including unknown types, falls back to R.string.p, the same string used as the default
        // share label.
        switch (typeCode) {
            case 1: resId = R.string.ws; break;
            case 2: resId = R.string.wt; break;
            case 3: resId = R.string.wu; break;
            case 4: resId = R.string.wv; break;
            case 5: resId = R.string.ww; break;
            case 6: resId = R.string.wx; break;
            default: resId = R.string.p; break;
        }
        return ResourceHelper.getStringById(resId);
    }

    /** 收集已启用的存储卷路径 */
    public static Vector<String> getSelectedSharePackages() {
        Vector<String> packages = new Vector<>();
        ArrayList<FileUtils2.StorageVolume> volumes = FileUtils2.getStorageVolumes();
        if (volumes != null && !volumes.isEmpty()) {
            for (FileUtils2.StorageVolume volume : volumes) {
                // Only volumes with a non-empty path and the enabled flag are collected; the list
                // carries storage paths, not package names.
                if (!TextUtils.isEmpty(volume.path) && volume.enabled) {
                    packages.add(volume.path);
                }
            }
        }
        // The default paths are added only when the volume list itself is null or empty and
        // DeviceUtils2.useDefaultPaths is set; a list whose volumes are all disabled yields an
        // empty result without that fallback.
        if ((volumes == null || volumes.size() <= 0) && DeviceUtils2.useDefaultPaths) {
            packages.addAll(FileUtils2.DefaultStorage.getPaths());
        }
        return packages;
    }

    public static boolean isSupportedFileType(String path) {
        byte typeCode = getFileTypeCode(path);
        // Any type other than code 0 and code 9 counts as supported, so the answer follows
        // FileTypeHelper's extension table.
        return typeCode != 0 && typeCode != 9;
    }

    public static long getFreeSpace(String path) {
        // Resolves the storage root that contains the path, then the root holding the download
        // base folder, and finally the SD card folder, and asks for free space on the first one
        // found.
        String root = FileUtils2.getStorageRootOf(path);
        if (root == null) {
            File baseDir = getDownloadBaseDir();
            if (baseDir != null) {
                root = FileUtils2.getStorageRootOf(baseDir.getAbsolutePath());
            }
        }
        return FileUtils.getSdcardFreeSpace(root == null ? FileUtils.getSDcardDir().getAbsolutePath() : root);
    }

    public static File getDownloadBaseDir() {
        File dir;
        if (FileUtils2.hasMultipleStorages()) {
            // Download dir type 0 (the storage setting) picks primary storage, 1 and 2 secondary. A null dir
            // falls back to FileUtils.getQQBrowserDir().
            if (BrowserEngine.getInstance().getPreferences().getDownloadDirType() == 0) {
                dir = FileUtils2.getPrimaryStorageDir();
            } else {
                dir = FileUtils2.getSecondaryStorageDir();
            }
        } else {
            // With a single storage, downloads always live on the internal dir and the
            // download-dir preference is not read.
            dir = FileUtils2.getInternalDir();
        }
        // Whichever branch runs, a null folder is replaced by the browser's own folder, so callers
        // always get a non-null File here.
        return dir == null ? FileUtils.getQQBrowserDir() : dir;
    }

    public static File getTempDir() {
        // The temp folder name comes from a string resource, so it may differ by locale; it is
        // created under the current download base folder.
        return FileUtils.createDir(getDownloadBaseDir(), ResourceHelper.getStringById(R.string.aew));
    }

    public static boolean isValidFileName(String name) {
        // find() succeeds on the first forbidden character anywhere in the name, so "a:b" or "x?y"
        // is rejected while "a.b" passes.
        return !illegalFileNamePattern.matcher(name).find();
    }

    public static File getIncrementalUpdateDir() {
        return FileUtils.createDir(FileUtils.getSDcardDir(), ".incrupdate");
    }

    /** 根据文件名获取下载目录中的文件 */
    public static File getFileInMarketDir(String name) {
        if (TextUtils.isEmpty(name)) return null;
        return new File(getDownloadDir(), name);
    }

    /** 获取未安装 apk 的 PackageInfo */
    public static PackageInfo getApkArchiveInfo(String path) {
        if (TextUtils.isEmpty(path)) return null;
        PackageManager pm = BrowserEngine.getInstance().getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Any exception, not only a NullPointerException, ends with a null PackageInfo, so
            // null means either a missing path or an archive the package manager could not parse.
            info = pm.getPackageArchiveInfo(path, 4161);
        } catch (NullPointerException e) {
            info = null;
        } catch (Exception e) {
        }
        return info;
    }

    public static File getCoreDir() {
        // Falls back to the app data folder when no SD card is mounted; callers must not assume
        // the folder sits on external storage.
        return FileUtils.hasSDcard() ? FileUtils.createDir(FileUtils.getQQBrowserDir(), ".core") :
                FileUtils.createDir(getDataDir(), ".core");
    }

    public static File getPushDir() {
        return FileUtils.createDir(getDataDir(), "push");
    }

    public static boolean isDocumentFile(String path) {
        return getFileTypeCode(path) == 2;
    }

    /** 给插件目录设置 755 权限，失败则删除目录 */
    public static File getPluginsDir() {
        File dir = FileUtils.createDir(FileUtils.getFilesDir(BrowserEngine.getInstance().getContext()), "plugins");
        // Permissions are set only when the native library has loaded; otherwise the folder is
        // returned with whatever mode createDir gave it.
        if (dir != null && LinuxToolsJni.gJniloaded) {
            int result = new LinuxToolsJni().Chmod(dir.getAbsolutePath(), "755");
            if (result != 0) {
                // A failed chmod removes the folder and reports null; File.delete succeeds only on
                // an empty folder, so existing plugin files would keep it on disk even though null
                // is returned.
                dir.delete();
                dir = null;
            }
        }
        return dir;
    }

    public static boolean isVideoFile(String path) {
        return getFileTypeCode(path) == 3;
    }

    public static File getDownloadDir() {
        // FileTypeHelper folder code 1 under the download base; getFileInMarketDir resolves names
        // inside this same folder.
        return FileUtils.createDir(getDownloadBaseDir(), FileTypeHelper.getDirName((byte) 1));
    }

    public static boolean isAudioFile(String path) {
        return getFileTypeCode(path) == 4;
    }

    /**
     * Moves <browser folder>/Download/<folder for code 2> into the current download base, then
     * returns the target folder. It runs on every call, so each image save repeats this check,
     * which is cheap once the old folder is gone.
     */
    public static File migrateLegacyDownloadDir() {
        try {
            File qqBrowserDir = FileUtils.getQQBrowserDir();
            final String dirName = FileTypeHelper.getDirName((byte) 2);
            if (qqBrowserDir != null && qqBrowserDir.exists()) {
                StringBuilder sb = new StringBuilder();
                sb.append(qqBrowserDir.getAbsolutePath()).append(File.separator)
                        .append("Download").append(File.separator);
                sb.append(dirName);
                // The path is never empty at this point because it always includes fixed segments,
                // so the isEmpty test always passes.
                final String legacyPath = sb.toString();
                if (!TextUtils.isEmpty(legacyPath)) {
                    final File legacyDir = new File(legacyPath);
                    if (legacyDir.exists()) {
                        File baseDir = getDownloadBaseDir();
                        final File targetDir = new File(baseDir.getAbsolutePath() + File.separator + dirName);
                        // renameTo is tried first because it is quick on one file system;
                        // File.renameTo commonly fails when source and target sit on different
                        // volumes, which leads to the copy below.
                        boolean renamed = legacyDir.renameTo(targetDir);
                        if (!renamed) {
                            if (!targetDir.exists()) targetDir.mkdirs();
                            // The copy runs on a new thread, so this method returns before the
                            // files arrive; a caller may see an empty target folder right after
                            // migration and the old folder is deleted only once copying ends.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.copyFolder(legacyPath, targetDir.getAbsolutePath());
                                    try { FileUtils.delete(legacyDir); } catch (Exception e) {}
                                }
                            }).start();
                        }
                    }
                }
            }
        } catch (Exception e) { /* ignore */ }
        // Always returns the folder for code 2 under the download base, whether or not anything
        // was migrated, and creates it if needed.
        return getLegacyDownloadDir();
    }

    public static boolean isImageFile(String path) {
        return getFileTypeCode(path) == 1;
    }

    /**
     * Same pattern as getDownloadDir with folder code 4; codes 3 and 5 are served by
     * getCategoryDirThree and getCategoryDirFive.
     */
    public static File getAppDownloadDir() {
        return FileUtils.createDir(getDownloadBaseDir(), FileTypeHelper.getDirName((byte) 4));
    }

    /** 本地文件路径转换为url */
    public static String resolveUrlOrLocal(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // Strings that are not local file paths, such as ordinary web URLs, come back unchanged;
        // only local paths go through StringUtils.getUrlFromLocalFile.
        if (!UrlUtils2.isLocalFilePath(url)) return url;

        url = StringUtils.getUrlFromLocalFile(url);
        if (!TextUtils.isEmpty(url) || !UrlUtils2.isLocalFilePath(url)) return url;
        return "";
    }

    public static File getCategoryDirThree() {
        return FileUtils.createDir(getDownloadBaseDir(), FileTypeHelper.getDirName((byte) 3));
    }

    public static File getSpreadDeviceFile(String name) {
        return new File(FileUtils.createDir(getDataDir(), ".spreaddevice"), name);
    }

    public static File getCategoryDirFive() {
        return FileUtils.createDir(getDownloadBaseDir(), FileTypeHelper.getDirName((byte) 5));
    }

    /** 资源存在于 zh/ 下时返回该路径，否则返回原路径 */
    public static String resolveLocalizedAssetPath(String path) {
        Context c = BrowserEngine.getInstance().getContext();
        if (c == null) return path;

        // Opening the asset is used only as an existence test for the "zh/" variant: "page.html"
        // becomes "zh/page.html" when that asset exists, otherwise the argument is returned
        // unchanged. The stream is closed in finally.
        String altPath = "zh/" + path;
        InputStream is = null;
        try {
            is = c.getAssets().open(altPath);
            if (is != null) return altPath;
        } catch (Exception e) {
            if (is != null) {
                try { is.close(); return path; } catch (Exception ex) { return path; }
            }
            return path;
        } finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
        }
        return path;
    }

    /** 打开资源，优先使用 zh/ 下的版本 */
    public static InputStream openLocalizedAsset(String path) {
        Context c = BrowserEngine.getInstance().getContext();
        if (c == null) return null;
        InputStream is = null;
        try {
            // The caller owns the returned stream and must close it. The "zh/" copy wins whenever
            // it exists; null comes back when there is no context or neither asset can be opened.
            String altPath = "zh/" + path;
            is = c.getAssets().open(altPath);
        } catch (Exception e) {
            // Any failure to open the "zh/" variant, not just a missing file, leads to the plain
            // path.
            try {
                is = c.getAssets().open(path);
            } catch (Exception ex) {
            }
        }
        return is;
    }

    public static String getCategoryDirFivePath() {
        return getCategoryDirFive().getAbsolutePath();
    }

    public static File getZipTempDir() {
        // Like the core and reader temp folders, this uses the hidden folder under the browser
        // folder when an SD card exists, else the same name under the app data folder.
        return FileUtils.hasSDcard() ? FileUtils.createDir(FileUtils.getQQBrowserDir(), ".ZipTemp") :
                FileUtils.createDir(getDataDir(), ".ZipTemp");
    }

    /** 从APK的/assets文件中读取文本资源 */
    public static String readAssetAsText(String path) {
        if (TextUtils.isEmpty(path)) return null;

        InputStream is = null;
        try {
            is = openLocalizedAsset(path);
            if (is == null) return null;

            // Text is always decoded as UTF-8 through openLocalizedAsset, so a localized copy is
            // read in preference to the plain asset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            for (String line2 = br.readLine(); line2 != null; line2 = br.readLine()) {
                // Each line is prefixed, not suffixed, with a newline, so lines "a" and "b" give
                // "\na\nb"; an empty asset gives "" and any read error gives null.
                sb.append("\n").append(line2);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException ignored) {}
            }
        }
    }

    public static File getReadWebCacheFile(String name) {
        return new File(getReadWebCacheDir(), name);
    }

    public static String getReaderTempPath() {
        return FileUtils.hasSDcard() ?
                FileUtils.createDir(FileUtils.getQQBrowserDir(), ".ReaderTemp").getAbsolutePath() :
                FileUtils.createDir(getDataDir(), ".ReaderTemp").getAbsolutePath();
    }

    public static File getPluginsCacheDir() {
        // Context.getDir adds an "app_" prefix to the name and creates the folder inside the app's
        // private data area.
        return BrowserEngine.getInstance().getContext().getDir("plugins_cache", Context.MODE_PRIVATE);
    }

    public static File getNovelDir(String name) {
        // Always on internal storage: the ".novels" folder is created first, then the named
        // subfolder inside it.
        return FileUtils.createDir(FileUtils.createDir(FileUtils2.getInternalDir(), ".novels"), name);
    }

    public static String getCollectContentPath() {
        // Same choice as getCollectContentDir: the SD card copy when mounted, otherwise the app
        // cache dir, where the system may clear files.
        return FileUtils.hasSDcard() ?
                FileUtils.createDir(FileUtils.getQQBrowserDir(), ".CollectContent").getAbsolutePath() :
                FileUtils.createDir(FileUtils.getCacheDir(BrowserEngine.getInstance().getContext()), ".CollectContent").getAbsolutePath();
    }

    public static String getCategoryDirThreePath() {
        File dir = getCategoryDirThree();
        return dir != null ? dir.getAbsolutePath() : "";
    }

    public static File getTempShareDir() {
        // The folder name differs by location: ".TempShare" (hidden) on the SD card and
        // "TempShare" under the app data folder.
        return FileUtils.hasSDcard() ?
                FileUtils.createDir(FileUtils.getQQBrowserDir(), ".TempShare") :
                FileUtils.createDir(getDataDir(), "TempShare");
    }

    public static File getOfflineReadPicsDir() {
        return FileUtils.createDir(FileUtils.getQQBrowserDir(), ".OfflineReadPics");
    }

    public static String getNavDirSlashPath() {
        // Adds a trailing slash so callers can append file names directly; the folder comes from
        // the nav cache.
        return getNavDirCached().getAbsolutePath() + "/";
    }

    /** 获取文件实际大小 */
    public static long getFileSize(File file, byte type) {
        // -1 marks "not known yet". A type of 0 means the caller did not know the type, so it is
        // looked up from the file name.
        long size = -1;
        if (type == 0) {
            type = getFileTypeCode(file.getName());
        }
        // 视频文件取缓存管理中的真实大小
        if (type == 3) {
            IQbVideoManager qbVideoManager = VideoPlayerManager.getInstance().getQbVideoManager();
            if (qbVideoManager != null) {
                size = qbVideoManager.getWonderCacheMgr().getRealFileSize(file.getAbsolutePath());
            }
        }
        // Reached for non-video files and when the video cache manager is missing or reports -1;
        // then the plain on-disk length is used.
        if (size == -1) {
            size = file.length();
        }
        return size;
    }

    public static Bitmap loadBitmapFile(File file) {
        if (file == null || !file.exists()) return null;

        // Reads files written by saveBitmapToFile; catching Error as well turns an
        // OutOfMemoryError during decoding into a null result.
        Bitmap result = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            result = decodeBitmapStream(is);
        } catch (Exception e) {
            result = null;
        } catch (Error e) {
            result = null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e) {}
            }
        }
        return result;
    }

    /**
     * Decodes the raw format written by writeBitmapRaw: four big-endian ints (marker 1, format
     * code, width, height) followed by the pixel bytes.
     */
    private static Bitmap decodeBitmapStream(InputStream is) {
        Bitmap result = null;
        if (is == null) return null;

        DataInputStream dis = null;
        try {
            dis = new DataInputStream(is);
            // available() is read before any header bytes, so for a file stream it is the whole
            // file size used for the size check below.
            int totalBytes = dis.available();
            int magic = dis.readInt();
            // The first int must be 1, the same marker writeBitmapRaw writes first; anything else
            // is not this format.
            if (magic != 1) return null;

            Bitmap.Config config;
            int pixelBytes;
            // Format codes 2, 4, 5 and 6 map to the same Bitmap configs as in writeBitmapRaw, with
            // 1, 2, 2 and 4 bytes per pixel; both tables must change together.
            switch (dis.readInt()) {
                case 2:
                    config = Bitmap.Config.ALPHA_8;
                    pixelBytes = 1;
                    break;
                case 4:
                    config = Bitmap.Config.RGB_565;
                    pixelBytes = 2;
                    break;
                case 5:
                    config = Bitmap.Config.ARGB_4444;
                    pixelBytes = 2;
                    break;
                case 6:
                    config = Bitmap.Config.ARGB_8888;
                    pixelBytes = 4;
                    break;
                default:
                    return null;
            }
            if (config == null) return null;

            int w = dis.readInt();
            int h = dis.readInt();
            // The file must hold exactly 16 header bytes plus width times height times pixel size,
            // e.g. a 2x3 RGB_565 image needs 16 + 2*3*2 = 28 bytes; any other size returns null.
            if (totalBytes != 16 + w * h * pixelBytes) return null;

            byte[] pixels = new byte[w * h * pixelBytes];
            // A single read call fills the buffer; the size check above has already confirmed that
            // many bytes remain.
            dis.read(pixels);
            Bitmap bmp = Bitmap.createBitmap(w, h, config);
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            result = bmp;
        } catch (Exception e) {
            result = null;
        } catch (Error e) {
            result = null;
        } finally {
            if (dis != null) {
                try { dis.close(); } catch (IOException e) {}
            }
        }
        return result;
    }

    public static FileTypeHelper.FileType getFileType(String path) {
        // The extension is lower-cased before lookup, so "PIC.JPG" and "pic.jpg" resolve to the
        // same type; no extension yields FILE_EXT_UNKNOWN.
        String ext = getFileExtension(path);
        return ext != null ? FileTypeHelper.getTypeByExt(ext.toLowerCase()) : FileTypeHelper.FileType.FILE_EXT_UNKNOWN;
    }

    public static File getWupDataFile(int id) {
        // Each id gets its own file, e.g. id 3 maps to "wup_data_3.dat" in the data folder.
        return new File(getDataDir(), "wup_data_" + id + ".dat");
    }

    public static File getUserInfFile(Context c) {
        return new File(FileUtils.getDataDir(c), "user.inf");
    }

    public static File getSharedPrefsFile(Context c, String name) {
        if (TextUtils.isEmpty(name)) return null;
        // getDir("shared_prefs") creates an "app_shared_prefs" folder; taking its parent and
        // appending "shared_prefs" gives the folder where the platform keeps SharedPreferences
        // files. The name is used as given, with no ".xml" added.
        File sp = c.getDir("shared_prefs", Context.MODE_PRIVATE);
        sp = new File(sp.getParentFile(), "shared_prefs");
        sp = new File(sp, name);
        return sp;
    }

    /**
     * Saves downloaded image bytes into the image download folder and returns the new file, or
     * null after showing a toast. WebP data is re-encoded to JPEG; all other data is written as
     * received.
     */
    public static File saveImageBytes(String url, byte[] bytes, boolean toast, boolean isBg) {
        if (url == null || bytes == null) return null;
        if (!FileUtils.hasSDcard()) {
            ToastHelper.showBottomToast(R.string.he, 0);
            return null;
        }
        // The whole byte array must fit into the SD card's free space; no extra margin is kept.
        if (bytes.length > FileUtils.getSdcardFreeSpace()) {
            ToastHelper.showBottomToast(R.string.hb, 0);
            return null;
        }

        boolean isWebP = BitmapUtils.isWebP(bytes);
        // WebP data always ends up in a ".jpg" name here, because createUniqueImageFile swaps a
        // "webp" extension for "jpg" when isWebP is set.
        File target = createUniqueImageFile(url, isWebP);
        if (isWebP) {
            FileOutputStream fos = null;
            boolean saved = false;
            try {
                fos = new FileOutputStream(target);
                // Decodes at full scale into ARGB_8888, then compresses to JPEG at quality 75; the
                // bitmap is recycled right after compress to free its pixel memory.
                Bitmap bmp = BitmapDecoder.decode(bytes, bytes.length, Bitmap.Config.ARGB_8888, 1.0f);
                if (bmp != null) {
                    saved = bmp.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    bmp.recycle();
                }
            } catch (FileNotFoundException e) {
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) {}
                }
            }
            if (saved) {
                notifyMediaScanner(target, toast, isBg);
            } else {
                // On any failed decode or compress the file opened for writing is removed, so no
                // empty or partial JPEG stays in the download folder.
                target.delete();
                ToastHelper.showBottomToast(R.string.hc, 0);
                target = null;
            }
        } else if (FileUtils.save(target, bytes)) {
            notifyMediaScanner(target, toast, isBg);
        } else {
            ToastHelper.showBottomToast(R.string.hc, 0);
            target = null;
        }
        return target;
    }

    public static String readStreamAsString(InputStream is, String charset) {
        String result = null;
        try {
            // The stream is read to its end but not closed; the caller keeps ownership of it, as
            // readFileAsString does.
            byte[] data = FileUtils.toByteArray(is);
            result = new String(data, charset);
            return result;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Turns a content or file URI into a file system path. A null URI gives "", a scheme other
     * than content or file gives null, and a failed lookup also gives null.
     */
    public static String getPathFromUri(String defaultColumn, Uri uri) {
        String realPath = null;
        Cursor cursor = null;
        if (uri == null) return "";
        if (uri.getScheme().toString().equalsIgnoreCase("content")) {
            Context ctx = BrowserEngine.getInstance().getContext();
            boolean isDocUri = false;
            Class docContractClass = null;
            // DocumentsContract is reached through reflection and only on API 19 or later; on
            // older levels every content URI takes the plain column query below.
            if (DeviceUtils2.getSdkVersion() >= 19) {
                try {
                    docContractClass = Class.forName("android.provider.DocumentsContract");
                } catch (ClassNotFoundException e) {}
                Object result = ReflectUtils.invokeStaticMethod(docContractClass, "isDocumentUri",
                        new Class[] {Context.class, Uri.class}, new Object[] {ctx, uri});
                if (result instanceof Boolean) {
                    isDocUri = ((Boolean) result).booleanValue();
                }
            }

            if (isDocUri && docContractClass != null) {
                Object docIdObj = ReflectUtils.invokeStaticMethod(docContractClass, "getDocumentId",
                        new Class[] {Uri.class}, new Object[] {uri});
                if (docIdObj instanceof String) {
                    // A document id such as "image:42" is split on the colon and the part after
                    // it, "42", is used as the MediaStore row id.
                    String[] parts = ((String) docIdObj).split(":");
                    if (parts != null && parts.length > 1) {
                        String id = parts[1];
                        String[] projection = new String[] {"_data"};
                        String selection = "_id=?";
                        String[] selectionArgs = new String[] {id};
                        try {
                            // The lookup always uses the external images table, so the path is
                            // found only when the document is an image stored there.
                            cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                            if (cursor != null) {
                                int idx = cursor.getColumnIndex(projection[0]);
                                if (cursor.moveToFirst()) {
                                    realPath = cursor.getString(idx);
                                }
                            }
                        } catch (Exception e) {} finally {
                            if (cursor != null) cursor.close();
                        }
                    }
                }
            } else {
                // Non-document content URIs are asked directly for the caller's column; a missing
                // column gives index -1 and leaves the path null.
                String[] projection = new String[] {defaultColumn};
                try {
                    cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        int idx = cursor.getColumnIndex(defaultColumn);
                        if (idx > -1) {
                            realPath = cursor.getString(idx);
                        }
                    }
                } catch (Exception e) {} finally {
                    if (cursor != null) cursor.close();
                }
            }
        } else if (uri.getScheme().toString().equalsIgnoreCase("file")) {
            // A file URI already carries the path, so no query is needed.
            realPath = uri.getPath();
        }
        return realPath;
    }

    /**
     * Builds the same name that saveCacheBytesWithExt writes: MD5 of the URL plus "." and the
     * extension, or the bare MD5 when ext is empty.
     */
    public static String getCacheFilePath(String url, String ext) {
        if (TextUtils.isEmpty(ext)) ext = "";
        else ext = "." + ext;
        return new File(getCollectContentDir(), Md5Utils.getMD5(url) + ext).getAbsolutePath();
    }

    /** 以 url 的 MD5 为文件名保存数据 */
    public static String saveCacheBytes(String url, byte[] bytes) {
        return saveCacheBytesWithExt(url, bytes, null);
    }

    /** 以 url 的 MD5 加扩展名为文件名保存数据 */
    public static String saveCacheBytesWithExt(String url, byte[] bytes, String ext) {
        if (TextUtils.isEmpty(ext)) ext = "";
        else ext = "." + ext;
        // The save result is ignored, so the path is returned even when writing failed.
        // readCacheBytes looks up the bare MD5 name, so it finds files saved with no extension
        // only.
        File target = new File(getCollectContentDir(), Md5Utils.getMD5(url) + ext);
        FileUtils.save(target, bytes);
        return target.getAbsolutePath();
    }

    public static String mergeMimeTypes(String[] types) {
        if (types != null && types.length > 0) {
            String[] mainType = types[0].split("/");
            if (!mainType[0].equals("*")) {
                for (int i = 1; i < types.length; i++) {
                    String[] part = types[i].split("/");
                    if (!mainType[0].equals(part[0])) {
                        mainType[0] = "*";
                        mainType[1] = "*";
                        break;
                    }
                    if (!mainType[1].equals("*") && !mainType[1].equals(part[1])) {
                        mainType[1] = "*";
                    }
                }
            } else {
                mainType[1] = "*";
            }
            return mainType[0] + "/" + mainType[1];
        }
        return "*/*";
    }

    /**
     * Builds the ordered list shown in the share chooser: resolved activities, extra targets with
     * no fixed slot, recently used targets moved to the front, then extra targets at fixed slots.
     * Returns null after a toast when nothing is left.
     */
    private static List<ShareTarget> buildShareTargets(Intent intent, List<String> recentFilters, ArrayList<ShareTarget> extraTargets) {
        ArrayList<ShareTarget> targets;
        PackageManager pm = BrowserEngine.getInstance().getContext().getPackageManager();
        List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);
        boolean hasQq = false;
        Iterator<ResolveInfo> iter = resolveList.iterator();
        while (iter.hasNext()) {
            ResolveInfo ri = iter.next();
            CharSequence label = ri.loadLabel(pm);
            // Activities whose label contains the literal tested here are removed, as are
            // activities whose package contains the package of the imported R class; the loop also
            // records whether any activity of the other package literal is present.
            if (label != null && label.toString().contains("UC")) {
                iter.remove();
            } else if (ri.activityInfo.packageName.contains("com.android.browserirob")) {
                iter.remove();
            } else if (!hasQq && ri.activityInfo.packageName.contains("com.tencent.mobileqq")) {
                hasQq = true;
            }
        }

        if (!hasQq && "android.intent.action.SEND_MULTIPLE".equals(intent.getAction())) {
            String originalType = intent.getType();
            if (!originalType.equals("*/*")) {
                ArrayList<ResolveInfo> qqList = new ArrayList<>();
                // The intent's type is changed only for this query and restored right after,
                // because the same intent is later started for the chosen activity.
                intent.setType("*/*");
                List<ResolveInfo> wildList = pm.queryIntentActivities(intent, 0);
                intent.setType(originalType);
                for (ResolveInfo ri : wildList) {
                    if (ri.activityInfo.packageName.contains("com.tencent.mobileqq")) {
                        qqList.add(ri);
                    }
                }
                resolveList.addAll(0, qqList);
            }
        }

        ArrayList<ShareTarget> targetList = new ArrayList<>();
        for (ResolveInfo ri : resolveList) {
            String label = null;
            try {
                CharSequence cs = ri.loadLabel(pm);
                label = cs != null ? cs.toString() : null;
            } catch (Exception e) {}
            if (label == null) {
                label = ResourceHelper.getStringById(R.string.p);
            }
            Bitmap icon = null;
            try {
                Drawable d = ri.activityInfo.loadIcon(pm);
                icon = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {}
            String pkg = null;
            try {
                pkg = ri.activityInfo.packageName;
            } catch (Exception e) {}
            // Every resolved activity becomes type 0 with index -1, its ResolveInfo as target and
            // its package for sorting; a missing label falls back to R.string.p and a non-bitmap
            // icon to null.
            targetList.add(new ShareTarget((byte) 0, label, icon, ri, -1, pkg));
        }

        // Extras without a fixed slot all go in at the same position, at most 5: with 8 activities
        // and extras A then B, B lands at 5 and A at 6.
        int maxIndex = Math.min(5, targetList.size());
        for (ShareTarget st : extraTargets) {
            if (st.index < 0) {
                targetList.add(maxIndex, st);
            }
        }

        // Each recent filter is a one-letter kind plus a value: "C" matches an activity class name
        // containing the value, "P" a package name containing it, "N" a label equal to it. An
        // unknown letter matches nothing.
        ArrayList<ShareTarget> recentMatches = new ArrayList<>();
        for (int i = 0; i < recentFilters.size(); i++) {
            if (TextUtils.isEmpty(recentFilters.get(i))) continue;
            // Matched targets leave targetList as they are found, so a target can match only one
            // filter, and matches keep the order of the filters, which is most recent first.
            char prefix = recentFilters.get(i).charAt(0);
            String value = recentFilters.get(i).substring(1);
            Iterator<ShareTarget> iter2 = targetList.iterator();
            while (iter2.hasNext()) {
                ShareTarget st = iter2.next();
                boolean matched = false;
                switch (prefix) {
                    case 'C':
                        if (st.target instanceof ResolveInfo) {
                            matched = ((ResolveInfo) st.target).activityInfo.name.contains(value);
                        }
                        break;
                    case 'N':
                        matched = value.equals(st.label);
                        break;
                    case 'P':
                        if (st.target instanceof ResolveInfo) {
                            matched = ((ResolveInfo) st.target).activityInfo.packageName.contains(value);
                        }
                        break;
                }
                if (matched) {
                    recentMatches.add(st);
                    iter2.remove();
                }
            }
        }
        // Recent matches go to the very front, ahead of everything else, before fixed-slot extras
        // are inserted.
        targetList.addAll(0, recentMatches);
        // Fixed-slot extras are inserted last, at their index counted after the reorder; an index
        // of 0 puts that extra ahead of even the recent targets.
        for (ShareTarget st : extraTargets) {
            if (st.index >= 0) {
                targetList.add(st.index, st);
            }
        }

        // The toast here uses the same string that the click handlers show when starting an
        // activity fails.
        if (targetList.isEmpty()) {
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox), 0);
            return null;
        }
        targets = targetList;
        return targets;
    }

    public static void copySharedPrefs(Context c, File src, File dst) {
        if (!src.exists()) return;
        long now = System.currentTimeMillis();
        // Only ensures the standard preferences folder exists (see getSharedPrefsFile); the copy
        // itself goes from src to dst as given.
        File sp = c.getDir("shared_prefs", Context.MODE_PRIVATE);
        sp = new File(sp.getParentFile(), "shared_prefs");
        if (!sp.exists()) {
            sp.mkdirs();
        }
        FileUtils.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
    }

    public static void saveImageAsync(final Bitmap bitmap, final String url, final boolean toast) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            if (toast) {
                ToastHelper.showBottomToast(R.string.su, 0);
            }
            return;
        }
        new Thread("saveBase64Image") {
            @Override
            public void run() {
                super.run();
                // Names are tried as MD5.jpg, then MD5(1).jpg, MD5(2).jpg and so on until one does
                // not exist; each probe calls migrateLegacyDownloadDir again.
                String md5 = Md5Utils.getMD5(url);
                File file = new File(BrowserFileHelper.migrateLegacyDownloadDir(), md5 + ".jpg");
                int suffix = 1;
                // Checking for a free name and the later save are separate steps, so two saves of
                // the same URL at the same time could choose the same name.
                while (file.exists()) {
                    file = new File(BrowserFileHelper.migrateLegacyDownloadDir(), md5 + "(" + suffix + ").jpg");
                    suffix++;
                }
                // FileUtils.saveImage reports through error codes, not exceptions; both error
                // codes show a toast and every other result counts as saved.
                int result = FileUtils.saveImage(file, bitmap);
                if (result == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.hb), 0);
                } else if (result == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                    ToastHelper.showBottomToast(R.string.he, 0);
                } else {
                    BrowserFileHelper.notifyMediaScanner(file, toast, true);
                }
            }
        }.start();
    }

    public static void saveImageInBackground(final File file, final Bitmap bitmap, final boolean toast) {
        new Thread("popupSaveImage") {
            @Override
            public void run() {
                super.run();
                // Unlike saveImageAsync, the target file is the caller's and is written without
                // any renaming.
                int result = FileUtils.saveImage(file, bitmap);
                if (result == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.hb), 0);
                } else if (result == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                    ToastHelper.showBottomToast(R.string.he, 0);
                } else {
                    BrowserFileHelper.notifyMediaScanner(file, toast, true);
                }
            }
        }.start();
    }

    public static void deleteEmptyDir(File dir, FilenameFilter filter) {
        if (!dir.exists() || !dir.isDirectory()) return;
        String[] subFiles = null;
        if (filter != null) {
            subFiles = dir.list(filter);
        } else {
            subFiles = dir.list();
        }
        // A folder counts as empty when the filter lets no entry through, so with a filter that
        // skips dot-names, a folder holding only hidden files is still passed to
        // FileUtils.deleteQuietly.
        if (subFiles == null || subFiles.length <= 0) {
            FileUtils.deleteQuietly(dir);
        }
    }

    static void notifyMediaScanner(final File file, final boolean toast, boolean background) {
        // Runs through the engine handler, so the broadcast and message happen on that handler's
        // thread, even when called from a worker thread.
        BrowserEngine.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The MEDIA_SCANNER_SCAN_FILE broadcast asks the platform to index the new file so
                // gallery apps can see it; the optional message appends the full path to a string
                // resource.
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                BrowserEngine.getInstance().getContext().sendBroadcast(
                        new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                if (toast) {
                    NotifyHelper.showMessageSimple(
                            BrowserEngine.getInstance().getContext().getString(R.string.ajl) + file.getAbsolutePath(),
                            null, null, false);
                }
            }
        });
    }

    public static void saveSnapshotBitmap(String filename, Bitmap bitmap) {
        if (TextUtils.isEmpty(filename) || bitmap == null) return;
        // The file comes from getSnapshotFile, which returns null for the name literal it rejects.
        FileUtils.saveImage(getSnapshotFile(filename), bitmap);
    }

    public static void saveFavicon(String url, Bitmap bitmap, String domain) {
        if (!TextUtils.isEmpty(url)) {
            // The file name is the domain when one is given, otherwise the URL's MD5; hasFavicon,
            // deleteFavicon and loadFavicon use the same rule and must stay in step with it.
            String name = TextUtils.isEmpty(domain) ? Md5Utils.getMD5(url) : domain;
            FileUtils.saveImage(new File(getFrequentFaviconDir(), name), bitmap, Bitmap.CompressFormat.PNG);
        }
    }

    public static void copyAssetToFile(String assetPath, File dest, boolean overwrite) throws IOException {
        if (overwrite) {
            // With overwrite the target is removed first; FileUtils.copyAssetsFileTo then writes
            // the asset to it.
            FileUtils.deleteQuietly(dest);
        }
        FileUtils.copyAssetsFileTo(BrowserEngine.getInstance().getContext(), assetPath, dest);
    }

    public static void saveTmpPng(String url, String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) return;
        // The name is a dot, the URL string and ".png.tmp", so the file is hidden; loadTmpPng and
        // deleteTempImage build the same name.
        File file = new File(path, "." + url + ".png.tmp");
        int result = FileUtils.saveImage(file, bitmap);
        if (result == FileUtils.ERR_SAVE_IMAGE_FAILED) {
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.hb), 0);
        } else if (result == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
            ToastHelper.showBottomToast(R.string.he, 0);
        }
    }

    public static void copyDocumentAsync(final String src, final String dst, final String label) {
        new Thread("popupSaveDocument") {
            @Override
            public void run() {
                super.run();
                // The copy runs on a new thread; only a successful copy posts the media scan and
                // the message, whose text is label followed by the destination path. A failed copy
                // shows nothing.
                if (FileUtils.copyFile(src, dst)) {
                    BrowserEngine.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse("file://" + dst);
                            BrowserEngine.getInstance().getContext().sendBroadcast(
                                    new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                            File f = new File(dst);
                            NotifyHelper.showMessageSimple(label + dst, f.getParent(), f.getName(), false);
                        }
                    });
                }
            }
        }.start();
    }

    public static void saveCacheBytesAt(String url, byte[] bytes, int index) {
        File target;
        if (index >= 0) {
            // A non-negative index picks a numbered subfolder, e.g. index 2 maps to
            // OfflineReadPics/2/<MD5>; a negative index writes into the OfflineReadPics folder
            // itself.
            target = new File(getOfflineReadPicsSubdir(index), Md5Utils.getMD5(url));
        } else {
            target = new File(getOfflineReadPicsDir(), Md5Utils.getMD5(url));
        }
        FileUtils.save(target, bytes);
    }

    private static void showShareChooser(String[] labels, Bitmap[] icons, String title, ButtonClickCallback cb) {
        // When a chooser is already showing, this call does nothing, so the given callback is
        // never called for the rejected request.
        if (shareDialog == null || !shareDialog.isShowing()) {
            ItemDialogBuilder builder = new ItemDialogBuilder();
            builder.setTitle(title);
            builder.setLabels(labels);
            builder.setIcons(icons);
            builder.setCentered(false);
            builder.setUseButtonLayout(false);
            shareDialog = builder.build();
            shareDialog.setIconAlpha(BrowserEngine.getInstance().getLoader().getIconAlpha());
            shareDialog.setItemIconSize(
                    ResourceHelper.getDimensionPixelOffset(R.dimen.r1),
                    ResourceHelper.getDimensionPixelOffset(R.dimen.r1));
            shareDialog.setTexts(ResourceHelper.getStringById(R.string.be), null);
            shareDialog.setItemIconAlpha(ResourceHelper.getDimensionPixelOffset(R.dimen.ib));
            // The cancel button dismisses the dialog and clears the field, so a new chooser can be
            // opened right away.
            shareDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    shareDialog = null;
                }
            });
            // The item listener dismisses first and only then forwards the index, which refers to
            // the labels and icons arrays in the order given.
            shareDialog.setItemClickListener(new ButtonClickCallback() {
                @Override
                public void onItemClick(int which) {
                    shareDialog.dismiss();
                    cb.onItemClick(which);
                }
            });
            // Clearing the field on every dismissal also covers back-key and outside-touch
            // dismissals.
            shareDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (shareDialog != null) {
                        shareDialog = null;
                    }
                }
            });
            shareDialog.show();
        }
    }

    public static void showShareDialog(final String[] filePaths, final ButtonClickCallback callback) {
        final Intent shareIntent = buildShareIntent(filePaths);
        // The settings list is changed in place: defaults are added here and reordered on click,
        // then stored back through setRecentShareTargets.
        final ArrayList<String> recentTargets = BrowserEngine.getInstance().getSettings().getRecentShareTargets();
        // An empty history is seeded with three package filters ("P" kind), so those packages
        // float to the top on the first share.
        if (recentTargets.isEmpty()) {
            recentTargets.add("Pcom.android.bluetooth");
            recentTargets.add("Pcom.tencent.mm");
            recentTargets.add("Pcom.tencent.mobileqq");
        }

        ArrayList<ShareTarget> extraTargets = new ArrayList<>();
        // The extra type 1 target is offered only for a single file and takes fixed slot 0, the
        // first entry of the chooser.
        if (filePaths.length == 1 && BrowserEngine.getInstance().getPageController().isFastSpreadEnabled()) {
            final FastSpreadShare fastShare = new FastSpreadShare();
            // Overrides handleShare because this target has no activity to start; it shares the
            // first path only.
            extraTargets.add(new ShareTarget((byte) 1, fastShare.getName(), fastShare.getIcon(), fastShare, 0, null) {
                @Override
                public void handleShare(String[] paths) {
                    ShareInfo shareInfo = new ShareInfo(4);
                    shareInfo.setTitle(FileUtils.getFileName(paths[0]));
                    shareInfo.setSrcPath(paths[0]);
                    ((FastSpreadShare) target).shareTo(shareInfo);
                    StatManager3.getInstance().reportBehaviorOnce("N426");
                }
            });
        }
        // Type 2 has no fixed slot (index -1), so buildShareTargets places it at position min(5,
        // activity count), and it is offered only when the package literal checked here is not
        // installed.
        if (BrowserEngine.getInstance().getPageController().isFastSpreadEnabled() &&
                !PackageUtils.isPackageInstalled("com.qq.qcloud", BrowserEngine.getInstance().getContext())) {
            extraTargets.add(new ShareTarget((byte) 2, ResourceHelper.getStringById(R.string.ym),
                    ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.account_icon_weiyun_disk), null, -1, null) {
                @Override
                public void handleShare(String[] paths) {
                    WeiyunManager.getInstance().uploadFiles(paths);
                }
            });
        }

        // buildShareTargets returns null only after it has shown a toast, so nothing more is done
        // here.
        List<ShareTarget> targets = buildShareTargets(shareIntent, recentTargets, extraTargets);
        if (targets == null) return;

        String[] labels = new String[targets.size()];
        Bitmap[] icons = new Bitmap[targets.size()];
        // labels and icons are filled from the final ordered list, so chooser index i always
        // refers to targets.get(i).
        for (int i = targets.size() - 1; i >= 0; i--) {
            labels[i] = targets.get(i).label;
            icons[i] = targets.get(i).icon;
        }
        showShareChooser(labels, icons, ResourceHelper.getStringById(R.string.x_), new ButtonClickCallback() {
            @Override
            public void onItemClick(int which) {
                StatManager3.getInstance().reportBehaviorOnce("N375");
                String filter = null;
                ShareTarget chosen = targets.get(which);
                // Type 0 targets launch the share intent at the chosen activity by class name when
                // known, else by package, and the matching "C" or "P" filter is recorded for
                // ordering next time.
                if (chosen.type == 0) {
                    try {
                        ActivityInfo ai = ((ResolveInfo) chosen.target).activityInfo;
                        if (ai.name != null) {
                            shareIntent.setClassName(ai.packageName, ai.name);
                            filter = "C" + ai.name;
                        } else {
                            shareIntent.setPackage(ai.packageName);
                            filter = "P" + ai.packageName;
                        }
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BrowserEngine.getInstance().getContext().startActivity(shareIntent);
                    } catch (Exception e) {
                        ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox), 0);
                    }
                } else {
                    // Non-activity targets are recorded as "N" plus their label only when they
                    // have no fixed slot; the fixed-slot target always keeps its place and needs
                    // no history.
                    if (chosen.index < 0) {
                        filter = "N" + chosen.label;
                    }
                    chosen.handleShare(filePaths);
                }
                // The chosen filter moves to the front without duplicates and the list is cut to 5
                // entries, e.g. [a,b,c,d,e] choosing f gives [f,a,b,c,d].
                if (filter != null) {
                    recentTargets.remove(filter);
                    recentTargets.add(0, filter);
                    while (recentTargets.size() > 5) {
                        recentTargets.remove(recentTargets.size() - 1);
                    }
                    BrowserEngine.getInstance().getSettings().setRecentShareTargets(recentTargets);
                }
                if (callback != null) {
                    callback.onItemClick(which);
                }
            }
        });
    }

    /**
     * Shows a chooser of activities that handle the intent, or launches the only one directly when
     * singleOnly is set. Returns false only when no activity is left after filtering; launch
     * failures show a toast and still return true.
     */
    public static boolean startShareIntent(final Intent intent, boolean singleOnly) {
        PackageManager pm = BrowserEngine.getInstance().getContext().getPackageManager();
        List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iter = resolveList.iterator();
        while (iter.hasNext()) {
            ResolveInfo ri = iter.next();
            // Unlike buildShareTargets, activities of this package literal are removed here, along
            // with those of the imported R class's package.
            if (ri.activityInfo.packageName.contains("com.tencent.mobileqq")) {
                iter.remove();
            } else if (ri.activityInfo.packageName.contains("com.android.browserirob")) {
                iter.remove();
            }
        }
        ArrayList<ShareTarget> sortList = new ArrayList<>();
        final ArrayList<ShareTarget> targets = sortList;
        for (ResolveInfo ri : resolveList) {
            String label = null;
            try {
                CharSequence cs = ri.loadLabel(pm);
                label = cs != null ? cs.toString() : null;
            } catch (Exception e) {}
            if (label == null) {
                label = ResourceHelper.getStringById(R.string.p);
            }
            Bitmap icon = null;
            try {
                Drawable d = ri.activityInfo.loadIcon(pm);
                icon = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {}
            String pkg = null;
            try {
                pkg = ri.activityInfo.packageName;
            } catch (Exception e) {}
            sortList.add(new ShareTarget((byte) 0, label, icon, ri, -1, pkg));
        }
        if (targets.isEmpty()) {
            return false;
        }
        // Sorting happens before the label and icon arrays are filled, so chooser indexes match
        // the sorted list.
        Collections.sort(targets, new ShareAppComparator());

        final String[] labels = new String[targets.size()];
        final Bitmap[] icons = new Bitmap[targets.size()];
        for (int i = targets.size() - 1; i >= 0; i--) {
            labels[i] = targets.get(i).label;
            icons[i] = targets.get(i).icon;
        }
        // With singleOnly and exactly one target no dialog is shown; two or more targets, or
        // singleOnly false, always show the chooser.
        if (singleOnly && targets.size() == 1) {
            ShareTarget st = targets.get(0);
            try {
                ActivityInfo ai = ((ResolveInfo) st.target).activityInfo;
                if (ai.name != null) {
                    intent.setClassName(ai.packageName, ai.name);
                } else {
                    intent.setPackage(ai.packageName);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BrowserEngine.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox), 0);
            }
        } else {
            showShareChooser(labels, icons, ResourceHelper.getStringById(R.string.xa), new ButtonClickCallback() {
                @Override
                public void onItemClick(int which) {
                    ShareTarget st = targets.get(which);
                    try {
                        ActivityInfo ai = ((ResolveInfo) st.target).activityInfo;
                        if (ai.name != null) {
                            intent.setClassName(ai.packageName, ai.name);
                        } else {
                            intent.setPackage(ai.packageName);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BrowserEngine.getInstance().getContext().startActivity(intent);
                    } catch (Exception e) {
                        ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox), 0);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Writes the raw format read by decodeBitmapStream; returns false without writing when the
     * bitmap or stream is null, its config is null, or the config has no code.
     */
    private static boolean writeBitmapRaw(Bitmap bitmap, OutputStream out) throws IOException {
        if (out == null || bitmap == null) return false;

        Bitmap.Config config = bitmap.getConfig();
        if (config == null) return false;

        // Code 0 stays for any config other than the four handled, and such bitmaps are refused.
        int fmt = 0;
        if (config == Bitmap.Config.ALPHA_8) {
            fmt = 2;
        } else if (config == Bitmap.Config.RGB_565) {
            fmt = 4;
        } else if (config == Bitmap.Config.ARGB_4444) {
            fmt = 5;
        } else if (config == Bitmap.Config.ARGB_8888) {
            fmt = 6;
        }
        if (fmt == 0) return false;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // Header: marker 1, format code, width, height, each a 4-byte big-endian int, which
            // gives the 16 bytes decodeBitmapStream expects.
            dos.writeInt(1);
            dos.writeInt(fmt); // format
            dos.writeInt(w); // width
            dos.writeInt(h); // height
            // The pixel block is height times getRowBytes(); decodeBitmapStream accepts the file
            // only if that equals width times height times bytes per pixel.
            int dataSize = h * bitmap.getRowBytes();
            ByteBuffer bb = ByteBuffer.allocate(dataSize);
            bitmap.copyPixelsToBuffer(bb);
            dos.write(bb.array(), 0, dataSize);
            dos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (dos != null) {
                try { dos.close(); } catch (IOException e) {}
            }
        }
    }

    /**
     * Uses UTF-8 for strings, the same encoding readJceStruct uses; any serialising or writing
     * error returns false.
     */
    public static boolean saveJceStruct(JceStruct struct, File file) {
        boolean result = false;
        try {
            JceOutputStream jos = new JceOutputStream();
            jos.setServerEncoding("UTF-8");
            struct.writeTo(jos);
            byte[] data = jos.toByteArray();
            result = FileUtils.save(file, data);
        } catch (Exception e) {}
        return result;
    }

    public static boolean saveBitmapToFile(File file, Bitmap bitmap) {
        boolean result = false;
        if (file == null || bitmap == null) return false;

        // Any existing file is removed before writing, so a failed write leaves no old data in
        // place.
        if (file.exists()) file.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            System.nanoTime();
            result = writeBitmapRaw(bitmap, fos);
        } catch (Exception e) {
            result = false;
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) {}
            }
        }
        return result;
    }

    public static boolean saveTextToFile(File file, String text) {
        if (file == null) return false;
        // Empty or null text removes the file and counts as success, so callers use empty text to
        // clear a stored value.
        if (TextUtils.isEmpty(text)) {
            if (file.exists()) file.delete();
            return true;
        }
        try {
            return FileUtils.save(file, text.getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError oom) {
            return false;
        }
    }

    public static boolean isFileOfType(String path, FileTypeHelper.FileType type) {
        return getFileType(path) == type;
    }

    public static boolean saveTextFileInDir(String content, File dir, String name) {
        if (TextUtils.isEmpty(content) || dir == null || TextUtils.isEmpty(name)) return false;
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                return false;
            }
        }
        boolean result = false;
        // ".txt" is always added, e.g. name "note" gives "note.txt", and an existing file of that
        // name is replaced.
        File target = new File(dir, name + ".txt");
        if (target.exists()) target.delete();
        try {
            result = FileUtils.save(target, content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {}
        return result;
    }

    /**
     * Gets an image's bytes and saves them via saveImageBytes. true means bytes were found or a
     * local copy was started; saveImageBytes reports its own failures by toast and does not change
     * the result.
     */
    public static boolean cacheUrlResource(String url, boolean toast, boolean isBg) {
        if (TextUtils.isEmpty(url)) return false;

        byte[] data = null;
        if (url.startsWith("file:///android_asset/")) {
            String assetPath = url.substring("file:///android_asset/".length(), url.length());
            data = BitmapDecoder.loadAssetBytes(assetPath);
        } else if (FileUtils.isLocalFile(url)) {
            // Local files are copied by saveLocalImageAsync on a worker thread, so true is
            // returned before the copy finishes.
            try {
                URL u = new URL(url);
                saveLocalImageAsync(u.getPath());
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            // The engine image cache is asked first; only when it has no result is the URL fetched
            // with fetchUrlBytes, which blocks the calling thread.
            ImageResult result = BrowserEngine.getInstance().getImageCache().getImageResult(url);
            if (result != null) {
                data = result.getData(url);
            } else {
                data = fetchUrlBytes(url);
            }
        }
        if (data != null) {
            saveImageBytes(url, data, toast, isBg);
            return true;
        }
        return false;
    }

    public static byte[] readCacheBytesAt(String url, int index) {
        return readCacheBytesInDir(url, false, index);
    }

    public static byte[] readCacheBytes(String name, boolean isPath) {
        byte[] result = null;
        FileInputStream fis = null;
        try {
            File file;
            String path;
            if (isPath) {
                file = new File(name);
                path = null;
            } else {
                // A name is turned into its MD5 and looked up in the collected-content folder;
                // with isPath the argument is opened directly as a file path.
                path = Md5Utils.getMD5(name);
                file = new File(getCollectContentDir(), path);
            }
            if (file.exists()) {
                fis = new FileInputStream(file);
                result = FileUtils.toByteArray(fis);
            }
            return result;
        } catch (Exception e) {
            result = null;
        } catch (OutOfMemoryError e) {
            result = null;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (Exception e) {}
            }
        }
        return result;
    }

    /** 读取离线阅读图片的缓存, index 表示第几个子目录 */
    public static byte[] readCacheBytesInDir(String name, boolean isPath, int index) {
        byte[] result = null;
        FileInputStream fis = null;
        try {
            File file;
            String path;
            if (isPath) {
                file = new File(name);
                path = null;
            } else {
                path = Md5Utils.getMD5(name);
                // Same naming as saveCacheBytesAt and hasCacheFile: MD5 of the name inside the
                // numbered subfolder for index.
                file = new File(getOfflineReadPicsSubdir(index), path);
            }
            if (file.exists()) {
                fis = new FileInputStream(file);
                result = FileUtils.toByteArray(fis);
            }
            return result;
        } catch (Exception e) {
            result = null;
        } catch (OutOfMemoryError e) {
            result = null;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Returns a new array of 15 fixed folder names on each call, so callers may change it freely.
     */
    public static String[] getCategoryNames() {
        return new String[] {
                "LargeText", "plugins", "Apps", "cache", "databases", "ImageCache", "DownloadRecomPageCache",
                "market", "PictureCache", "ReadTempFile", "TempShare", "viewport_bmps",
                "logTmp", "smartupdater", "VideoCache"
        };
    }

    /**
     * public/nav, or public/nav/pad on tablets.
     */
    private static File getNavDir() {
        File nav = new File(getPublicDir(), "nav");
        return HomePageBase.isTablet ? new File(nav, "pad") : nav;
    }

    /**
     * Prefers a hidden ".nav" folder on internal storage, again with "pad" on tablets, and uses
     * the public nav folder when internal storage or the folder is not available.
     */
    private static File getNavDirFallback() {
        File dir;
        if (FileUtils2.getInternalDir() == null) {
            dir = getNavDir();
        } else {
            dir = FileUtils.createDir(FileUtils2.getInternalDir(), ".nav");
            if (dir == null) {
                dir = getNavDir();
            } else if (HomePageBase.isTablet) {
                dir = new File(dir, "pad");
            }
        }
        return dir;
    }

    private static boolean ensureNavDir() {
        boolean result = false;
        File navDir = getNavDir();
        if ((navDir.exists() || navDir.mkdirs()) && navDir.isDirectory()) {
            // A marker file ".navi" is created inside the folder; failing to create it counts as
            // an unusable folder, as does failing to create the folder itself.
            File navFile = new File(navDir, ".navi");
            if (!navFile.exists()) {
                try {
                    navFile.createNewFile();
                } catch (Exception e) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public static String getCardPoolPathSlash() {
        return getCardPoolDir().getAbsolutePath() + "/";
    }

    /**
     * Whichever folder is chosen first stays cached; running initNavDir later does not change a
     * folder already cached.
     */
    public static File getNavDirCached() {
        if (navDirCache != null) return navDirCache;
        navDirCache = navDirUsable ? getNavDir() : getNavDirFallback();
        return navDirCache;
    }

    public static void initNavDir() {
        navDirUsable = ensureNavDir();
        // On failure the stat is reported once per install: the settings flag is set so later
        // failures neither report nor set it again.
        if (navDirUsable || BrowserEngine.getInstance().getSettings().isNavFallbackNoticed()) return;
        BrowserEngine.getInstance().getSettings().setNavFallbackNotice(true);
        StatManager3.getInstance().reportBehaviorOnce("N442");
    }

    public static String getNavAssetUrl() {
        String url = "file:///android_asset/" + getHomeConfPath("nav") + "/";
        return HomePageBase.isTablet ? url + "pad/" : url;
    }

    public static String getJsApiDomainFileName() {
        return "jsApiDomain.ini";
    }

    public static File getCardPoolDir() {
        return new File(getNavDirCached(), "cardpool");
    }

    public static InputStream openCardDataStream() throws IOException {
        // Read from the assets' nav config folder through openNavAsset, not from the nav folder on
        // disk.
        return openNavAsset("card.dat");
    }

    public static String readLbsDomain() {
        String result = null;
        FileInputStream fis = null;
        try {
            File lbsFile = getLbsDomainFile();
            if (lbsFile.exists()) {
                fis = new FileInputStream(lbsFile);
                byte[] bytes = FileUtils.toByteArray(fis);
                // Decoded with the platform default charset; a missing file gives null.
                result = bytes != null ? new String(bytes) : null;
            }
            return result;
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (IOException ignored) {}
            }
        }
    }

    /** 检测sdcard是否存在，不存在则toast提示。
     * @return true存在; false不存在*/
    public static boolean checkSdcardAvailable() {
        if (!FileUtils.hasSDcard()) {
            ToastHelper.showBottomToast(R.string.o3, 1);
            return false;
        }
        return true;
    }

    /** 存储空间不足时toast提示
     * @return true空间可用; false空间不足*/
    public static boolean checkStorageNotLimited() {
        if (FileUtils2.isLowSpace()) {
            ToastHelper.showBottomToast(R.string.o3, 1);
            return false;
        }
        return true;
    }

    /**
     * Runs once: the settings flag is checked first and set at the end, so the three
     * resource-named folders under the browser folder are checked only on the first call.
     */
    public static void cleanupLegacyDirs() {
        if (BrowserEngine.getInstance().getSettings().isLegacyDirsCleaned()) return;
        File qqBrowserDir = FileUtils.getQQBrowserDir();
        // 只删除除隐藏文件外为空的目录
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.startsWith(".");
            }
        };
        // Each folder is removed only when it holds no entries other than dot-names, through
        // deleteEmptyDir.
        deleteEmptyDir(new File(qqBrowserDir, ResourceHelper.getStringById(R.string.qe)), filter);
        deleteEmptyDir(new File(qqBrowserDir, ResourceHelper.getStringById(R.string.qf)), filter);
        deleteEmptyDir(new File(qqBrowserDir, ResourceHelper.getStringById(R.string.qg)), filter);
        BrowserEngine.getInstance().getSettings().markLegacyDirsCleaned();
    }

    /**
     * The path of this app's installed APK, or "" when the package info cannot be read.
     */
    public static String getApkSourcePath() {
        String path = "";
        try {
            String pkgName = BrowserEngine.getInstance().getContext().getPackageName();
            PackageInfo pi = BrowserEngine.getInstance().getContext().getPackageManager()
                    .getPackageInfo(pkgName, 16);
            path = pi.applicationInfo.sourceDir;
        } catch (Exception e) {}
        return path;
    }

    public static File getFrequentFaviconDir() {
        return FileUtils.createDir(getDataDir(), "frequent_favicon");
    }

    public static File getCmdResultsFile() {
        return new File(getDataDir(), "cmd_results.data");
    }

    public static AssetManager getAssetManager() {
        return BrowserEngine.getInstance().getContext().getAssets();
    }

    public static File getOfflineCssDir() {
        return FileUtils.createDir(getPublicDir(), "read_offline_css");
    }

    public static File getReadWebCacheDir() {
        return FileUtils.hasSDcard() ?
                FileUtils.createDir(FileUtils.getQQBrowserDir(), ".readwebcache") :
                FileUtils.createDir(getPublicDir(), ".readwebcache");
    }

    public static File getNovelRootDir() {
        return FileUtils.createDir(FileUtils2.getInternalDir(), ".novels");
    }

    public static String getReaderTempPathSafe() {
        String path;
        // The SD card is used only when mounted and at least 10485760 bytes (10 MiB) are free;
        // otherwise the folder is created under the app data folder.
        if (FileUtils.hasSDcard() && getFreeSpace(null) >= 10485760) {
            path = FileUtils.createDir(FileUtils.getQQBrowserDir(), ".ReaderTemp").getAbsolutePath();
            try {
                // Creating and deleting a probe file checks the SD folder is really writable; any
                // Throwable falls through to the data folder.
                File tempFile = new File(path, "tempForNovel");
                tempFile.createNewFile();
                tempFile.delete();
                return path;
            } catch (Throwable e) {
                // fallthrough
            }
        }
        return FileUtils.createDir(getDataDir(), ".ReaderTemp").getAbsolutePath();
    }

    public static File getDownloadTempDir() {
        return FileUtils.createDir(FileUtils2.getInternalDir(), ".downloadtemp");
    }

    public static File getWallpaperDir() {
        return FileUtils.createDir(getSkinsDir(), "wallpaper_custom");
    }

    public static File getWupDir() {
        File wupDir = null;
        if (FileUtils.hasSDcard()) {
            String wup = FileUtils.createDir(FileUtils.getSDcardDir(), "Tencent").getAbsolutePath();
            // The literal ".wup" never starts with "/", so the else branch always runs and the
            // folder is ".wup" inside a fixed subfolder of the SD card; without an SD card null is
            // returned.
            if (".wup".startsWith("/")) {
                wupDir = new File(wup + ".wup");
            } else {
                wupDir = new File(wup + "/.wup");
            }
        }
        if (wupDir != null && !wupDir.exists()) {
            wupDir.mkdirs();
        }
        return wupDir;
    }

    public static File getTbsDir() {
        // Built from the SD card folder without checking that it is mounted, unlike getWupDir.
        File dir = new File(FileUtils.getSDcardDir().getAbsolutePath() + "/.tbs");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getQqmktSdDir() {
        // Returns null without an SD card; getMarketFile then uses getQqmktDir under the app data
        // folder instead.
        return FileUtils.hasSDcard() ? FileUtils.createDir(FileUtils.getQQBrowserDir(), ".qqmkt") : null;
    }

    private static File getLegacyDownloadDir() {
        // The same folder that migrateLegacyDownloadDir moves files into and returns.
        return FileUtils.createDir(getDownloadBaseDir(), FileTypeHelper.getDirName((byte) 2));
    }

    private static File getCollectContentDir() {
        return FileUtils.hasSDcard() ?
                FileUtils.createDir(FileUtils.getQQBrowserDir(), ".CollectContent") :
                FileUtils.createDir(FileUtils.getCacheDir(BrowserEngine.getInstance().getContext()), ".CollectContent");
    }

    public static byte getFileTypeCode(String path) {
        return BrowserFileHelper.getFileType(path).code;
    }

    /**
     * One path gives ACTION_SEND with a single stream URI; several give ACTION_SEND_MULTIPLE with
     * a URI list. File URIs are built with Uri.fromFile from the given paths.
     */
    private static Intent buildShareIntent(String[] filePaths) {
        Intent shareIntent = new Intent();
        if (filePaths.length == 1) {
            String ext = getFileExtension(filePaths[0]);
            String mime = resolveMimeType(ext, "*/*");
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.setType(mime);
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePaths[0])));
        } else {
            ArrayList<Uri> uris = new ArrayList<>(filePaths.length);
            String[] mimes = new String[filePaths.length];
            for (int i = 0; i < filePaths.length; i++) {
                uris.add(Uri.fromFile(new File(filePaths[i])));
                String ext = getFileExtension(filePaths[i]);
                mimes[i] = resolveMimeType(ext, "*/*");
            }
            shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
            shareIntent.setType(mergeMimeTypes(mimes));
            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return shareIntent;
    }

    public static File getPublicDir() {
        return FileUtils.createDir(FileUtils.getFilesDir(BrowserEngine.getInstance().getContext()), "public");
    }

    public static File getOfflineReadPicsSubdir(int index) {
        // The index becomes the folder name as text, e.g. 0 gives "0"; the folder is created when
        // missing.
        return FileUtils.createDir(getOfflineReadPicsDir(), "" + index);
    }

    public static File getUserBaseInfFile(Context c) {
        return new File(FileUtils.getDataDir(c), "userBase.inf");
    }

    /**
     * Reads the whole file as UTF-8; a missing file, read error or OutOfMemoryError gives null.
     */
    public static String readFileAsString(File file) {
        if (file == null || !file.exists()) return null;
        InputStream is = null;
        String text = null;
        try {
            is = FileUtils.openInputStream(file);
            text = readStreamAsString(is, "UTF-8");
        } catch (Exception e) {
            text = null;
        } catch (OutOfMemoryError e) {
            text = null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e) {}
            }
        }
        return text;
    }

    public static void cacheUrlWithToast(String url, boolean toast) {
        // cacheUrlResource is always called with isBg true; the toast appears only when no bytes
        // could be found.
        if (!cacheUrlResource(url, toast, true)) {
            ToastHelper.showBottomToast(R.string.su, 0);
        }
    }

    public static void saveSnapshotBytes(String filename, byte[] bytes) {
        // Null, empty or zero-length data is skipped; the file name is checked by getSnapshotFile.
        if (TextUtils.isEmpty(filename) || bytes == null || bytes.length <= 0) return;
        FileUtils.save(getSnapshotFile(filename), bytes);
    }

    public static boolean hasCacheFile(String url, int index) {
        File target = new File(getOfflineReadPicsSubdir(index), Md5Utils.getMD5(url));
        return target.exists();
    }

    public static boolean saveTextToBrowserDir(String content, String filename) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filename)) return false;
        // The content lands in the browser folder as filename plus ".txt".
        return saveTextFileInDir(content, FileUtils.getQQBrowserDir(), filename);
    }

    /** 读取 .png.tmp 临时图片，不存在时读取 .png */
    public static Bitmap loadTmpPng(String url, String path) throws OutOfMemoryError {
        try {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
                // The hidden ".png.tmp" file written by saveTmpPng is tried first; only when it
                // yields no image is the finished ".png" of the same name read.
                File tmp = new File(path, "." + url + ".png.tmp");
                Bitmap image = tmp != null ? FileUtils.getImage(tmp) : null;
                if (image == null) {
                    File png = new File(path, "." + url + ".png");
                    if (png != null) {
                        return FileUtils.getImage(png);
                    }
                }
                return image;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The image file name in folder, decoded (a file list's thumbnail of it); null when it is no image. */
    public static Bitmap loadTempImage(String name, String folder) throws OutOfMemoryError {
        return FileUtils.getImage(new File(folder, name));
    }

    /** 压缩图片 */
    public static boolean compressImageFile(Context ctx, String path) {
        // Re-saves a JPEG or PNG file over itself at an eighth of its size. Any other extension,
        // or no dot at all, returns false without reading the file.
        int lastDot = path.lastIndexOf(".");
        if (lastDot == -1) return false;
        String ext = path.substring(lastDot + 1);
        Bitmap.CompressFormat format;
        if ("jpg".compareToIgnoreCase(ext) == 0 || "jpeg".compareToIgnoreCase(ext) == 0) {
            format = Bitmap.CompressFormat.JPEG;
        } else if ("png".compareToIgnoreCase(ext) == 0) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // inSampleSize 8 divides each side by 8, e.g. 4000x3000 decodes to 500x375, so the image
        // is also much smaller.
        opts.inSampleSize = 8;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) return false;
        File file = new File(path);
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(file);
            // The file is replaced at quality 85 in its own format; PNG ignores quality, so for
            // PNG only the smaller size changes.
            boolean compressed = bmp.compress(format, 85, fos);
            if (compressed) {
                fos.flush();
            }
            fos.close();
            // result reflects whether opening, writing and closing threw, not compress's return
            // value.
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) {}
            }
        }
        return result;
    }

    public static boolean readJceStruct(JceStruct struct, File file) {
        // FileUtils.read must return data; it is parsed with UTF-8, the same encoding
        // saveJceStruct writes. Parse errors return false, possibly after part of the struct was
        // filled.
        if (struct == null) return false;
        try {
            byte[] data = FileUtils.read(file);
            if (data == null) return false;
            JceInputStream jis = new JceInputStream(data);
            jis.setServerEncoding("UTF-8");
            struct.readFrom(jis);
            return true;
        } catch (Exception e) { return false; }
    }

    public static ImageSizeInfo createThumbnailSizeInfo() {
        // A square size info using the same dimension resource for width and height.
        int dim = ResourceHelper.getDimensionPixelOffset(R.dimen.th);
        return new ImageSizeInfo(dim, dim);
    }

    /**
     * Type 0 uses the browser folder when an SD card exists, otherwise the app files dir; type 1
     * needs an SD card and returns null without one; type 2 always uses the files dir; any other
     * type returns null. The folder is created when missing.
     */
    public static File getOrCreateDirByType(String subDir, int type) {
        File result = null;
        switch (type) {
            case 0: {
                String base;
                if (FileUtils.hasSDcard()) {
                    base = FileUtils.getQQBrowserDir().getAbsolutePath();
                } else {
                    File filesDir = FileUtils.getFilesDir(BrowserEngine.getInstance().getContext());
                    if (filesDir == null) return result;
                    base = filesDir.getAbsolutePath();
                }
                if (subDir == null) {
                    result = new File(base);
                } else if (subDir.startsWith("/")) {
                    result = new File(base + subDir);
                } else {
                    result = new File(base + "/" + subDir);
                }
                break;
            }
            case 1: {
                if (FileUtils.hasSDcard()) {
                    String base = FileUtils.getQQBrowserDir().getAbsolutePath();
                    if (subDir == null) {
                        result = new File(base);
                    } else if (subDir.startsWith("/")) {
                        result = new File(base + subDir);
                    } else {
                        result = new File(base + "/" + subDir);
                    }
                }
                break;
            }
            case 2: {
                File filesDir = FileUtils.getFilesDir(BrowserEngine.getInstance().getContext());
                if (filesDir == null) return result;
                String base = filesDir.getAbsolutePath();
                if (subDir == null) {
                    result = new File(base);
                } else if (subDir.startsWith("/")) {
                    result = new File(base + subDir);
                } else {
                    result = new File(base + "/" + subDir);
                }
                break;
            }
        }
        if (result != null && !result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    /** 在下载目录中创建不重名的图片文件 */
    public static File createUniqueImageFile(String url, boolean isWebP) {
        String baseName = extractFileBaseName(url);
        String ext = getFileExtension(url);
        // Extensions longer than four characters are treated as URL noise and replaced, so
        // "page.aspx" yields ".jpg".
        if (ext == null || ext.length() > 4) {
            ext = "jpg";
        } else if (isWebP && ext.equalsIgnoreCase("webp")) {
            ext = "jpg";
        }
        // Extensions that FileOpenHelper does not treat as images are also replaced by "jpg",
        // which keeps every saved file an image type.
        if (!FileOpenHelper.isImageFile(ext, null)) {
            ext = "jpg";
        }
        String md5 = Md5Utils.getMD5(url);
        // A base name holding any character from illegalFileNamePattern would not form a valid
        // file name, so the MD5 of the whole URL is used instead.
        if (TextUtils.isEmpty(baseName) || !isValidFileName(baseName)) {
            baseName = md5;
        }
        File target = new File(migrateLegacyDownloadDir(), baseName + "." + ext);
        int suffix = 1;
        // Each probe calls migrateLegacyDownloadDir again; existence and creation are not atomic,
        // so two saves running at once may pick the same name.
        while (target.exists()) {
            target = new File(migrateLegacyDownloadDir(), baseName + "(" + suffix + ")." + ext);
            suffix++;
        }
        return target;
    }

    public static String getHomeConfPath(String subPath) {
        // "home_conf" alone for an empty sub path, else "home_conf/" plus the sub path.
        return TextUtils.isEmpty(subPath) ? "home_conf" : "home_conf/" + subPath;
    }

    public static String getChannelConfPath() {
        return "exclude/channel_conf/";
    }

    public static void deleteTempImage(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) return;
        // Both the finished ".png" and the ".png.tmp" file for this URL are removed, the pair
        // written by saveTmpPng and read by loadTmpPng.
        File tmp = new File(path, "." + url + ".png");
        if (tmp != null && tmp.exists()) {
            tmp.delete();
        }
        tmp = new File(path, "." + url + ".png.tmp");
        if (tmp != null && tmp.exists()) {
            tmp.delete();
        }
    }

    public static String getQarMd5Path() {
        return "exclude/qar_md5";
    }

    public static boolean isHomeAppCached(String content) {
        // Despite the name, this writes the content to the home app file; empty content deletes
        // the file and still returns true, per saveTextToFile.
        return saveTextToFile(getHomeAppFile(), content);
    }

    public static void saveFileWithToastA(String src, String dst) {
        // Copies asynchronously through copyDocumentAsync; the message prefix comes from
        // R.string.ajk, while saveFileWithToastB uses R.string.ajm.
        copyDocumentAsync(src, dst, BrowserEngine.getInstance().getContext().getString(R.string.ajk));
    }

    public static boolean isHomeNaviCached(String content) {
        // Writes the content to the home navi file, with the same empty-content rule as
        // isHomeAppCached.
        return saveTextToFile(getHomeNaviFile(), content);
    }

    public static InputStream openAssetStream(String path) throws IOException {
        // The caller must close the returned stream; a missing asset throws IOException.
        return getAssetManager().open(path);
    }

    /**
     * Starts the activity from the application (as a new task); false when nothing handles the
     * intent, or with rethrow the failure itself.
     */
    public static boolean startActivitySafely(Intent intent, boolean rethrow) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BrowserEngine.getInstance().getContext().startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            if (rethrow) {
                throw e;
            }
            return false;
        }
    }

    /**
     * Opens a file of the app by name: an absolute path as it is, an ".apk" name as the installed
     * APK itself, any other name in the data folder.
     */
    public static InputStream openInputStream(String name) throws IOException {
        if (name.startsWith("/")) {
            return new FileInputStream(name);
        }
        if (name.endsWith(".apk")) {
            return new FileInputStream(BrowserEngine.getInstance().getContext().getApplicationInfo().sourceDir);
        }
        return new FileInputStream(new File(getDataDir(), name));
    }

    public static String getAppConfDir() {
        // "home_conf/app", with "/pad" added on tablets; getAppIniPath appends "/app.ini" to it.
        return HomePageBase.isTablet ?
                getHomeConfPath("app") + "/pad" : getHomeConfPath("app");
    }

    public static void saveFileWithToastB(String src, String dst) {
        copyDocumentAsync(src, dst, BrowserEngine.getInstance().getContext().getString(R.string.ajm));
    }

    public static String getNavConfDir() {
        // "home_conf/nav", with "/pad" added on tablets; openNavAsset and loadAssetBitmap read
        // from this asset folder.
        return HomePageBase.isTablet ?
                getHomeConfPath("nav") + "/pad" : getHomeConfPath("nav");
    }

    /**
     * Loads a properties asset; a missing asset or read error gives null, and the stream is closed
     * in every case.
     */
    public static Properties loadProperties(String path) {
        InputStream is = null;
        try {
            is = openAssetStream(path);
            Properties props = new Properties();
            props.load(is);
            return props;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) FileUtils.closeQuietly(is);
        }
    }

    /**
     * Runs deleteDownloadTemps on a new thread and drops its result.
     */
    public static void deleteDownloadTempsAsync(final String path, final String fullPath) {
        new Thread() {
            @Override
            public void run() {
                deleteDownloadTemps(path, fullPath);
            }
        }.start();
    }

    public static Bitmap loadImageFromUrl(String url) {
        // EngineConfig opens the stream; WebP data goes through BitmapDecoder's scaled decode at
        // ARGB_8888, other data through its default decode. Any error or OutOfMemoryError yields
        // null.
        InputStream is = EngineConfig.getInstance().openStream(url);
        Bitmap bitmap = null;
        if (is != null) {
            try {
                byte[] data = FileUtils.toByteArray(is);
                bitmap = BitmapUtils.isWebP(data) ?
                        BitmapDecoder.decode(data, data.length, Bitmap.Config.ARGB_8888, 1.0f) :
                        BitmapDecoder.decode(data);
            } catch (Exception e) {
                bitmap = null;
            } catch (OutOfMemoryError e) {
                bitmap = null;
            } finally {
                try { is.close(); } catch (IOException ignored) {}
            }
        }
        return bitmap;
    }

    public static String getAppIniPath() {
        return getAppConfDir() + "/app.ini";
    }

    public static File getHomeAppFile() {
        return new File(getDataDir(), "home_app");
    }

    /**
     * Removes the two temp files of a download, ".<name>.dltmp" and "<name>.qbdltmp", and then the
     * target file itself; each delete is handed to FileUtils.deleteFileOnThread. Returns true
     * unless building or checking a path threw.
     */
    public static boolean deleteDownloadTemps(String dirPath, String fileName) {
        boolean result = false;
        try {
            File tmp = new File(dirPath, "." + fileName + ".dltmp");
            if (tmp != null && tmp.exists()) {
                FileUtils.deleteFileOnThread(tmp);
            }
            tmp = new File(dirPath, fileName + ".qbdltmp");
            if (tmp != null && tmp.exists()) {
                FileUtils.deleteFileOnThread(tmp);
            }
            File bad = new File(dirPath, fileName);
            if (bad.exists()) {
                FileUtils.deleteFileOnThread(bad);
            }
            result = true;
        } catch (Exception e) {}
        return result;
    }

    public static File getHomeNaviFile() {
        return new File(getDataDir(), "home_navi");
    }

    public static boolean hasFavicon(String url, String domain) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // Same name rule as saveFavicon: the domain, or the URL's MD5 when no domain is given.
            if (TextUtils.isEmpty(domain)) domain = Md5Utils.getMD5(url);
            File file = new File(getFrequentFaviconDir(), domain);
            return file.exists();
        }
        return result;
    }

    public static byte[] fetchUrlBytes(String url) {
        byte[] result = null;
        InputStream is = EngineConfig.getInstance().openStream(url);
        if (is != null) {
            try {
                result = FileUtils.toByteArray(is);
            } catch (Exception e) {
                result = null;
            } catch (OutOfMemoryError e) {
                result = null;
            } finally {
                try { is.close(); } catch (IOException ignored) {}
            }
        }
        return result;
    }

    public static File getMarketFile(String app) {
        File sdDir = getQqmktSdDir();
        // The SD card copy under the browser folder is used when an SD card is mounted, otherwise
        // the data-folder copy.
        return sdDir != null ? new File(sdDir, app) : new File(getQqmktDir(), app);
    }

    public static void deleteFavicon(String url, String domain) {
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(domain)) domain = Md5Utils.getMD5(url);
            File file = new File(getFrequentFaviconDir(), domain);
            if (file.exists()) file.delete();
        }
    }

    public static Bitmap loadFavicon(String url, String domain) throws OutOfMemoryError {
        if (TextUtils.isEmpty(url)) return null;
        // Same name rule as saveFavicon; an empty URL returns null without touching the disk.
        if (TextUtils.isEmpty(domain)) domain = Md5Utils.getMD5(url);
        File file = new File(getFrequentFaviconDir(), domain);
        return FileUtils.getImage(file);
    }

    public static File getDataSubFile(String name) {
        return new File(getDataDir(), name);
    }

    public static String readHomeAppConf() {
        return readFileAsString(getHomeAppFile());
    }

    public static File getDataSubFileLegacy(String name) {
        return new File(getDataDir(), name);
    }

    public static String readHomeNaviConf() {
        return readFileAsString(getHomeNaviFile());
    }

    public static String resolveMimeType(String ext, String defaultType) {
        if (!TextUtils.isEmpty(ext)) {
            // MimeTypeMap expects the extension without the dot, as getFileExtension returns it,
            // e.g. "png" gives "image/png".
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (!TextUtils.isEmpty(mime)) return mime;
        }
        return defaultType;
    }

    @Deprecated
    public static File getDataDir() {
        // The folder "data" inside the app files dir, created when missing; most fixed-name files
        // in this class live here.
        return FileUtils.createDir(
                FileUtils.getFilesDir(BrowserEngine.getInstance().getContext()), "data");
    }

    public static String getTypeDirPath(String url) {
        // Picks the download subfolder for the file's type code; when FileTypeHelper has no folder
        // name for the code, the fixed fallback folder name in the literal is used.
        String dirName = FileTypeHelper.getDirName(getFileTypeCode(url));
        return TextUtils.isEmpty(dirName) ?
                FileUtils.createDir(getDownloadBaseDir(), "\u5176\u4ed6").getAbsolutePath() :
                FileUtils.createDir(getDownloadBaseDir(), dirName).getAbsolutePath();
    }

    public static File getSplashDir() {
        return FileUtils.createDir(getDataDir(), "splash");
    }

    public static boolean isInDataDir(String path) {
        // A plain substring test: any path containing the data folder's path text counts, wherever
        // that text appears.
        return !TextUtils.isEmpty(path) && path.contains(getDataDir().toString());
    }

    public static File getSkinsDir() {
        return FileUtils.createDir(getDataDir(), "skins");
    }

    public static File getQQBrowserSubDir(String name) {
        return FileUtils.createDir(FileUtils.getQQBrowserDir(), name);
    }

    public static File getSkinWebDir() {
        return FileUtils.createDir(getDataDir(), "skinweb");
    }

    public static byte[] readAssetBytes(String path) {
        // Despite the name, this reads from the collected-content cache, looking up the MD5 of the
        // argument exactly as readCacheBytes does.
        return readCacheBytes(path, false);
    }

    public static boolean hasEnoughDataSpace() {
        long free = FileUtils.getDataFreeSpace(BrowserEngine.getInstance().getContext());
        // Strictly more than 1048576 bytes (1 MiB) of free internal data space is needed.
        return free > 1048576L;
    }

    public static InputStream openNavAsset(String name) throws IOException {
        // Opened relative to the assets' nav config folder, e.g. "card.dat" becomes
        // "home_conf/nav/card.dat" on phones.
        return BrowserEngine.getInstance().getContext().getResources().getAssets()
                .open(getNavConfDir() + "/" + name);
    }

    public static File getWebViewCacheDir() {
        return FileUtils.createDir(
                FileUtils.getCacheDir(BrowserEngine.getInstance().getContext()), "webviewCache");
    }

    public static File getNavDirFile(String name) {
        return TextUtils.isEmpty(name) ? null : new File(getNavDirCached(), name);
    }

    public static File getSnapshotDir() {
        // Built from the account manager's storage root each call, unlike getSnapshotDirCached,
        // which uses AccountManager2.getDataDir() once and caches it.
        return FileUtils.createDir(
                BrowserEngine.getInstance().getAccountManager().getStorageRoot(), "snapshot");
    }

    public static File getCardPoolFile(String name) {
        return TextUtils.isEmpty(name) ? null : new File(getCardPoolDir(), name);
    }

    public static File getSnapshotDirCached() {
        if (snapshotDirCache != null) return snapshotDirCache;
        snapshotDirCache = FileUtils.createDir(AccountManager2.getDataDir(), "snapshot");
        return snapshotDirCache;
    }

    public static File getNavDirEntry(String name) {
        return TextUtils.isEmpty(name) ? null : new File(getNavDirCached(), name);
    }

    public static File getSearchDir() {
        return FileUtils.createDir(getDataDir(), "search");
    }

    public static Bitmap loadAssetBitmap(String path) {
        Bitmap result = null;
        InputStream is = null;
        if (!TextUtils.isEmpty(path)) {
            // The ".webp" test looks at the whole path text, so a folder name containing it also
            // sets the WebP decode flag.
            boolean mayWebP = path.indexOf(".webp") != -1;
            AssetManager am = BrowserEngine.getInstance().getContext().getAssets();
            try {
                is = am.open(getNavConfDir() + "/" + path);
                result = BitmapDecoder.decodeStream(is, Bitmap.Config.ARGB_8888, mayWebP);
            } catch (IOException e) {
                result = null;
            } catch (OutOfMemoryError e) {
                result = null;
            } finally {
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) {}
                }
            }
        }
        return result;
    }

    public static File getCookiesDir() {
        return FileUtils.createDir(getDataDir(), "cookies");
    }

    public static boolean saveDomainFile(String content) {
        if (TextUtils.isEmpty(content)) return false;
        FileOutputStream fos = null;
        boolean result = false;
        try {
            File file = getSafeDomainFile();
            if (file.exists()) file.delete();
            file.createNewFile();
            // String.getBytes() with no charset uses the platform default charset; the file is
            // removed and recreated first so old content never remains.
            byte[] data = content.getBytes();
            if (data != null) {
                fos = new FileOutputStream(file);
                fos.write(data, 0, data.length);
            }
            result = true;
        } catch (IOException e) {
            result = false;
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) {}
            }
        }
        return result;
    }

    public static Bitmap loadSnapshotBitmap(String filename) throws OutOfMemoryError {
        Bitmap bitmap = null;
        if (filename != null) {
            try {
                if (filename.length() > 0) {
                    // Empty names skip the lookup; names rejected by getSnapshotFile give a null
                    // file, which is passed to FileUtils.getImage as it is.
                    File file = getSnapshotFile(filename);
                    bitmap = FileUtils.getImage(file);
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static File getSkinConfigCacheDir() {
        return FileUtils.createDir(getDataDir(), "skin_config_cache");
    }

    public static File getQqmktDir() {
        return FileUtils.createDir(getDataDir(), "qqmkt");
    }

    public static boolean hasSnapshotFile(String filename) {
        boolean exists = true;
        // The ".zip" form of the snapshot is checked first, then the plain name; either one
        // counts.
        File file = getSnapshotFile(filename + ".zip");
        if (file == null || !file.exists()) {
            file = getSnapshotFile(filename);
            if (file == null || !file.exists()) {
                exists = false;
            }
        }
        return exists;
    }

    public static File getMarketUpdateFile() {
        return new File(getDataDir(), "qqmarketupdate_4_1.dat");
    }

    public static void deleteSnapshotFile(String filename) {
        if (filename != null) {
            // Both the plain file and its ".zip" form are removed, the two names hasSnapshotFile
            // checks.
            File file = getSnapshotFile(filename);
            if (file != null && file.exists()) {
                file.delete();
            }
            file = getSnapshotFile(filename + ".zip");
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public static File getStatServiceFile() {
        return new File(getDataDir(), "statservice.dat");
    }

    /** 复制本地图片到下载目录 */
    public static void saveLocalImageAsync(final String filePath) {
        // Empty or null paths show the failure toast right away and start no thread.
        if (TextUtils.isEmpty(filePath) || filePath == null) {
            ToastHelper.showBottomToast(R.string.su, 0);
            return;
        }
        new Thread("saveLocalImage") {
            @Override
            public void run() {
                super.run();
                String fileName = FileUtils.getFileName(filePath);
                String dirPath = BrowserFileHelper.migrateLegacyDownloadDir().getAbsolutePath();
                // FileUtils.renameFileIfExist picks a name not yet used in the image download
                // folder, so an existing file with the same name is not overwritten.
                String newName = FileUtils.renameFileIfExist(dirPath, fileName);
                File file = new File(dirPath, newName);
                if (FileUtils.copyFile(filePath, file.getPath())) {
                    // After a successful copy the media scan always runs with the path message
                    // shown; a failed copy shows the failure text as a message instead.
                    BrowserFileHelper.notifyMediaScanner(file, true, true);
                } else {
                    NotifyHelper.showMessageSimple(
                            BrowserEngine.getInstance().getContext().getString(R.string.su),
                            null, null, false);
                }
            }
        }.start();
    }

    // =========================================================================
    // 内部类
    // =========================================================================

    static class ShareAppComparator implements Comparator {
        /**
         * Empty packages sort first, then the package named here, then the rest in natural string
         * order. Equal packages, or two empty ones, give 0.
         */
        public int compareByPackage(ShareTarget shareTarget, ShareTarget shareTarget2) {
            // Example with empty "", then the named package, then "a.b" and "c.d": sorting gives
            // "", named, "a.b", "c.d". When the first argument is the named package and the second
            // is not, result keeps its start value of -1.
            int result = -1;
            String pkg1 = shareTarget.packageName;
            String pkg2 = shareTarget2.packageName;
            if (!TextUtils.isEmpty(pkg1)) {
                if (TextUtils.isEmpty(pkg2)) {
                    result = 1;
                } else if (pkg1.equals(pkg2)) {
                    result = 0;
                } else if (pkg2.equals("com.tencent.qqmusic")) {
                    result = 1;
                } else if (!pkg1.equals("com.tencent.qqmusic")) {
                    result = pkg1.compareTo(pkg2);
                }
            } else if (TextUtils.isEmpty(pkg2)) {
                result = 0;
            }
            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // A raw Comparator: both arguments are cast to ShareTarget, so only lists of
            // ShareTarget may be sorted with it.
            return compareByPackage((ShareTarget) o1, (ShareTarget) o2);
        }
    }

    /**
     * One entry of the share chooser. Type 0 entries wrap a ResolveInfo and are launched by the
     * click handlers; entries of other types do their work in an overridden handleShare.
     */
    public static class ShareTarget {
        /**
         * 0 marks a resolved activity whose target is a ResolveInfo; the click handler in
         * showShareDialog casts target only for this type.
         */
        public byte type;
        public String label;
        public Bitmap icon;
        /**
         * A ResolveInfo for type 0, or whatever object an extra target needs, such as the share
         * helper used by the type 1 override; it may be null.
         */
        public Object target;
        /**
         * -1 means "no fixed slot": buildShareTargets inserts it at position min(5, size) and it
         * is remembered in the recent list by label. 0 or more is the final list position, applied
         * after recent targets are moved up.
         */
        public int index;
        /**
         * Used only by ShareAppComparator; activities copy it from their ResolveInfo, and the
         * extras built in showShareDialog leave it null.
         */
        public String packageName;

        public ShareTarget(byte type, String label, Bitmap icon, Object target, int index, String packageName) {
            this.type = type;
            this.label = label;
            this.icon = icon;
            this.target = target;
            this.index = index;
            this.packageName = packageName;
        }

        /**
         * Does nothing by default; type 0 entries never call it, and every other target must
         * override it to act on the paths.
         */
        public void handleShare(String[] filePaths) {}
    }
}
