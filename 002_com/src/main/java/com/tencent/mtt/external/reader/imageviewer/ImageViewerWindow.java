/*
 * Opens and hosts a full-screen image viewer in function window 115. The static entry points store
 * an image type code and an index in a Bundle, put larger payloads into ImageViewerSession, and
 * open the window. The constructor sets window flags, builds the container, and then
 * parseArguments turns the type code into one reader held in currentPresenter. Lifecycle callbacks
 * forward to that presenter and swap the host window flags between originalFlags and savedFlags.
 * As a SelectionListener, the window passes new image lists to an X5DocReader presenter.
 */
package com.tencent.mtt.external.reader.imageviewer;

import MTT.FileInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.readmode.ReadModeHost;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageViewerWindow extends BoolState implements WindowListener, SelectionListener
{
    private PageStack windowController = null;
    private MttFunctionActivity activity = null;
    private QBFrameLayout container = null;
    protected SkinLinearLayout contentLayout = null;
    /**
     * The single active reader. It stays null when the arguments name no known type or carry an
     * empty payload.
     */
    private BaseReader currentPresenter = null;

    /**
     * Window flags captured by applyWindowFlags before the fullscreen bits are added.
     */
    public int originalFlags = 0;
    /**
     * Host window flags captured by restoreWindowFlags, so reapplyWindowFlags can put them back.
     * The value is 0 until that capture happens.
     */
    public int savedFlags = 0;

    /**
     * Lets onWindowResume skip its work on the first resume.
     */
    private boolean firstResume = true;

    private ShareInfo shareInfo;
    /**
     * Type code read from key_img_type; cleanup checks it for the list-with-callback case 2.
     */
    private int imageType;

    public ImageViewerWindow(MttFunctionActivity activity, PageStack windowStack)
    {

        this.activity = activity;
        this.windowController = windowStack;

        if(windowController != null) {
            windowController.setHostFocusable(false);
        }

        windowController.setHostTransparent(true);
        // initViews must run before parseArguments, because every reader is built on
        // contentLayout, which initViews creates.
        applyWindowFlags();
        initViews();
        parseArguments();
    }


    public static String getUrlPath(String url)
    {
        String result = null;
        try {
            URL _url = new URL(url);
            result = _url.getPath();
        }
        catch (Exception e) {
        }
        return result;
    }

    private void showBitmapViewer(Bitmap init)
    {
        ImageReader imageReader = new ImageReader(activity, contentLayout, this);
        imageReader.setBitmap(init);
        imageReader.init();
        currentPresenter = imageReader;
    }

    /**
     * Type 4 is handled by showBitmapWithShare; the bitmap and share info travel through the
     * session.
     */
    public static void showShareImage(Bitmap bmpOriginal, ShareInfo info)
    {
        Bundle args = new Bundle();
        args.putInt("key_img_type", 4);
        ImageViewerSession.getInstance().shareInfo = info;
        ImageViewerSession.getInstance().bitmap = bmpOriginal;
        FunctionWindowManager.getInstance().openFunctionWindow(115, args);
    }

    public static void showImageUrl(String url, String ref)
    {
        if(isFileUrl(url)) {
            //file url, handle it as a local file
            String path = getUrlPath(url);
            openImage(path);
        }
        else {
            Bundle args = new Bundle();
            args.putInt("key_img_type", 1);
            args.putString("key_img_url", url);
            if(ref != null) {
                args.putString("key_img_refer", ref);
            }
            FunctionWindowManager.getInstance().openFunctionWindow(115, args);
        }
    }

    /**
     * A null list is ignored. An empty list still opens the window, but showFileInfoList then
     * creates no presenter.
     */
    public static void showFileInfos(ArrayList<FileInfo> list, int selection)
    {
        if(list != null) {
            Bundle args = new Bundle();
            args.putInt("key_img_type", 5);
            args.putInt("key_img_index", selection);
            ImageViewerSession.getInstance().fileInfos = list;
            FunctionWindowManager.getInstance().openFunctionWindow(115, args);
        }
    }

    /**
     * Null or empty lists are ignored. The files travel as parcelables in the Bundle. When the
     * task is not active, the same extras go into a VIEW intent that is started from the engine
     * context.
     */
    public static void showFileList(ArrayList<FSFileInfo> list, int selection, boolean showMenu, boolean showOpenDir)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("key_img_type", 6);
        args.putInt("key_img_index", selection);
        args.putBoolean("key_img_show_detail", showMenu);
        args.putBoolean("key_img_show_detail_sdcard", showOpenDir);
        args.putParcelableArrayList("key_img_files", list);

        if(LaunchController.getInstance().isTaskActive()) {
            FunctionWindowManager.getInstance().openFunctionWindow(115, args);
        }
        else {
            Intent intent = new Intent("com.android.browserirob.action.VIEW");
            intent.setData(Uri.parse("qb://image"));
            intent.putExtras(args);
            BrowserEngine.getInstance().getContext().startActivity(intent);
        }
    }

    /**
     * Only reaches a window that registered as listener while parsing type 2.
     */
    public static void notifyImageList(LinkedList<String> list)
    {
        ImageViewerSession.getInstance().dispatchImageList(list);
    }

    /**
     * Uses the current tab's URL as the referrer; that URL is null when there is no tab.
     */
    public static void showImageListFromPage(LinkedList<String> list,int selection, ReadModeHost callback)
    {
        showImageListWithReferrer(list, selection,callback, getCurrentPageUrl());
    }

    /**
     * Type 2: the list and the callback go through the session, and the index and optional
     * referrer go in the Bundle.
     */
    public static void showImageListWithReferrer(LinkedList<String> list,int selection, ReadModeHost callback, String referrer)
    {
        Bundle args = new Bundle();
        args.putInt("key_img_type", 2);
        args.putInt("key_img_index", selection);
        if(referrer != null) {
            args.putString("key_img_refer", referrer);
        }
        ImageViewerSession.getInstance().selectionCallback = callback;
        ImageViewerSession.getInstance().imageList = list;
        FunctionWindowManager.getInstance().openFunctionWindow(115, args);
    }

    /**
     * An empty path is false. A MIME type starting with "image/" is true. Otherwise the extension
     * is checked without regard to case: "A.JPG" is true, but "a.jpg?x=1" is false because of the
     * query.
     */
    public static boolean isImageUrl(String path, String ref, String mimeType){
        if(TextUtils.isEmpty(path))
            return false;

        if(mimeType != null && mimeType.startsWith("image/")) {
            return true;
        }

        String urlLower = path.toLowerCase();
        if( urlLower.toLowerCase().endsWith(".png")              ||
            urlLower.toLowerCase().endsWith(".jpg")              ||
            urlLower.toLowerCase().endsWith(".jpeg")             ||
            urlLower.toLowerCase().endsWith(".bmp")              ||
            urlLower.toLowerCase().endsWith(".gif")              ||
            urlLower.toLowerCase().endsWith(".x-icon")    ) {
            return true;
        }

        return false;
    }

    /**
     * Always false, so onBackClicked always goes on to backPressed.
     */
    private boolean shouldInterceptBack(boolean goBackPage)
    {
        return false;
    }

    private void showBitmapWithShare(Bitmap bitmap)
    {
        ShareImageView imageViewer = new ShareImageView(activity, contentLayout,this);
        imageViewer.setBitmap(bitmap);
        imageViewer.setShareContent(shareInfo);
        imageViewer.init();
        currentPresenter = imageViewer;
    }

    /**
     * Wraps one URL into a one-entry list at index 0 with no callback. The referrer is passed in
     * showImageViewer's filePath parameter.
     */
    private void showSingleImage(String url, String ref)
    {
        LinkedList<String> list = new LinkedList<String>();
        list.add(url);
        showImageViewer(list, 0, null, ref);
    }

    /**
     * Type 9; the archive list travels through the session, and null or empty lists are ignored.
     */
    public static void showArchiveImages(ArrayList<IMttArchiver> list, int index)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("key_img_type", 9);
        args.putInt("key_img_index", index);
        ImageViewerSession.getInstance().archives = list;
        FunctionWindowManager.getInstance().openFunctionWindow(115, args);
    }

    public static boolean isFileUrl(String url)
    {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("file:///");
    }

    /**
     * Like showImageUrl, but the referrer is always the current page URL.
     */
    public static void showImageFromUrl(String url)
    {
        if(isFileUrl(url)) {
            //file url, handle it as a local file
            String path = getUrlPath(url);
            openImage(path);
        }
        else {
            showImageUrl(url, getCurrentPageUrl());
        }
    }

    /**
     * Type 7; the list is not checked here, and showFileViewer returns early on null or empty.
     * That case opens the reader at index 0.
     */
    public static void showLocalFiles(ArrayList<FSFileInfo> list, int selection)
    {
        Bundle args = new Bundle();
        args.putInt("key_img_type", 7);
        args.putInt("key_img_index", selection);
        args.putParcelableArrayList("key_img_files", list);
        FunctionWindowManager.getInstance().openFunctionWindowWithFlag(115, args, 115);
    }

    public static boolean isDataUrl(String url)
    {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("data:");
    }

    /**
     * Returns everything up to and including ";base64,". Example: "data:image/png;base64,AAAA"
     * gives "data:image/png;base64,". Returns null for empty input or when the marker is missing.
     */
    public static String extractBase64Prefix(String base64)
    {
        if(TextUtils.isEmpty(base64)) {
            return null;
        }

        int index = base64.indexOf(";base64,");
        if(index == -1) {
            return null;
        }

        return base64.substring(0, index + ";base64,".length());
    }

    /**
     * Wraps one path into a one-entry type 6 list with neither the extra menu nor the open-folder
     * option.
     */
    public static void openImage(String path){
        ArrayList<FSFileInfo> list = new ArrayList<FSFileInfo>();
        FSFileInfo info = new FSFileInfo();
        info.filePath = path;
        list.add(info);
        showFileList(list, 0, false, false);
    }

    /**
     * Puts a finished image download into the gallery: data, or when null the bytes of fileName in
     * the download temp folder, are saved under the download folder with a media scan. False when
     * the file can't be read or saved.
     */
    public static boolean saveImageToGallery(String fileName, String url, byte[] data)
    {
        // The temp file is read only when no bytes were passed in; any read failure returns false.
        if (data == null) {
            java.io.InputStream in = null;
            try {
                in = FileUtils.openInputStream(new File(BrowserFileHelper.getTempDir(), fileName));
                data = FileUtils.toByteArray(in);
            } catch (Exception e) {
                return false;
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        // The URL names the saved image unless it is empty, in which case fileName is used. The
        // method succeeds when saveImageBytes returns non-null.
        return BrowserFileHelper.saveImageBytes(TextUtils.isEmpty(url) ? fileName : url, data, false, true) != null;
    }

    /**
     * Type 0: shows one local file through CopyFileReader, named by the file-name part of the
     * path.
     */
    private void showFileImage(String path)
    {
        String name = FileUtils.getFileName(path);
        File file = new File(path);
        CopyFileReader reader = new CopyFileReader(activity, contentLayout, this);
        reader.setSource(file, name, path);
        reader.init();
        currentPresenter = reader;
    }

    public static String getCurrentPageUrl() {
        BrowserPage tab = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
        return tab != null ? tab.getUrl() : null;
    }

    /**
     * True while a type 2 callback is stored; cleanup and clearSelection remove it.
     */
    public static boolean hasImageTarget()
    {
        return (ImageViewerSession.getInstance().selectionCallback != null);
    }

    /**
     * Looks up the activity registered for window 115, which need not be the activity field.
     * Returns null when there is none.
     */
    private Window getHostWindow()
    {
        Activity hostActivity = FunctionWindowManager.getInstance().getActivityById(115);
        return (hostActivity == null) ? null : hostActivity.getWindow();
    }

    /**
     * Uses the activity field's window. The old flags are saved before the three bits are ORed in,
     * so restoreWindowFlags can return to them.
     */
    private void applyWindowFlags()
    {
        Window window = activity.getWindow();
        if (window != null && window.getAttributes() != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            originalFlags = layoutParams.flags;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * The frame becomes the stack's top view, and the vertical contentLayout fills it. The host is
     * hidden and the top page is replaced with a style that has no title and no back button,
     * before the host is resumed.
     */
    private void initViews()
    {
        container = new QBFrameLayout(activity);
        windowController.updateTopView(container);

        contentLayout = new SkinLinearLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(contentLayout, params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        windowController.setHostVisible(false);

        WindowStyle style = new WindowStyle();
        style.showTitle = false;
        style.showBack = false;
        windowController.replaceTopPage(style, style);
        windowController.onHostChanged(true);
        windowController.resumeHost();
    }

    /**
     * The intent must carry extras, because args is dereferenced without a check. A type code with
     * no case leaves currentPresenter null.
     */
    private void parseArguments()
    {
        Intent intent = activity.getIntent();
        Bundle args = intent.getExtras();

        imageType = args.getInt("key_img_type");
        switch(imageType) {

            case 0: {
                String path = args.getString("key_img_path");
                showFileImage(path);
                break;
            }
            case 1: {
                String url = args.getString("key_img_url");
                String ref = args.getString("key_img_refer");
                showSingleImage(url, ref);
                break;
            }
            case 2: {
                int index = args.getInt("key_img_index", 0);
                LinkedList<String> list = ImageViewerSession.getInstance().imageList;

                // Registering here lets notifyImageList push a new list into this window.
                ImageViewerSession.getInstance().setListener(this);
                showImageViewer(list, index, ImageViewerSession.getInstance().selectionCallback, args.getString("key_img_refer"));
                break;
            }
            case 3: {
                Bitmap bitmap = ImageViewerSession.getInstance().bitmap;
                shareInfo = ImageViewerSession.getInstance().shareInfo;
                showBitmapViewer(bitmap);
                break;
            }

            case 4: {
                Bitmap bitmap = ImageViewerSession.getInstance().bitmap;
                shareInfo = ImageViewerSession.getInstance().shareInfo;
                showBitmapWithShare(bitmap);
                break;
            }

            case 5: {
                ArrayList<FileInfo> list = ImageViewerSession.getInstance().fileInfos;
                int index = args.getInt("key_img_index", 0);
                showFileInfoList(list, index);
                break;
            }

            case 6: {
                // Unlike types 2, 5 and 9, this list comes from the Bundle, not from the session.
                ArrayList<FSFileInfo> list = args.getParcelableArrayList("key_img_files");
                int index = args.getInt("key_img_index", 0);
                boolean showExtraMenu = args.getBoolean("key_img_show_detail");
                boolean showOpenDir = args.getBoolean("key_img_show_detail_sdcard");

                showDetailFiles(list, index, showExtraMenu, showOpenDir);
                break;
            }

            case 7: {
                args.getString("key_img_path");
                ArrayList<FSFileInfo> list = args.getParcelableArrayList("key_img_files");
                showFileViewer(list);
                break;
            }

            case 9: {
                int index = args.getInt("key_img_index", 0);
                ArrayList<IMttArchiver> archives = ImageViewerSession.getInstance().archives;
                showArchiveViewer(archives, index);
                break;
            }
        }

    }

    /**
     * Only an X5DocReader reports a path; every other presenter gives null.
     */
    private String getCurrentImageUrl()
    {
        if(currentPresenter != null && (currentPresenter instanceof X5DocReader)) {
            return ((X5DocReader) currentPresenter).getFilePath();
        }
        return null;
    }

    /**
     * Pauses the host first. For type 2, it hands the current image path back to the stored
     * callback and then drops that callback. The path must be read before currentPresenter is
     * cleared below.
     */
    private void cleanup()
    {
        windowController.pauseHost();

        if(imageType == 2) {
            ReadModeHost tab = ImageViewerSession.getInstance().selectionCallback;
            if(tab != null) {
                String url = getCurrentImageUrl();
                tab.setPageUrl(url);
            }
            ImageViewerSession.getInstance().clearSelection();
        }


        if(currentPresenter != null) {
            currentPresenter.onShow();
            currentPresenter = null;
        }
    }

    /**
     * Each show swaps the host window back to the flags captured before fullscreen.
     */
    @Override
    public void onWindowShow() {
        restoreWindowFlags();
    }

    /**
     * When X5 is enabled and a web view page exists, calls its onActivityResume.
     */
    @Override
    public void onWindowPause() {
        if(EngineConfig.getInstance().isX5Enabled()){
            X5PageContainer pageContainer = BrowserEngine.getInstance().getWebViewPage();
            if(pageContainer != null){
                pageContainer.onActivityResume();
            }
        }
    }

    /**
     * On every resume after the first, reapplies savedFlags and calls deleteFile on the presenter.
     * The first resume only clears firstResume.
     */
    @Override
    public void onWindowResume()
    {
        if(!firstResume) {
            if(currentPresenter != null) {
                reapplyWindowFlags();
                currentPresenter.deleteFile();
            }
        }

        if(firstResume) {
            firstResume = false;
        }
    }

    /**
     * Clears the session payloads but not the selection callback, then always calls backPressed. v
     * is not read, so null is accepted.
     */
    public void onBackClicked(View v)
    {
        ImageViewerSession.getInstance().clearState();
        if(!shouldInterceptBack(true)) {
            activity.backPressed();
        }
    }

    @Override
    public boolean onBackPressed(int code)
    {
        // Returns true so the back key counts as handled.
        onBackClicked(null);
        return true;
    }

    /**
     * Each call toggles the presenter's bars and reports the back event as intercepted.
     */
    @Override
    public boolean isInterceptBack()
    {
        if(currentPresenter != null) {
            currentPresenter.toggleBars();
        }
        return true;
    }

    @Override
    public boolean canClose()
    {
        return false;
    }

    @Override
    public void onWindowHide() {
    }

    @Override
    public void onWindowRelease() {
    }

    @Override
    public void onWindowStateChanged(int state) {
    }

    @Override
    public void onWindowEvent(int what, int extra) {
    }

    /**
     * Activity results go only to the current presenter; they are dropped when there is none.
     */
    @Override
    public void onWindowResult(int id, int err, Intent data) {
        if (currentPresenter != null)
            currentPresenter.onActivityResult(id, err, data);
    }


    /**
     * Type 9 reader; null or empty lists return without creating a presenter.
     */
    public void showArchiveViewer(ArrayList<IMttArchiver> archives, int index)
    {
        if(archives == null || archives.size() < 1) {
            return;
        }

        ArchiveReader reader = new ArchiveReader(activity, contentLayout, this);
        reader.setArchives(archives, index);
        reader.init();
        currentPresenter = reader;
    }

    /**
     * Type 6 reader, which starts at index and has the menu and open-folder options set by the
     * caller.
     */
    public void showDetailFiles(ArrayList<FSFileInfo> list,int index, boolean showExtraMenu, boolean showOpenDir)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        FileListReader reader = new FileListReader(activity, contentLayout, this);
        reader.setFileList(list, index);
        reader.setShowExtraMenu(showExtraMenu);
        reader.setShowOpenDir(showOpenDir);
        reader.init();
        currentPresenter = reader;
    }

    /**
     * Type 7 reader, which always starts at index 0 with both options off.
     */
    public void showFileViewer(ArrayList<FSFileInfo> list)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        SimpleFileListReader reader = new SimpleFileListReader(activity, contentLayout, this);
        reader.setFileList(list, 0);
        reader.setShowExtraMenu(false);
        reader.setShowOpenDir(false);
        reader.init();
        currentPresenter = reader;
    }

    /**
     * Entries that are null or have a null path are skipped, so pathList can be shorter than list.
     * index is passed on unchanged, and addFileInfos receives the unfiltered list.
     */
    public void showFileInfoList(ArrayList<FileInfo> list, int index)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        LinkedList<String> pathList = new LinkedList<String>();
        for(FileInfo info : list) {
            if(info == null || info.filePath == null) {
                continue;
            }
            pathList.add(info.filePath);
        }

        X5DocReader reader = new X5DocReader(activity, contentLayout, this);
        reader.setPaths(pathList, index);
        reader.setInFileInfoMode(true);
        reader.setX5Listener((ReadModeHost)null);
        reader.addFileInfos(list);
        reader.init();
        currentPresenter = reader;
    }

    /**
     * Null or empty lists create no presenter. callback may be null, as for a single URL.
     */
    public void showImageViewer(LinkedList<String> list, int index, ReadModeHost callback, String filePath)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        X5DocReader reader = new X5DocReader(activity, contentLayout, this);
        reader.setPaths(list, index);
        reader.setX5Listener(callback);
        reader.setFilePath(filePath);
        reader.init();
        currentPresenter = reader;
    }

    /**
     * A skin change runs cleanup.
     */
    @Override
    public void onSkinChanged()
    {
        cleanup();
    }

    /**
     * Works on the host window found by id. The current flags are stored in savedFlags and
     * originalFlags is written back.
     */
    public void restoreWindowFlags()
    {
        Window window = getHostWindow();
        if (window != null && window.getAttributes() != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            savedFlags = layoutParams.flags;
            layoutParams.flags = originalFlags;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Replaces all host flags with savedFlags. Nothing happens when the host window or its
     * attributes are null.
     */
    public void reapplyWindowFlags()
    {
        Window window = getHostWindow();
        if (window != null && window.getAttributes() != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags = savedFlags;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Null or empty lists are ignored, and only an X5DocReader presenter takes the new paths.
     */
    @Override
    public void onImagesChanged(LinkedList<String> list)
    {
        if(list == null || list.size() < 1) {
            return;
        }

        if(currentPresenter != null && (currentPresenter instanceof X5DocReader)) {
            ((X5DocReader) currentPresenter).updatePaths(list);
        }

    }
}
