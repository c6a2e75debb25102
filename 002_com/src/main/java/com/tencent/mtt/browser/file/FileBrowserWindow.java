/*
 * Drives a stack of file pages inside a function window. It turns a saved-state Bundle into a list
 * of FilePageParam, builds a view and a FileController for each one, and pushes them onto the
 * PageStack with two toolbar styles per slot. It then reacts to page changes, back presses,
 * toolbar clicks, media broadcasts and scan callbacks. Most UI work goes through PageHandler on
 * the main looper, and some of its messages re-post themselves every 20 ms while the stack's host
 * is active. selectedFiles is the shared selection that controllers feed and that the return,
 * upload and share paths consume, while selectMode and selectTo, read from the Bundle, pick which
 * of those paths runs.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.FileTypeUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.file.weiyun.WeiyunFilePage;
import com.tencent.mtt.browser.file.weiyun.WeiyunFilePage2;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.browser.file.weiyun.WeiyunPage;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileBrowserWindow extends BoolState implements View.OnClickListener, WindowListener,
        PageStack.PageChangeListener, ConnectivityListener, FileCacheManager.ScanListener,
        FileChangeListener, FileManager.OperationListener {
    /**
     * Runs the window's deferred UI actions on the main looper, chosen by msg.what. Cases 2, 3 and
     * 4 re-post themselves every 20 ms while pageContainer.isHostActive() is true and act only
     * once it turns false, so stack changes and toolbar refreshes wait for the host to go idle.
     */
    private class PageHandler extends Handler {
        public PageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Posted by postBundleMessage. obj is a Bundle with msgTitle and msgContent,
                    // and arg1 is the message id that the dialog's button sends back to this
                    // handler, or 0 for no follow-up.
                    showDialogFromBundle((Bundle) msg.obj, ResourceHelper.getStringById(R.string.bd), msg.arg1);
                    break;
                }
                case 2: {
                    if (pageContainer.isHostActive()) {
                        this.sendMessageDelayed(this.obtainMessage(2), 20);
                        return;
                    }

                    // Once the host is idle, either closes the activity or unwinds to page 0;
                    // backToFirstPage decides which.
                    backToFirstPage();
                    break;
                }
                case 3: {
                    if (!queuedParams.isEmpty()) {
                        if (pageContainer.isHostActive()) {
                            this.sendMessageDelayed(this.obtainMessage(3), 20);
                            return;
                        }

                        // Copies and clears the queue under the same monitor that queuePage uses.
                        // Params queued while addPages runs land in the next round instead of
                        // being lost or added twice.
                        ArrayList<FilePageParam> params = null;
                        synchronized (queuedParams) {
                            params = (ArrayList<FilePageParam>) queuedParams.clone();
                            queuedParams.clear();
                        }

                        if (params != null) {
                            addPages(params);
                        }
                    }
                    break;
                }
                case 4: {
                    if (pageContainer.isHostActive()) {
                        this.sendMessageDelayed(this.obtainMessage(4), 20);
                        return;
                    }

                    // Drops any other pending refresh, so a burst of scheduleUpdate calls
                    // collapses into one refreshCurrentConfig once the host is idle.
                    this.removeMessages(4);
                    refreshCurrentConfig();
                    break;
                }
                case 5: {
                    // obj is the list posted by postFileList. Case 5 adds each file to the
                    // selection and case 6 removes it, and updateSelection refreshes the title
                    // after each file.
                    List<FSFileInfo> list = (List<FSFileInfo>) msg.obj;
                    Iterator<FSFileInfo> iter = list.iterator();
                    while (iter.hasNext()) {
                        updateSelection(iter.next(), true);
                    }

                    break;
                }
                case 6: {
                    List<FSFileInfo> list = (List<FSFileInfo>) msg.obj;
                    Iterator<FSFileInfo> iter = list.iterator();
                    while (iter.hasNext()) {
                        updateSelection(iter.next(), false);
                    }

                    break;
                }
                case 7: {
                    // Sent 300 ms after the first onWindowResume. Only a root page outside
                    // categories 2 and 4 registers for scan callbacks and starts a rescan, while
                    // the legacy folder cleanup runs in every case.
                    FilePageParam pageParam = getPageParam(0);
                    if (pageParam != null && (pageParam.category != 2 && pageParam.category != 4)) {
                        FileCacheManager.getInstance().addScanListener(FileBrowserWindow.this);
                        FileCacheManager.getInstance().rescanAndNotify();
                    }

                    BrowserFileHelper.cleanupLegacyDirs();

                    break;
                }
                case 8: {
                    // Reached when the storage-unmounted dialog is confirmed, because onBroadcast
                    // passes 8 as its id. In edit mode the selection is cleared and returned
                    // empty. Otherwise a local root unwinds to page 0, or reloads with sort mode 4
                    // when it is already on top, and any other root closes the activity.
                    if (isEditMode()) {
                        notifySelectedPaths(true);
                    } else {
                        View view = pageContainer.getPageView(0);
                        if (view != null && view instanceof FilePage) {
                            FilePage page = (FilePage) view;
                            FilePageParam pageParam = page.getPageParam();
                            if (pageParam != null && isLocalPage(pageParam)) {
                                if (isEnabled()) {
                                    pauseCurrentPage();
                                }

                                // getTopIndex above 0 means pages sit above the root.
                                if (pageContainer.getTopIndex() > 0) {
                                    popPagesTo(0, true);
                                } else {
                                    if (page.getController() != null) {
                                        page.getController().setSortMode((byte) 4);
                                    }
                                }

                            } else {
                                ((MttFunctionActivity) context).forceFinishActivity();
                            }
                        }
                    }

                    break;
                }
                case 9: {
                    // Sent by the alert from prepareFileList when the user goes on without the
                    // M3U8 files.
                    processPendingFiles();
                    break;
                }
                case 11: {
                    // Shows the spinner on the given StorageInfoView only while the window is
                    // active and some scan is running.
                    if (isActive && FileCacheManager.getInstance().isAnyScanning() && msg.obj instanceof StorageInfoView) {
                        ((StorageInfoView) msg.obj).showLoading();
                    }

                    break;
                }
                case 12: {
                    // Posted 20 ms after addPages with the last added param. The identity check
                    // skips it when another page has become current in the meantime.
                    FilePageParam param = (FilePageParam) msg.obj;
                    if (param == getCurrentParam()) {
                        checkFolder(param);

                        // While a scan runs on a page outside category 2, both toolbar styles of
                        // the top slot get the back area and a spinning info view.
                        if (param.category != 2 && isActive && FileCacheManager.getInstance().isAnyScanning()) {
                            WindowStyle info = pageContainer.getTopPage();
                            if (info != null && info.rightView instanceof StorageInfoView) {
                                info.showBack = true;
                                ((StorageInfoView) info.rightView).showLoading();
                            }

                            info = pageContainer.getTopPageInfo();
                            if (info != null && info.rightView instanceof StorageInfoView) {
                                info.showBack = true;
                                ((StorageInfoView) info.rightView).showLoading();
                            }
                        }

                        // trackPath pages tell the cache which folder to watch: categories 0 and 3
                        // pass a null path with false, and others pass param.path with true when
                        // it is not empty. Pages without trackPath call setAllDirty(false)
                        // instead.
                        if (param.trackPath) {
                            if (param.category == 0 || param.category == 3) {
                                FileCacheManager.getInstance().updatePath(null, false);
                            } else if (!TextUtils.isEmpty(param.path)) {
                                FileCacheManager.getInstance().updatePath(param.path, true);
                            }
                        } else {
                            FileCacheManager.getInstance().setAllDirty(false);
                        }
                    }

                    break;
                }
                case 13: {
                    // The config builders post this with pageType as arg1 and subType as arg2,
                    // both narrowed to byte here. The info view therefore gets its first state on
                    // a later loop pass, after the builder has returned the style.
                    updateItemState((StorageInfoView) msg.obj, (byte) msg.arg1, (byte) msg.arg2);
                    break;
                }
                case 14: {

                    // Result of transferFilesTo. obj true means every item moved, and the data
                    // then carries strDstPath for the saved notification.
                    boolean succ = (Boolean) msg.obj;
                    Bundle data = msg.getData();
                    if (succ) {
                        if (data != null) {
                            NotifyHelper.showFileSaved(data.getString("strDstPath"));
                        }
                    } else {
                        // On failure arg1 holds the number of items that failed, e.g. 2 of 5. It
                        // is shown in a one-button dialog whose button, view id 100, only
                        // dismisses it.
                        int nFailCount = msg.arg1;
                        DialogBuilder builder = new DialogBuilder();
                        builder.setButton1(ResourceHelper.getStringById(R.string.bd), ButtonType.GREEN);
                        final CommonDialog dialog = builder.build();
                        dialog.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case 100:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        dialog.addCenteredText(nFailCount + "个文件移动失败。", true);
                        dialog.show();
                    }

                    break;
                }
                case 15: {
                    // Sets the top title to a resource prefix plus the given path, only while the
                    // enabled state is on. updateCurrentConfig later puts the param title back.
                    if (isEnabled() && msg.obj != null) {
                        String path = (String) msg.obj;
                        WindowStyle style = pageContainer.getTopPage();
                        style.customTitle = ResourceHelper.getStringById(R.string.rf) + " " + path;
                        refreshCurrentConfig();
                    }

                    break;
                }
                case 16: {
                    // Sent 200 ms after the initial pages are added by the constructor or
                    // handlePages, so the top FilePage reloads its content after a short delay.
                    View view = pageContainer.getTopView();
                    if (view != null && view instanceof FilePage)
                        ((FilePage) view).onContentChanged();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Files currently picked. onFileAdded and onFileRemoved keep it free of duplicates, and onStop
     * clears it. notifySelectedPaths, prepareFileList, removeMissingFiles and the toolbar builders
     * read it.
     */
    private ArrayList<FSFileInfo> selectedFiles = null;
    /**
     * Subset of selectedFiles built by prepareFileList, holding non-directories that are not M3U8
     * and handed to processPendingFiles.
     */
    private ArrayList<FSFileInfo> pendingFiles = null;
    /**
     * refreshPageView dismisses confirmDialog when the controller can no longer go back, and
     * alertDialog when it leaves edit mode. messageDialog holds the single open message dialog so
     * that showDialog can replace it.
     */
    CommonDialog confirmDialog = null;
    CommonDialog alertDialog = null;
    CommonDialog messageDialog = null;
    public Context context = null;
    public Handler uiHandler = null;
    /**
     * Stack of page slots. Each slot holds a normal and an edit-mode WindowStyle from
     * createPageConfigs plus a content view.
     */
    PageStack pageContainer;
    /**
     * True until the first onWindowResume. It makes that resume schedule the initial scan, message
     * 7, and keeps addPages from animating the host during setup.
     */
    private boolean initialPending = true;
    private boolean hasSdcard;
    /**
     * True until addPageAt first runs. The first page then replaces the styles of the existing top
     * slot instead of inserting a new one.
     */
    private boolean firstLoad = true;
    /**
     * Set by onWindowShow and cleared by onWindowResume. While it is set, tryPopPage does nothing
     * and onBack consumes the key without changes.
     */
    private boolean transitioning = false;
    /**
     * Set when loadPendingPage queues an empty placeholder page, and cleared by closeCurrentPage.
     * While it is set, closing a page takes the closeCurrentPage path.
     */
    private boolean hasPendingPage = false;
    /**
     * Read from the Bundle. 0 means no edit mode, 1 and 3 count as move mode, 2 and 4 count as
     * copy mode.
     */
    private int selectMode = 0;
    /**
     * How a confirmed selection is used: 0 returns it to the caller, 1 uploads it and 2 shares it.
     * createParamBundle writes 2 for selectMode 0 and 0 for any other mode.
     */
    private int selectTo = 2;
    /**
     * Cleared when a category 2 page is added, when files change and by onPagePause, and set again
     * by onPageResume. Spinner refreshes and case 11 and 12 spinners are skipped while it is
     * false.
     */
    boolean isActive = true;

    /**
     * Params waiting for message 3. queuePage and the message handler touch it only under its own
     * monitor.
     */
    ArrayList<FilePageParam> queuedParams = null;

    /**
     * Caller id from the Bundle, or from the url's fromwhere parameter. Values 2 and 13 make the
     * constructor open the first param alone and put the rest into a FilePageContainer.
     */
    int fromWhere = -1;

    /**
     * Created once, when the first category 2 page is last in an addPages call. On logout it shows
     * a message whose confirm sends message 2. onSkinChanged removes it.
     */
    private WeiyunManager.AccountCallback weiyunListener = null;

    /**
     * Stack index of the page that opened a folder picker, or -1. transferFilesTo sets it, and
     * onPageClosed uses it once to turn that page's selection off.
     */
    private int startPageIndex = -1;

    /**
     * parseParams must run before the fromWhere check, because it fills fromWhere, selectMode and
     * selectTo. A null page list, or a list from which no page can be built, force-finishes the
     * activity before any listener is registered.
     */
    public FileBrowserWindow(Context context, PageStack container) {
        this.context = context;
        pageContainer = container;

        hasSdcard = FileUtils.hasSDcard();
        selectedFiles = new ArrayList<FSFileInfo>();
        uiHandler = new PageHandler(Looper.getMainLooper());
        queuedParams = new ArrayList<FilePageParam>();

        boolean addPage = true;
        pageContainer.setPageChangeListener(this);
        ArrayList<FilePageParam> pages = parseParams(pageContainer.getSavedState());

        if (pages != null) {
            if(fromWhere == 2 || fromWhere == 13){
            	addPage = handlePages(pages);
            }else {
            	addPage = addPages(pages);
            	if (addPage) {
            	    uiHandler.sendEmptyMessageDelayed(16, 200);
            	}
			}
            if(!addPage){
            	((MttFunctionActivity) this.context).forceFinishActivity();
            	return;
            }
            // Only roots outside categories 2 and 4 register for the media broadcasts that
            // onBroadcast handles.
            if (!pages.isEmpty()
                    && pages.get(0).category != 2 && pages.get(0).category != 4)
                BrowserEngine.getInstance().getBrowserLoader().addListener(this);

            StatManager3.getInstance().reportBehaviorOnce("AINF2");
        } else {
            ((MttFunctionActivity) this.context).forceFinishActivity();
        }
    }

    /**
     * Moves the items selected on the page that opened the category 7 folder picker into the
     * picked folder. Each item becomes a job on RoutineDaemon2 that writes into its own slot of
     * results. A last job, posted only when a current activity exists, counts the true slots and
     * posts message 14. An empty destination path or an empty selection leaves everything in place
     * apart from the pop.
     */
    private void transferFilesTo(FilePageParam param) {
        List<FSFileInfo> infos = null;
        final String strDstPath = param.path;
        Bundle bundle = param.extras;
        int page = 0;
        if (bundle != null) {
            page = bundle.getInt("startPageIndex");
            startPageIndex = page;
        }

        // Returns to the page the picker was opened from (startPageIndex extra, 0 without extras)
        // before reading that page's controller.
        popPagesTo(page, true);

        if (!TextUtils.isEmpty(strDstPath)) {
            View view = pageContainer.getPageView(page);
            if (view != null && view instanceof FilePage) {
                FilePage tree = (FilePage) view;
                FileController mgr = tree.getController();
                // Three controller types expose the selection through different getters. Any other
                // type leaves infos null and nothing is moved.
                if (mgr != null) {
                    if (mgr instanceof FileListPage2) {
                        infos = ((FileListPage2) mgr).getSelectedItems();
                    } else if (mgr instanceof FileListAdapter2) {
                        infos = ((FileListAdapter2) mgr).getSelectedItems();
                    } else if (mgr instanceof FilePageManager) {
                        infos = ((FilePageManager) mgr).getSelectedFiles();
                    }
                }
            }

            if (infos != null && infos.size() > 0) {
                final int nSrcCount = infos.size();
                final RoutineDaemon2 daemon = RoutineDaemon2.getInstance();
                // One slot per source item, indexed by dstIndex captured per iteration, so jobs
                // never write the same slot; e.g. three items use slots 0, 1 and 2.
                final boolean[] results = new boolean[nSrcCount];
                int index = 0;
                Iterator<FSFileInfo> iterator = infos.iterator();

                while (iterator.hasNext()) {
                    final FSFileInfo info = iterator.next();
                    final String strSrcPath = info.filePath;
                    final int dstIndex = index;

                    daemon.post(new Runnable() {
                        @Override
                        public void run() {
                            // A directory with a fileTree is moved file by file into the
                            // destination folder itself, not into a copy of the directory. res
                            // stays true only if every child moves, since each result is ANDed in.
                            // A null child list counts as success.
                            if (info.isDirectory) {
                                if (info.fileTree != null) {
                                    ArrayList<FSFileInfo> list = MovieInfoHelper.listTreeFiles(info);
                                    if (list != null) {
                                        boolean res = true;
                                        Iterator<FSFileInfo> iter = list.iterator();
                                        while (iter.hasNext()) {
                                            FSFileInfo child = iter.next();
                                            res = moveFile(child.filePath, strDstPath + File.separator + FileUtils.getFileName(child.fileName))
                                                    && res;
                                        }

                                        results[dstIndex] = res;
                                    } else {
                                        results[dstIndex] = true;
                                    }
                                } else {
                                    // A folder cannot be moved into its own path or below it: e.g.
                                    // /a/b into /a/b/c makes the destination start with the
                                    // source, and the item fails.
                                    if (strDstPath.startsWith(strSrcPath)) {
                                        results[dstIndex] = false;
                                    } else {
                                        // Tries a rename first. If that fails, the folder is
                                        // copied and the source is deleted only after a successful
                                        // copy, and an exception from the delete is ignored, so
                                        // the item still counts as moved.
                                        boolean moved = true;
                                        if (!FileUtils.renameTo(new File(strSrcPath), new File(strDstPath + File.separator
                                                + info.fileName))) {
                                            moved = FileUtils.copyFolder(strSrcPath, strDstPath + File.separator + info.fileName);
                                            if (moved) {
                                                try {
                                                    FileUtils.delete(new File(strSrcPath));
                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        results[dstIndex] = moved;
                                    }
                                }
                            } else {
                                // Plain files go through moveFile with the same rename, then
                                // copy-and-delete order.
                                results[dstIndex] = moveFile(strSrcPath, strDstPath + File.separator + info.fileName);
                            }
                        }
                    });

                    ++index;
                }

                // The loading dialog and the result job exist only when a current activity is
                // found. Without one the moves still run but no result message is posted.
                Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    final LoadingDialog loading_dialog = new LoadingDialog(activity);
                    loading_dialog.setMessage(ResourceHelper.getStringById(R.string.yq));
                    loading_dialog.startLoading();
                    loading_dialog.show();

                    // Dismisses the loading dialog and turns results into message 14: e.g. 5 items
                    // with 3 true slots post obj false and arg1 2, and 5 true slots post obj true
                    // with strDstPath in the data.
                    daemon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loading_dialog != null) {
                                loading_dialog.dismiss();
                            }

                            int nCount = 0;
                            for (boolean res : results) {
                                if (res) {
                                    ++nCount;
                                }
                            }

                            Message msg = uiHandler.obtainMessage(14);
                            Bundle data = new Bundle();
                            if (nCount == nSrcCount) {
                                msg.obj = true;
                                data.putString("strDstPath", strDstPath);
                            } else {
                                msg.obj = false;
                                msg.arg1 = nSrcCount - nCount;
                            }

                            msg.setData(data);
                            msg.sendToTarget();
                        }
                    });
                }
            }
        }
    }

    public boolean isCopyMode() {
        return selectMode == 2 || selectMode == 4;
    }

    public boolean isMoveMode() {
        return selectMode == 1 || selectMode == 3;
    }

    public final ArrayList<FSFileInfo> getSelectedFiles() {
        return this.selectedFiles;
    }

    /**
     * Closes the whole activity when there is no root param, or when the root is a category 2 page
     * of pageType 0. Otherwise it unwinds the stack to the root with animation.
     */
    public void backToFirstPage() {
        FilePageParam param = getPageParam(0);
        if (param == null || (param.category == 2 && param.pageType == 0)) {
            FunctionWindowManager.getInstance().finishTopActivity();
        } else {
            popPagesTo(0, true);
        }
    }

    /**
     * Defers backToFirstPage through message 2, which waits for the host to go idle.
     */
    public void postCheckFirstPage() {
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), 20);
    }

    /**
     * Queues one empty placeholder page. Later calls do nothing until closeCurrentPage clears
     * hasPendingPage.
     */
    public void loadPendingPage() {
        if (!hasPendingPage) {
            hasPendingPage = true;
            queuePage(FilePageParamFactory.createEmptyPageParam());
        }
    }

    /**
     * Returns the stack's top index, not its size. refreshPreviousPage subtracts one from it to
     * reach the page just below the top.
     */
    public int getPageCount() {
        return this.pageContainer != null ? this.pageContainer.getTopIndex() : 0;
    }

    /**
     * Reloads the page below the top with sort mode 4, but only when its controller is a
     * BaseFileListAdapter.
     */
    public void refreshPreviousPage() {
        int index = this.getPageCount() - 1;
        if (index >= 0) {
            View view = this.pageContainer.getPageView(index);
            if (view instanceof FilePageView && ((FilePageView) view).getController() instanceof BaseFileListAdapter) {
                ((BaseFileListAdapter) ((FilePageView) view).getController()).setSortMode((byte) 4);
            }
        }
    }

    /**
     * Builds the normal, non-edit toolbar style for a page. Each branch sets title, buttons and
     * listeners and picks a pageType for the right-side StorageInfoView. That value goes out as
     * arg1 of message 13 and also sets showBack, which is false only for 0. Categories 2, 7 and 4
     * are checked before pageType and subType: e.g. category 1 with pageType 2 gets showMore and
     * type 0, while category 0 with pageType 0 keeps the default type 2.
     */
    public WindowStyle createPageConfig(FilePageParam param) {
        WindowStyle config = new WindowStyle();
        int pageType = 2;
        config.customTitle = param.title;
        config.titleAlpha = 104;
        if (param.category == 2) {
            if (param.pageType == 0) {
                config.showBack = true;
                config.showDivider = true;
                config.moreAlpha = 105;
                config.titleIconAlpha = 100;
                config.rightText = ResourceHelper.getStringById(R.string.x8);
                config.titleClickListener = this;
                pageType = 1;
            } else {
                pageType = 0;
            }
        } else if (param.category == 7) {
            config.customTitle = ResourceHelper.getStringById(R.string.x0);
            config.titleAlpha = 105;
            config.leftIconAlpha = 100;
            config.title = ResourceHelper.getStringById(R.string.be);
            config.leftClickListener = this;
            config.showMore = true;

            Bundle bundle = param.extras;
            // The action button appears only when extras exist and isSelectSdcard is false. Null
            // extras leave it hidden.
            if (bundle != null && bundle.getBoolean("isSelectSdcard") == false) {
                config.showRight = true;
                config.subtitle = ResourceHelper.getStringById(R.string.bd);
                config.rightIconAlpha = 101;
                config.rightClickListener = this;
                config.leftAlpha = 105;
            }
            pageType = 0;
        } else if (param.category == 4) {
            // Archive paths may carry an inner entry after ':'. Only the text before the first ':'
            // past index 0 is used for the extension, e.g. 'x.zip:doc/a.txt' uses the extension of
            // 'x.zip'.
            int nIndex = param.path.indexOf(":");
            String path = param.path;
            String ext = nIndex > 0 ? (path.substring(0, nIndex)) : path;
            ext = FileUtils.getFileExt(ext);
            // The title button is offered only when FileOpenHelper reports the archive type can be
            // opened.
            if (FileOpenHelper.canOpenFileType(ext, context)) {
                config.showDivider = true;
                config.moreAlpha = 105;
                config.titleIconAlpha = 100;
                config.rightText = ResourceHelper.getStringById(R.string.ajc);
                config.titleClickListener = this;
            }

            config.showBottom = true;
            config.rightAlpha = 105;
            config.moreIconAlpha = 100;
            config.leftText = ResourceHelper.getStringById(R.string.x9);
            config.moreClickListener = this;
            config.showRight = true;
            config.subtitle = ResourceHelper.getStringById(R.string.aki);
            config.rightIconAlpha = 101;
            config.rightClickListener = this;
            config.leftAlpha = 105;

            pageType = 1;
        } else if ((param.category == 1 || param.category == 5) && param.pageType == 2) {
            config.showMore = true;
            pageType = 0;
        } else if (param.pageType == 0) {
            config.showMore = false;
        } else if (param.subType == 7) {
            // For subType 7 the divider follows whether the current controller is busy at the
            // moment the style is built.
            FileController mgr = getCurrentController();
            config.showDivider = mgr != null && mgr.isBusy();
            config.moreAlpha = 105;
            config.titleIconAlpha = 100;
            config.rightText = ResourceHelper.getStringById(R.string.bq);
            config.titleClickListener = this;
            pageType = 1;
        } else if (param.subType != 0) {
            pageType = 3;
        } else {
            pageType = 0;
        }

        // The info view is created here, and message 13 sets its state later on the UI thread from
        // pageType and subType.
        StorageInfoView infoView = new StorageInfoView(context);
        uiHandler.obtainMessage(13, pageType, param.subType, infoView).sendToTarget();

        config.showBack = (pageType != 0);
        config.rightView = infoView;

        return config;
    }

    public void resumeCurrentPage() {
        FilePage page = getCurrentPage();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    public void onWindowEvent(int event, int destState) {

    }

    /**
     * Request 115 returns the indices of pictures the user deselected. They are sorted and removed
     * from the highest down, so earlier removals do not shift later indices: e.g. [3, 1] sorts to
     * [1, 3] and removes index 3, then index 1.
     */
    @Override
    public void onWindowResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 115 && data != null) {
            int colorsI[] = data.getExtras().getIntArray("UN_SELECT_PIC");
            if (colorsI != null && colorsI.length > 0) {
                Arrays.sort(colorsI);
                for (int i = colorsI.length - 1; i >= 0; --i) {
                    int index = colorsI[i];
                    selectedFiles.remove(index);
                }
            }

            // ACTION 0 resets the current controller to sort mode 0, and ACTION 1 returns the
            // remaining selection to the caller.
            int action = data.getExtras().getInt("ACTION");
            if (action == 0) {
                FileController mgr = getCurrentController();
                if (mgr != null) {
                    mgr.setSortMode((byte) 0);
                }
            } else if (action == 1) {
                notifySelectedPaths(false);
            }
        } else if (requestCode == 123) {
            FileController mgr = getCurrentController();
            if (mgr != null) {
                mgr.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * When fromIndex is less than from, the change counts as opening a page and goes to
     * switchPage. Otherwise it counts as closing and goes to onPageClosed. Either page is null
     * when its layout holds no FilePage.
     */
    @Override
    public void onPageChanged(int fromIndex, WindowLayout fromPageLayout, int from, WindowLayout to) {
        FilePage fromPage = null;
        FilePage toPage = null;

        if (fromPageLayout.getContentView() instanceof FilePage) {
            fromPage = (FilePage) fromPageLayout.getContentView();
        }

        if (to.getContentView() instanceof FilePage) {
            toPage = (FilePage) to.getContentView();
        }

        if (fromIndex < from) {
            switchPage(fromPage, toPage);
        } else {
            onPageClosed(fromPage, toPage);
        }

    }

    /**
     * Only media unmounted and mounted intents are handled, each recorded as its own stat action
     * first. Other intents return before touching the page.
     */
    @Override
    public void onBroadcast(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            StatCollector.getInstance().recordAction(457);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            StatCollector.getInstance().recordAction(458);
        } else {
            return;
        }

        FilePage page = getCurrentPage();
        if (page != null &&
                page.getPageParam() != null &&
                page.getPageParam().category != 2) {
            // On pages outside category 2, an unmount while hasSdcard is true clears the flag and
            // shows a message whose confirm sends message 8. The flag keeps repeated unmount
            // intents from stacking dialogs. A mount sets the flag and reloads with sort mode 4.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) && hasSdcard) {
                hasSdcard = false;
                Bundle b = new Bundle();
                b.putString("msgContent", ResourceHelper.getStringById(R.string.xp));
                postBundleMessage(b, 8);
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                hasSdcard = true;
                if (page.getController() != null) {
                    page.getController().setSortMode((byte) 4);
                }
            }
        }
    }

    /**
     * Shows the bundle's title and content with no follow-up message (id 0).
     */
    @Override
    public void onResult(Bundle bundle) {
        postBundleMessage(bundle, 0);
    }

    /**
     * arg1 carries msgId through to showDialog as the id its button sends back.
     */
    public void postBundleMessage(Bundle bundle, int msgId) {
        uiHandler.sendMessage(uiHandler.obtainMessage(1, msgId, 0, bundle));
    }

    public void showDialogFromBundle(Bundle bundle, String strButton, int nMsgId) {
        String title = bundle.getString("msgTitle");
        String msg = bundle.getString("msgContent");

        showDialog(msg, title, strButton, nMsgId);
    }

    /**
     * Adds the file only once, as compared by equals. In move mode a single pick ends the
     * selection at once through notifySelectedPaths.
     */
    @Override
    public void onFileAdded(FSFileInfo info) {
        if (!selectedFiles.contains(info)) {
            selectedFiles.add(info);
        }

        if (isMoveMode()) {
            notifySelectedPaths(false);
        }
    }

    /**
     * A null info skips the selection change but still refreshes the title and toolbar.
     */
    public void updateSelection(FSFileInfo info, boolean isSelect) {
        if (info != null) {
            if (isSelect) {
                onFileAdded(info);
            } else {
                onFileRemoved(info);
            }
        }

        updateCurrentConfig();
    }

    /**
     * Syncs the spinner with the scan state. It shows the spinner when a scan runs and the window
     * is active, hides it when no scan runs, then reapplies the view's current state for the
     * page's subType.
     */
    public void updateSelectionPage(FilePageParam param, WindowStyle style) {
        if (style.rightView instanceof StorageInfoView) {
            StorageInfoView infoView = (StorageInfoView) style.rightView;
            boolean scanning = FileCacheManager.getInstance().isAnyScanning();
            if (!infoView.loading && scanning && isActive) {
                infoView.showLoading();
            } else if (infoView.loading && !scanning) {
                infoView.hideLoading();
            }

            updateItemState(infoView, infoView.state, param.subType);
        }
    }

    /**
     * Looks up the destination slot by its pageIndex and tells the destination page to reload its
     * content.
     */
    public void switchPage(FilePage srcPage, FilePage dstPage) {
        if (dstPage != null) {
            pageContainer.getPageView(dstPage.getPageParam().pageIndex);
            dstPage.onContentChanged();
        }
    }

    /**
     * State 3 shows sizes for the page subType, and state 4 enables the selection button only when
     * at least one file is selected. Any other state goes to showState unchanged.
     */
    public void updateItemState(StorageInfoView titleView, byte state, byte type) {
        switch (state) {
            case 3:
                titleView.showSizeForType(type);
                break;
            case 4:
                titleView.setSelectionEnabled(selectedFiles.size() > 0);
                break;
            default:
                titleView.showState(state);
                break;
        }
    }

    public void showMessageText(String text) {
        Bundle b = new Bundle();
        b.putString("msgContent", text);
        postBundleMessage(b, 0);
    }

    public void showAlert(String tip, String ok_text, int nMsgId) {
        showDialog(tip, null, ok_text, nMsgId);
    }

    /**
     * Keeps at most one message dialog: an open one is dismissed first, and the dismiss listener
     * clears the field.
     */
    public void showDialog(String tip, String title, String ok_text, final int nMsgId) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(tip);
        builder.setTitle(title);
        builder.setButton1(ok_text, ButtonType.GREEN);

        // With a nonzero nMsgId the green button (view id 100) sends that id to uiHandler as an
        // empty message, e.g. 8 runs the case 8 handling. With 0 no click listener is attached.
        if (nMsgId != 0) {
            builder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int nViewID = v.getId();
                    switch (nViewID) {
                        case 100: {
                            uiHandler.sendEmptyMessage(nMsgId);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        // The dismiss listener is set after build, so the field is cleared however the dialog
        // closes.
        messageDialog = builder.build();
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                messageDialog = null;
            }
        });

        messageDialog.show();
    }

    /**
     * Without a network only a toast is shown. Otherwise the paths are passed to the upload call
     * in list order.
     */
    public void uploadToWeiyun(List<FSFileInfo> files) {
        if (!Apn.isNetworkAvailable()) {
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.bn), Toast.LENGTH_SHORT);
        } else {
            String[] filePaths = new String[files.size()];
            for (int i = 0; i < files.size(); i++)
                filePaths[i] = files.get(i).filePath;
            WeiyunManager.getInstance().uploadFiles(filePaths);
        }
    }

    /**
     * Selection changes from controllers are posted instead of applied at once: what 5 selects and
     * 6 deselects.
     */
    public void postFileList(List<FSFileInfo> files, boolean selected) {
        uiHandler.sendMessage(uiHandler.obtainMessage(selected ? 5 : 6, files));
    }

    /**
     * Shows or hides the spinner on both styles of the top slot, sets each style's showBack to
     * whether its view is not idle, and writes both back with replaceTopPage. The enabled state
     * swaps which style is read as the page and which as the info. A refresh, which shows the
     * spinner, is skipped while isActive is false, while hiding always runs.
     */
    public void updateButtons(boolean refresh) {
        if (!isActive && refresh) {
            return;
        }

        WindowStyle page;
        WindowStyle info;

        if (isEnabled()) {
            page = pageContainer.getTopPage();
            info = pageContainer.getTopPageInfo();
        } else {
            info = pageContainer.getTopPage();
            page = pageContainer.getTopPageInfo();
        }

        if (page != null && info != null && page.rightView instanceof StorageInfoView && info.rightView instanceof StorageInfoView) {
            StorageInfoView infoView1 = (StorageInfoView) page.rightView;
            StorageInfoView infoView2 = (StorageInfoView) info.rightView;
            if (refresh) {
                infoView1.showLoading();
                infoView2.showLoading();
            } else {
                infoView1.hideLoading();
                infoView2.hideLoading();
            }

            page.showBack = !infoView1.isIdle();
            info.showBack = !infoView2.isIdle();

            pageContainer.replaceTopPage(info, page);
        }
    }

    /**
     * refresh true applies mode to the current controller. refresh false ignores mode and reloads
     * the current page instead.
     */
    public void setItemMode(boolean refresh, byte mode) {
        if (refresh) {
            FileController mgr = getCurrentController();
            if (mgr != null) {
                mgr.setSortMode(mode);
            }
        } else {
            FilePage page = getCurrentPage();
            if (page != null) {
                page.onReload();
            }
        }
    }

    /**
     * Back is consumed while the host is active. Outside the enabled state, in edit mode or on a
     * category 7 picker, a FilePageContainer gets the first chance for keyCode 1, then onBack.
     * Otherwise back only pauses the current page and is consumed.
     */
    @Override
    public boolean onBackPressed(int keyCode) {
        boolean ret = false;
        if (pageContainer.isHostActive()) {
            ret = true;
        } else {
            FilePageParam current = getCurrentParam();
            if (!isEnabled() || isEditMode() || current.category == 7) {
                FilePage page = getCurrentPage();
                if (keyCode == 1 && page != null && page instanceof FilePageContainer) {
                    ret = ((FilePageContainer) page).handleBack();
                }

                if (!ret) {
                    ret = onBack();
                }
            } else {
                pauseCurrentPage();
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Removes every page above index and returns false when index is already the top or beyond it.
     * With animation the target page is uncovered first and the topmost page is kept for
     * exitWindow to slide out.
     */
    public boolean popPagesTo(int index, boolean animated) {
        boolean ret = false;
        if (index < pageContainer.getPageCount() - 1) {
            ret = true;
            if (animated) {
                View view = pageContainer.getPageView(index);
                if (view instanceof FilePage) {
                    ((FilePage) view).onPageState(false, 1);
                }
            }

            // e.g. 5 pages and index 1: animated removes pages 3 and 2 and then destroys page 4
            // before exitWindow; not animated removes pages 4, 3 and 2.
            for (int i = pageContainer.getPageCount() - (animated ? 2 : 1); i > index; --i) {
                View view = pageContainer.getPageView(i);
                if (view instanceof FilePage) {
                    ((FilePage) view).onDestroy();
                }

                pageContainer.removePage(i);
            }

            if (animated) {
                View curView = pageContainer.getTopView();
                if (curView instanceof FilePage) {
                    ((FilePage) curView).onDestroy();
                }

                pageContainer.exitWindow();
            }
        }

        return ret;
    }

    public boolean isTopPage(FilePage page) {
        View view = pageContainer.getTopView();

        return view instanceof FilePage && (FilePage) view == page;
    }

    /**
     * Opens an archive entry page through the same parse path as a saved state, with selectMode 0
     * and fromWhere 3. parseParams also overwrites selectMode, selectTo and fromWhere on this
     * window.
     */
    public boolean openFileByPath(String filePath, String entryPath) {
        FilePageParam param = FilePageParamFactory.createArchiveEntryPageParam(filePath, entryPath);
        ArrayList<FilePageParam> params = new ArrayList<FilePageParam>();
        params.add(param);
        ArrayList<FilePageParam> pages = parseParams(createParamBundle(params, false, 0, 3));

        return addPages(pages);
    }

    /**
     * Appends params as pages in order and returns false only for an empty list. The current page
     * is told it is being covered, then each param gets a view and a slot. When a category 2 param
     * needs a login, uploadFromIndex takes the rest of the list and this returns true at once,
     * skipping the follow-up steps.
     */
    public boolean addPages(ArrayList<FilePageParam> params) {
        if (!params.isEmpty()) {
            FilePage current = getCurrentPage();
            if (current != null) {
                current.onPageState(true, 1);
            }

            int size = params.size();
            for (int i = 0; i < size; ++i) {
                if (uploadFromIndex(params, i)) {
                    return true;
                }

                FilePageParam param = params.get(i);
                FilePage page = (FilePage) addPageView(param);

                // last page
                boolean isLast = (i == size - 1);
                // Every added page but the last is marked covered; e.g. three params leave only
                // the third uncovered.
                page.onPageState(!isLast, 1);

                // The host animates only for the last page, only after the first resume, and only
                // when that param asks for it.
                pageContainer.setHostEnabledAt((!initialPending && isLast && param.animate), 0);
            }

            if (isEditMode()) {
                resumeCurrentPage();
            }

            // Only the last param drives the folder check of message 12 and the category 2
            // handling: the window goes inactive and the logout callback is registered once.
            FilePageParam last = params.get(size - 1);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(12, last), 20);
            if (last.category == 2) {
                isActive = false;
                if (weiyunListener == null) {
                    weiyunListener = new WeiyunManager.AccountCallback() {
                        @Override
                        public void onLogout() {
                            Bundle b = new Bundle();
                            b.putString("msgContent", ResourceHelper.getStringById(R.string.xq));
                            postBundleMessage(b, 2);
                        }
                    };
                    WeiyunManager.getInstance().addAccountCallback(weiyunListener);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * For a category 2 param that needs a login, copies the params from index on, uncovers the
     * current page and starts the login. After a login the tail is added through addPages, and a
     * failed login returns to the first page. Returns true when it took over the list and false
     * otherwise.
     */
    public boolean uploadFromIndex(ArrayList<FilePageParam> params, int index) {
        FilePageParam p = params.get(index);
        if (p.category == 2) {
            WeiyunManager.getInstance().ensureInitialized();
            if (WeiyunManager.getInstance().needsLogin()) {
                final ArrayList<FilePageParam> pending = new ArrayList<FilePageParam>();
                for (int i = index; i < params.size(); ++i) {
                    pending.add(params.get(i));
                }

                // The tail's last page is set not to animate, so the deferred addPages adds it
                // without a host animation.
                pending.get(pending.size() - 1).animate = false;

                FilePage current = getCurrentPage();
                if (current != null) {
                    current.onPageState(false, 1);
                }

                WeiyunManager.getInstance().login(new WeiyunManager.AccountCallback() {
                    @Override
                    public void onLogin() {
                        addPages(pending);
                    }

                    @Override
                    public void onFailed() {
                        postCheckFirstPage();
                    }
                }, false);

                return true;
            }
        }

        return false;
    }

    /**
     * Returns false and does nothing while a window transition runs, and true otherwise. With
     * checkExists it also prunes selected files that no longer exist (only when enabled) and
     * reloads the current page with sort mode 4.
     */
    boolean tryPopPage(boolean checkExists, boolean refresh) {
        if (transitioning) {
            return false;
        }

        if (checkExists && isEnabled()) {
            removeMissingFiles();
        }

        if (checkExists) {
            FilePageParam current = getCurrentParam();
            // By operator precedence this reads (refresh and not category 2) or local root: e.g. a
            // category 2 page reloads only if it is a local root, which it never is, while a local
            // root reloads even without refresh.
            if (current != null && (refresh && current.category != 2 || isLocalPage(current))) {
                setItemMode(true, (byte) 4);
            }
        }

        return true;
    }

    /**
     * Edit-mode style for move mode. Local roots get a different title alpha, and the right button
     * uses this window as listener. The info view starts with type 0 and showBack is false.
     */
    public WindowStyle createMovePageConfig(FilePageParam param) {
        WindowStyle config = new WindowStyle();
        config.customTitle = param.title;

        if (isLocalPage(param)) {
            config.titleAlpha = 107;
        } else {
            config.titleAlpha = 104;
        }

        config.leftAlpha = 105;
        config.rightIconAlpha = 100;
        config.subtitle = ResourceHelper.getStringById(R.string.be);
        config.rightClickListener = this;

        StorageInfoView rightView = new StorageInfoView(context);
        uiHandler.obtainMessage(13, 0, param.subType, rightView).sendToTarget();

        config.showBack = false;
        config.rightView = rightView;

        return config;
    }

    /**
     * Single-param shortcut with mode 0 and fromWhere -1.
     */
    public static Bundle createParamBundle(FilePageParam param, boolean recreate) {
        ArrayList<FilePageParam> params = new ArrayList<FilePageParam>();
        params.add(param);

        return createParamBundle(params, recreate, 0, -1);
    }

    public static Bundle createParamBundle(ArrayList<FilePageParam> paramList, boolean recreate, int nMode) {
        return createParamBundle(paramList, recreate, nMode, -1);
    }

    /**
     * Keys match what parseParams reads. selectTo is 2 for mode 0 and 0 for any other mode, so an
     * edit-mode caller gets the selection returned by default.
     */
    public static Bundle createParamBundle(ArrayList<FilePageParam> paramList, boolean recreate, int nMode, int fromWhere) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("pageParams", paramList);
        b.putBoolean("createPrevPages", recreate);
        b.putInt("selectMode", nMode);
        b.putInt("filefromwhere", fromWhere);
        b.putInt("selectTo", nMode == 0 ? 2 : 0);

        return b;
    }

    /**
     * Reads the page list and mode fields from b and stores selectMode, selectTo and fromWhere on
     * this window as a side effect. A null b still reaches buildPageStack with a null list and no
     * history.
     */
    public ArrayList<FilePageParam> parseParams(Bundle b) {
        ArrayList<FilePageParam> pages = null;
        boolean bCreateHistory = false;

        if (b != null) {
            pages = b.getParcelableArrayList("pageParams");
            bCreateHistory = b.getBoolean("createPrevPages");
            selectMode = b.getInt("selectMode", 0);
            selectTo = b.getInt("selectTo", 2);
            fromWhere = b.getInt("filefromwhere", -1);

            // A 'url' entry can override fromWhere and add a page. Unparsable numbers fall back to
            // -1 for fromwhere and 0 for page.
            String url = b.getString("url");
            if (url != null) {
                HashMap<String, String> paramMap = UrlUtils.getUrlParam(url);
                if (paramMap != null) {
                    String str = paramMap.get("fromwhere");
                    if (str != null) {
                        fromWhere = StringUtils.parseInt(str, -1);
                    }

                    str = paramMap.get("page");
                    if (str != null) {
                        int page = StringUtils.parseInt(str, 0);
                        FilePageParam param = null;
                        // page=1 appends a doc page param, creating the list if needed. page=2
                        // opens function window 123 with a fixed file path and adds no page. Other
                        // values add nothing.
                        switch (page) {
                            case 1: {
                                param = FilePageParamFactory.createDocPageParam();
                                break;
                            }
                            case 2: {
                                Bundle in = new Bundle();
                                in.putString("filePath", "/storage/sdcard0/baidu/ime/noti/msgTime.txt");
                                FunctionWindowManager.getInstance().openFunctionWindow(123, in);
                                break;
                            }
                            default:
                                break;
                        }

                        if (param != null) {
                            if (pages == null) {
                                pages = new ArrayList<FilePageParam>();
                            }
                            pages.add(param);
                        }
                    }
                }
            }
        }

        // The collected params go to buildPageStack together with createPrevPages.
        return FilePageParamFactory.buildPageStack(pages, bCreateHistory);
    }

    public void pauseCurrentPage() {
        FilePage page = getCurrentPage();
        if (page != null) {
            page.onPause();
        }
    }

    /**
     * Forwards the window state to the current page's scroll handler.
     */
    @Override
    public void onWindowStateChanged(int state) {
        FilePage page = getCurrentPage();

        if (page != null) {
            page.onPageScrolled(state);
        }
    }

    @Override
    public void onFileRemoved(FSFileInfo info) {
        selectedFiles.remove(info);
    }

    /**
     * Runs when a page leaves the top and destroys it. With a placeholder pending, the rest is
     * skipped and closeCurrentPage(false) heads back to the first page. The exposed page is then
     * uncovered, its toolbar refreshed and its folder tracked the same way message 12 does.
     */
    public void onPageClosed(FilePage from, FilePage to) {
        StatCollector.getInstance().recordAction(432);

        if (from != null) {
            from.getPageParam();
            from.onDestroy();

            if (hasPendingPage) {
                closeCurrentPage(false);
                return;
            }
        }

        if (to != null) {
            to.onPageState(false, 1);

            // When the exposed page is the one that opened a folder picker, its selection is
            // switched off. 20 ms later it is paused and startPageIndex goes back to -1, so this
            // runs once per picker.
            if (startPageIndex >= 0) {
                View view = pageContainer.getPageView(startPageIndex);
                if (view != null && view instanceof FilePage && to == view) {
                    FileController mgr = ((FilePage) view).getController();
                    if (mgr != null) {
                        mgr.setSelectable(false);
                    }

                    final FilePage oldPage = to;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            oldPage.onPause();
                            startPageIndex = -1;
                        }
                    }, 20);
                }
            }

            FilePageParam param = to.getPageParam();
            FileController mgr = to.getController();
            if (mgr != null) {
                // Category 2 pages keep their sort mode unless they hold a selection. In copy
                // mode, selected files that vanished are pruned.
                if (param.category != 2 || mgr.hasSelection()) {
                    mgr.setSortMode((byte) 0);
                }

                if (isCopyMode()) {
                    removeMissingFiles();
                }
            }

            refreshCurrentConfig();

            if (param.trackPath) {
                if (param.category == 0 || param.category == 3) {
                    FileCacheManager.getInstance().updatePath(null, false);
                } else if (!TextUtils.isEmpty(param.path)) {
                    FileCacheManager.getInstance().updatePath(param.path, true);
                }
            } else {
                FileCacheManager.getInstance().setAllDirty(false);
            }

            pageContainer.getPageView(param.pageIndex);
        }
    }

    /**
     * Deactivates the window first. Then, unless a transition runs, it hides both spinners and
     * schedules a toolbar refresh. added decides whether missing selections are pruned and the
     * page reloaded.
     */
    @Override
    public void onFilesChanged(boolean added) {
        isActive = false;
        if (tryPopPage(added, true)) {
            updateButtons(false);

            scheduleUpdate();
        }
    }

    /**
     * Tries a rename and falls back to copy then delete. The result reflects only the rename or
     * the copy, so an exception from the delete is swallowed and the file still counts as moved.
     */
    boolean moveFile(String source, String dest) {
        boolean res = FileUtils.renameTo(new File(source), new File(dest));
        if (!res) {
            res = FileUtils.copyFile(source, dest);
            if (res) {
                try {
                    FileUtils.delete(new File(source));
                } catch (Exception e) {

                }
            }
        }

        return res;
    }

    /**
     * Used for fromWhere 2 and 13. It opens only the first param as a page, and if that page is a
     * FilePageContainer the other params go into it without animation and a content reload follows
     * 200 ms later. Returns false otherwise, which makes the constructor finish the activity.
     */
    public boolean handlePages(ArrayList<FilePageParam> pages) {
        boolean ret = false;
        if (pages != null && pages.size() > 0 && openPage(pages.get(0))) {
            FilePage page = getCurrentPage();
            if (page != null && page instanceof FilePageContainer) {
                // subList is a view of the list from index 1 on, so a single param leaves it
                // empty.
                List<FilePageParam> paramList = pages.subList(1, pages.size());
                ((FilePageContainer) page).addPages(paramList, false);

                uiHandler.sendEmptyMessageDelayed(16, 200);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Edit-mode style for select mode; archive pages (category 4) get null. The info view's
     * pageType starts at 4: category 2 gives 0, categories 1 and 6 keep 4, categories 0 and 3 give
     * 1 only for subType 7 or 2, and any other category gives 1.
     */
    public WindowStyle createSelectConfig(FilePageParam param) {
        WindowStyle config = null;
        if (param.category == 4) {
            return config;
        }

        config = new WindowStyle();
        int pageType = 4;
        if (param.pageType == 0) {
            config.titleAlpha = 107;
        } else {
            config.titleAlpha = 105;
            config.title = ResourceHelper.getStringById(R.string.a1h);
            config.leftIconAlpha = 100;
            config.leftClickListener = this;
        }

        config.leftAlpha = 105;
        config.subtitle = ResourceHelper.getStringById(R.string.bk);
        config.rightIconAlpha = 101;
        config.rightClickListener = this;
        config.customTitle = param.title;
        config.showBack = true;
        config.moreAlpha = 105;
        config.rightText = ResourceHelper.getStringById(R.string.bo);
        config.titleIconAlpha = 102;
        config.showDivider = false;
        config.titleClickListener = this;

        // The bottom action area is set up only outside category 2 and subType 7. Otherwise only
        // the right alpha changes.
        if (param.category != 2 && param.subType != 7) {
            config.rightAlpha = 105;
            config.leftText = ResourceHelper.getStringById(R.string.x9);
            config.moreIconAlpha = 100;
            config.showBottom = false;
            config.moreClickListener = this;
        } else {
            config.rightAlpha = 107;
        }

        // For type 1 no info view and no back listener are attached, so rightView stays unset.
        if (param.category == 2) {
            pageType = 0;
        } else if (param.category == 1) {
            // keeps the default type
        } else if (param.category == 0 || param.category == 3) {
            if (param.subType == 7 || param.subType == 2) {
                pageType = 1;
            }
        } else if (param.category != 6) {
            pageType = 1;
        }

        if (pageType != 1) {
            StorageInfoView rightView = new StorageInfoView(context);
            rightView.setId(5);

            uiHandler.obtainMessage(13, pageType, param.subType, rightView).sendToTarget();

            config.rightView = rightView;
            config.backClickListener = this;
        }

        return config;
    }

    /**
     * Edit-mode style used in copy mode. Divider and bottom bar follow whether anything is
     * selected, and selectMode 2 adds a right action with its own text. Because createPageConfigs
     * picks this builder only in copy mode, that path always gives the info view type 1 and no
     * back listener.
     */
    public WindowStyle createFolderConfig(FilePageParam param) {
        WindowStyle style = new WindowStyle();
        style.customTitle = param.title;
        style.titleAlpha = isLocalPage(param) ? (byte) 107 : (byte) 104;
        style.leftAlpha = 105;
        style.rightIconAlpha = 100;
        style.subtitle = ResourceHelper.getStringById(R.string.be);
        style.rightClickListener = this;

        boolean hasSelection = selectedFiles.size() > 0;
        style.showBack = true;
        style.moreAlpha = 105;
        style.titleIconAlpha = 101;
        style.rightText = ResourceHelper.getStringById(R.string.bc);
        style.showDivider = hasSelection;
        style.titleClickListener = this;

        if (selectMode == 2) {
            style.showRight = true;
            style.rightAlpha = 105;
            style.moreIconAlpha = 100;
            style.leftText = ResourceHelper.getStringById(R.string.bu);
            style.showBottom = hasSelection;
            style.moreClickListener = this;
        }

        StorageInfoView rightView = new StorageInfoView(context);

        // Type 4 unless selectTo is 1 or copy mode is on, and either one switches it to 1.
        int pageType = 4;
        if (selectTo == 1) {
            pageType = 1;
        }

        if (isCopyMode()) {
            pageType = 1;
        }

        uiHandler.obtainMessage(13, pageType, param.subType, rightView).sendToTarget();

        style.rightView = rightView;

        if (pageType != 1) {
            style.backClickListener = this;
        }

        return style;
    }

    /**
     * Builds a FilePageView only for pageType 2 or 4. Categories 0 and 1 need one of those types
     * for a controller, 5 uses StoragePathAdapter, 6 needs subType 3, and 7 chooses by
     * isSelectSdcard. The controller is started, attached and then the initial view is built.
     */
    public SkinLinearLayout createBarView(FilePageParam param) {
        FileController mgr = null;
        FilePage view = null;
        switch (param.pageType) {
            case 2:
            case 4:
                view = new FilePageView(context, param, false);
                break;

            default:
                break;
        }

        switch (param.category) {
            case 0:
            case 1: {
                switch (param.pageType) {
                    case 2:
                    case 4:
                        mgr = new FileListPage2(this, param, view.getEditableContainer(), false);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 5: {
                mgr = new StoragePathAdapter(this, param, view.getEditableContainer());
                break;
            }
            case 6: {
                if (param.subType == 3) {
                    mgr = new FileListPage3(this, param, view.getEditableContainer());
                }
                break;
            }
            case 7: {
                Bundle bundle = param.extras;
                boolean isFolderSelect = false;
                if (bundle != null) {
                    isFolderSelect = bundle.getBoolean("isSelectSdcard");
                }

                if (bundle != null && isFolderSelect) {
                    mgr = new StoragePathAdapter(this, param, view.getEditableContainer());
                } else {
                    mgr = new FileListPage2(this, param, view.getEditableContainer(), selectTo != 1);
                }
                break;
            }
            default:
                break;
        }

        if (mgr != null) {
            mgr.onStart();
            view.setController(mgr);
            view.createInitialView();
        }

        return (SkinLinearLayout) view;
    }

    /**
     * Marks a transition that lasts until onWindowResume, so back and tryPopPage wait. The current
     * page is told it is covered and the file cache refreshes.
     */
    @Override
    public void onWindowShow() {
        StatCollector.getInstance().recordAction(433);

        transitioning = true;

        FilePage page = getCurrentPage();
        if (page != null) {
            page.onPageState(true, 2);
        }

        FileCacheManager.getInstance().refreshAll();
    }

    /**
     * Closes the activity and hands the selection to the file manager. fromBack clears it first,
     * so a back press always returns nothing.
     */
    public void notifySelectedPaths(boolean fromBack) {
        FunctionWindowManager.getInstance().closeActivity((Activity) context);

        if (fromBack) {
            selectedFiles.clear();
        }

        String[] paths = null;
        String singlePath = null;
        boolean isEmpty = selectedFiles.isEmpty();
        if (!isEmpty) {
            paths = new String[selectedFiles.size()];
            for (int i = 0; i < selectedFiles.size(); i++) {
                paths[i] = selectedFiles.get(i).filePath;
            }
        }

        // Move mode passes one path: the first selected, or null when empty. Other modes pass all
        // paths in selection order, or null when empty.
        if (isMoveMode()) {
            BrowserEngine.getInstance().getFileManager().onFilePicked(!isEmpty ? paths[0] : singlePath);
        } else {
            BrowserEngine.getInstance().getFileManager().onFilesPicked(!isEmpty ? paths : null);
        }
    }

    /**
     * Two-step factory: pageType picks the view class, then category with pageType and subType
     * picks the controller. An unknown pageType falls back to a FileBrowserView with a
     * FilePageController whatever the category. Combinations without a case leave the page with no
     * controller and no initial view.
     */
    public View createPageViewFor(FilePageParam param) {
        FilePage page = null;
        switch (param.pageType) {
            case 0:
                if (param.category == 2) {
                    page = new FilePageView(context, param, true);
                    break;
                }
                page = new FileBrowserView(context, param);
                break;

            case 1:
                page = new FileListPage(context, param);
                break;

            case 2:
                page = new FilePageView(context, param, param.category == 2);
                break;

            case 3:
                page = new HostedFilePage(context, param);
                break;

            case 4:
                page = new FilePageContainer(context, param);
                break;

            default:
                break;
        }

        FileController mgr = null;
        // Only the fallback view skips the category switch.
        if (page == null) {
            page = new FileBrowserView(context, param);
            mgr = new FilePageController(this);
        } else {
            switch (param.category) {
                case 0:
                case 1:
                case 3: {
                    switch (param.pageType) {
                        case 0:
                            mgr = new FilePageController(this);
                            break;

                        case 1:
                            mgr = new FileListAdapter2(page.getEditableContainer(), this, param);
                            break;

                        case 2: {
                            if (param.subType == 2) {
                                mgr = new FileListAdapter(this, param, page.getEditableContainer(), selectTo != 1);
                            } else if (param.subType == 3) {
                                mgr = new FileListPage3(this, param, page.getEditableContainer());
                            } else {
                                mgr = new FileListPage2(this, param, page.getEditableContainer(), selectTo != 1);
                            }
                            break;
                        }

                        case 4:
                            mgr = new FilePageManager(this, param, page);
                            break;

                        default:
                            break;
                    }
                    break;
                }

                case 2: {
                    switch (param.pageType) {
                        case 0:
                            mgr = new WeiyunFilePage(this, param, page.getEditableContainer());
                            break;

                        case 1:
                            mgr = new WeiyunPage(page.getEditableContainer(), this, param);
                            break;

                        case 2:
                            mgr = new WeiyunFilePage2(this, param, page.getEditableContainer());
                            break;

                        case 3:
                            mgr = new HostedFileAdapter(this);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 4: {
                    mgr = new ArchiveFileListPage(this, param, page.getEditableContainer());
                    break;
                }

                case 5: {
                    mgr = new FilePageManager(this, param, page);
                    break;
                }

                case 6: {
                    if (param.subType == 3) {
                        mgr = new FileListPage3(this, param, page.getEditableContainer());
                    }
                    break;
                }

                case 7: {
                    Bundle bundle = param.extras;
                    boolean isFolderSelect = false;
                    if (bundle != null) {
                        isFolderSelect = bundle.getBoolean("isSelectSdcard");
                    }

                    if (bundle != null && isFolderSelect) {
                        mgr = new FilePageManager(this, param, page);
                    } else {
                        mgr = new FileListPage2(this, param, page.getEditableContainer(), selectTo != 1);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        if (mgr != null) {
            mgr.onStart();
            // An archive controller without content hides the right button on the top slot's style
            // before it is attached.
            if (mgr instanceof ArchiveFileListPage && !((ArchiveFileListPage) mgr).hasContent()) {
                WindowStyle config = pageContainer.getTopPage();
                config.showRight = false;
                pageContainer.showPageOnWindow(config);
            }

            page.setController(mgr);
            page.createInitialView();
        }

        return (View) page;
    }

    @Override
    public void onWindowRelease() {

    }

    /**
     * Clears the placeholder flag. Animated, it uncovers the page below the top and shows the host
     * at slot 0. Otherwise message 2 returns to the first page once the host is idle.
     */
    public void closeCurrentPage(boolean animated) {
        hasPendingPage = false;

        if (animated) {
            int topIndex = pageContainer.getTopIndex() - 1;
            if (topIndex >= 0) {
                View view = pageContainer.getPageView(topIndex);
                if (view != null && view instanceof FilePage) {
                    ((FilePage) view).onPageState(false, 1);
                }
            }

            pageContainer.setHostVisibleAt(true, 0);
        } else {
            postCheckFirstPage();
        }
    }

    /** The portal page is in front again: the window shows the local pages' state once more. */
    public void onPageResume() {
        isActive = true;
    }

    /** The portal page was paused: the window's state updates wait until it resumes. */
    public void onPagePause() {
        isActive = false;
    }

    @Override
    public void onWindowPause() {

    }

    @Override
    public void onWindowHide() {

    }

    /**
     * The first resume only schedules the initial scan, message 7, 300 ms later. Later resumes
     * uncover the current page, rescan outside category 2 and look up its slot.
     */
    @Override
    public void onWindowResume() {
        FilePage page = getCurrentPage();
        if (initialPending) {
            uiHandler.sendEmptyMessageDelayed(7, 300);
        } else if (page != null) {
            page.onPageState(false, 2);

            if (page.getPageParam() != null) {
                if (page.getPageParam().category != 2) {
                    FileCacheManager.getInstance().rescanAndNotify();
                }

                // Same sort-mode rule as onPageClosed: category 2 keeps its mode unless it holds a
                // selection.
                if (page.getController() != null
                        && (page.getPageParam().category != 2 || page.getController().hasSelection())) {
                    page.getController().setSortMode((byte) 0);
                }

                pageContainer.getPageView(page.getPageParam().pageIndex);
            }
        }

        initialPending = false;
        transitioning = false;
        // Both flags are cleared on every resume. Copy mode then prunes deleted selections and
        // refreshes the toolbar only when something was removed.
        if (isCopyMode()) {
            if (removeMissingFiles()) {
                refreshCurrentConfig();
            }
        }
    }

    /**
     * Adds one param inside the current FilePageContainer with animation. It does nothing when the
     * top page is not a container.
     */
    public void addPageToList(FilePageParam param) {
        FilePage page = getCurrentPage();
        if (page != null && page instanceof FilePageContainer) {
            FilePageContainer container = (FilePageContainer) page;
            List<FilePageParam> list = new ArrayList<FilePageParam>(1);
            list.add(param);
            container.addPages(list, true);

            if (isEditMode()) {
                resumeCurrentPage();
            }
        }
    }

    /**
     * Unregisters from the loader, the scan listener and the account callback, refreshes the cache
     * and destroys every page from the top down. It also releases thumbnails and clears the
     * FileManager listener.
     */
    @Override
    public void onSkinChanged() {
        StatCollector.getInstance().recordAction(434);

        BrowserEngine.getInstance().getBrowserLoader().removeListener(this);
        FileCacheManager.getInstance().removeScanListener(this);
        FileCacheManager.getInstance().refreshAll();

        for (int i = pageContainer.getPageCount() - 1; i >= 0; --i) {
            View view = pageContainer.getPageView(i);
            if (view instanceof FilePage) {
                ((FilePage) view).onDestroy();
            }
        }

        ThumbnailManager.release();

        WeiyunManager.getInstance().removeAccountCallback(weiyunListener);

        FileManager.getInstance().listener = null;
    }

    public boolean openPage(FilePageParam param) {
        ArrayList<FilePageParam> params = new ArrayList<FilePageParam>();
        params.add(param);

        return addPages(params);
    }

    /**
     * Adds the param once, under the list's monitor, then posts message 3, which builds the queued
     * pages once the host is idle.
     */
    public void queuePage(FilePageParam param) {
        synchronized (queuedParams) {
            if (!queuedParams.contains(param)) {
                queuedParams.add(param);
            }
        }

        uiHandler.sendMessage(uiHandler.obtainMessage(3));
    }

    @Override
    public boolean isInterceptBack() {
        return false;
    }

    @Override
    public boolean canClose() {
        return true;
    }

    /**
     * Slot 0 is the normal style. Slot 1 is the edit-mode style, chosen by mode in the order move,
     * then copy, else select.
     */
    public WindowStyle[] createPageConfigs(FilePageParam param) {
        WindowStyle[] configs = new WindowStyle[2];
        configs[0] = createPageConfig(param);
        configs[1] = isMoveMode() ? createMovePageConfig(param) : (isCopyMode() ? createFolderConfig(param) : createSelectConfig(param));

        return configs;
    }

    /**
     * The first call fills the existing top slot instead of inserting one, and in edit mode it
     * switches straight to the edit style and enables the host. Later calls insert a new slot.
     * Returns the slot index for the view.
     */
    public int addPageAt(FilePageParam param) {
        WindowStyle[] configs = createPageConfigs(param);
        WindowStyle config = configs[0];
        WindowStyle config2 = configs[1];
        int idx = pageContainer.getTopIndex();

        if (firstLoad) {
            firstLoad = false;
            pageContainer.replaceTopPage(config, config2);
            if (isEditMode()) {
                pageContainer.replaceCurrentPage(config2);
                pageContainer.setHostEnabled(true);
            }

            pageContainer.getPageView(param.pageIndex);
        } else {
            // insertPage receives !isEditMode() together with both styles and returns the new
            // index.
            idx = pageContainer.insertPage(config, config2, !isEditMode());
        }

        return idx;
    }

    /**
     * Reserves the slot, builds the view, places it at that index and registers this window as its
     * controller's listener. addPages casts the result to FilePage.
     */
    private View addPageView(FilePageParam param) {
        int idx = addPageAt(param);
        View child = createPageViewFor(param);
        pageContainer.updatePageView(child, idx);
        FileController controller = ((FilePage) child).getController();
        if (controller != null) {
            controller.setListener(this);
        }

        return child;
    }

    /**
     * The red confirm (id 100) makes the current controller selectable and pauses the page, while
     * the second button just closes it. The field is cleared on dismiss.
     */
    public void showClearDialog() {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(ResourceHelper.getStringById(R.string.xg));
        builder.setTitle((String) null);
        builder.setButton1(R.string.bo, ButtonType.RED);
        builder.setButton2(R.string.be);

        confirmDialog = builder.build();
        confirmDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 100: {
                        FileController mgr = getCurrentController();
                        if (mgr != null) {
                            mgr.setSelectable(true);
                        }
                        pauseCurrentPage();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        confirmDialog.show();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
    }

    /**
     * selectTo 0 returns the selection to the caller at once. For upload (1) or share (2),
     * directories are skipped and M3U8 files are held back from pendingFiles.
     */
    void prepareFileList() {
        if (selectTo == 0) {
            notifySelectedPaths(false);
        } else {
            String action = ResourceHelper.getStringById(selectTo == 1 ? R.string.xb : R.string.x9);
            pendingFiles = new ArrayList<FSFileInfo>();

            boolean hasM3u8 = false;
            Iterator<FSFileInfo> iter = selectedFiles.iterator();
            while (iter.hasNext()) {
                FSFileInfo info = iter.next();
                if (!info.isDirectory) {
                    if (BrowserFileHelper.isFileOfType(info.fileName, FileTypeUtils.FileExt.FILE_EXT_M3U8)) {
                        hasM3u8 = true;
                    } else {
                        pendingFiles.add(info);
                    }
                }
            }

            // Nothing held back means the files are processed at once. Otherwise an alert explains
            // it: with other files left its button sends message 9 to go on, and with none left it
            // only closes. E.g. two MP4 files and one M3U8 give two pending files and a continue
            // button.
            if (!hasM3u8) {
                processPendingFiles();
            } else {
                String message = ResourceHelper.getString(R.string.xu, action);
                if (pendingFiles.isEmpty()) {
                    showAlert(message, ResourceHelper.getStringById(R.string.bd), 0);
                } else {
                    message += ResourceHelper.getString(R.string.xt, action);
                    showAlert(message, action, 9);
                }
            }
        }
    }

    /**
     * Acts only when the param sets needCheckFolder. While storage is busy, local roots get a
     * message but pass and other pages fail. Otherwise the folder is created, and the check fails
     * with a message only when creation fails and the folder still does not exist.
     */
    boolean checkFolder(FilePageParam param) {
        if (param.needCheckFolder) {
            if (FileUtils2.isStorageBusy()) {
                if (isLocalPage(param)) {
                    showMessageText(ResourceHelper.getStringById(R.string.xs));
                } else {
                    return false;
                }
            } else if (param.path != null) {
                File folder = new File(param.path);
                if (!folder.mkdirs() && !folder.exists()) {
                    showMessageText(ResourceHelper.getStringById(R.string.xk));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Does nothing for a null or empty list. Upload also pauses the page and finishes the top
     * activity. Share opens the share dialog and pauses the page when an item is chosen.
     */
    void processPendingFiles() {
        if (pendingFiles != null && !pendingFiles.isEmpty()) {
            switch (selectTo) {
                case 1: // backup
                {
                    StatCollector.getInstance().recordAction(448);
                    uploadToWeiyun(pendingFiles);
                    pauseCurrentPage();
                    FunctionWindowManager.getInstance().finishTopActivity();
                    break;
                }
                case 2: // share
                {
                    String[] filePaths = new String[pendingFiles.size()];
                    for (int i = 0; i < pendingFiles.size(); i++)
                        filePaths[i] = pendingFiles.get(i).filePath;
                    BrowserFileHelper.showShareDialog(filePaths, new ButtonClickCallback() {
                        @Override
                        public void onItemClick(int position) {
                            pauseCurrentPage();
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Root pages (pageType 0) of categories 0 and 1.
     */
    public boolean isLocalPage(FilePageParam param) {
        return (param.category == 0 || param.category == 1) && param.pageType == 0;
    }

    /**
     * Returns true when the back press is consumed. A busy host or a running transition consumes
     * it without changes. Otherwise the top page is destroyed before anything else is decided.
     */
    public boolean onBack() {
        StatCollector.getInstance().recordAction(431);

        boolean ret = false;

        if (pageContainer.isHostActive() || isTransitioning()) {
            ret = true;
        } else {
            View from = pageContainer.getTopView();
            if (from instanceof FilePage) {
                FilePage page = (FilePage) from;

                page.onDestroy();
            }

            // This is the stack's own page count, not this window's getPageCount, which returns
            // the top index. With one page, edit mode returns an empty selection and plain mode
            // returns false so the caller can close.
            if (pageContainer.getPageCount() <= 1) {
                if (isEditMode()) {
                    notifySelectedPaths(true);
                    ret = true;
                } else {
                    ret = false;
                }
            } else if (hasPendingPage) {
                closeCurrentPage(false);
                ret = true;
            } else {
                // With a page below, it is uncovered and exitWindow slides the top away. A
                // negative index or a null view falls through to false.
                int topIndex = pageContainer.getTopIndex() - 1;
                if (topIndex >= 0) {
                    View to = pageContainer.getPageView(topIndex);
                    if (to != null) {
                        if (from instanceof FilePage) {
                            ((FilePage) to).onPageState(false, 1);
                        }

                        pageContainer.exitWindow();
                        return true;
                    }
                }

                ret = false;
            }
        }

        return ret;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Turns on the inherited enabled state. Outside edit mode it also calls clearTopPage, puts the
     * current page into edit mode and refreshes the toolbar.
     */
    public void onStart() {
        super.enable();
        if (!isEditMode()) {
            StatManager3.getInstance().reportBehaviorOnce("N374");

            pageContainer.clearTopPage();
            FilePage page = getCurrentPage();
            if (page != null) {
                page.setEditMode(true);
            }

            refreshCurrentConfig();
        }
    }

    /**
     * Turns the enabled state off, restores the top page, takes the current page out of edit mode
     * and empties the selection before the refresh.
     */
    public void onStop() {
        super.disable();

        pageContainer.resumeTopPage();
        FilePage page = getCurrentPage();
        if (page != null) {
            page.setEditMode(false);
        }

        selectedFiles.clear();
        refreshCurrentConfig();
    }

    /**
     * Toolbar dispatch by view id. 0 returns from a picker or toggles select-all. 1 extracts,
     * moves, returns the selection or pauses. 2 prepares, returns or shares. 3 opens, starts a
     * recent-files picker or confirms a clear. 5 opens a storage picker.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case 0: {
                FilePageParam param = getCurrentParam();
                // A picker returns to the index saved in its extras, or to 0 without extras.
                if (param.category == 7) {
                    Bundle bundle = param.extras;
                    popPagesTo(bundle != null ? bundle.getInt("startPageIndex") : 0, true);
                    break;
                }

                FileController mgr = getCurrentController();
                if (mgr != null) {
                    // Sort mode 2 selects every item and 3 clears them. Other modes leave the
                    // selection alone.
                    switch (mgr.getSortMode()) {
                        case 2:
                            StatManager3.getInstance().reportBehaviorOnce("N376");
                            mgr.selectAll(true);
                            break;
                        case 3:
                            mgr.selectAll(false);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 1: {
                FileController mgr = getCurrentController();
                if (mgr != null && mgr instanceof ArchiveFileListPage) {
                    ArchiveFileListPage archive = (ArchiveFileListPage) mgr;
                    if (archive.hasContent()) {
                        archive.extractToFolder();
                    }
                    break;
                }

                FilePageParam param = getCurrentParam();
                if (param.category == 7) {
                    transferFilesTo(param);
                    break;
                }

                if (isEditMode()) {
                    notifySelectedPaths(true);
                    break;
                }

                if (isEnabled()) {
                    pauseCurrentPage();
                }
                break;
            }
            case 2: {
                if (isEnabled() && !isEditMode()) {
                    prepareFileList();
                    break;
                }

                // selectMode 2 hands the selection back to the caller instead of sharing it.
                if (selectMode == 2) {
                    notifySelectedPaths(false);
                    break;
                }

                FileController mgr = getCurrentController();
                if (mgr != null && mgr instanceof ArchiveFileListPage) {
                    BrowserFileHelper.showShareDialog(new String[]{((ArchiveFileListPage) mgr).getFilePath()}, null);
                }
                break;
            }
            case 3: {
                FileController mgr = getCurrentController();
                if (mgr != null) {
                    if (mgr instanceof ArchiveFileListPage) {
                        FileOpenHelper.openFileSimple(((ArchiveFileListPage) mgr).getFilePath());
                        break;
                    }

                    if (mgr instanceof WeiyunFilePage) {
                        // Opens window 105 on a recent-files page in selectMode 4, a copy mode,
                        // with selectTo 1, the upload target.
                        Bundle bundle = createParamBundle(FilePageParamFactory.createRecentPageParam(true), true);
                        bundle.putInt("selectMode", 4);
                        bundle.putInt("selectTo", 1);
                        FunctionWindowManager.getInstance().openFunctionWindow(105, bundle);
                        break;
                    }

                    // On a subType 7 list the enabled state picks the action string and what the
                    // confirm does: enabled makes the controller selectable, otherwise its list is
                    // cleared. Both then reload the page below, pause the page and refresh the
                    // toolbar.
                    if (mgr instanceof FileListPage2 && getCurrentParam().subType == 7) {
                        int resId;
                        if (isEnabled()) {
                            resId = R.string.nd;
                        } else {
                            resId = R.string.bq;
                        }

                        String action = ResourceHelper.getStringById(resId);
                        DialogBuilder builder = new DialogBuilder();
                        builder.setMessage(action + ResourceHelper.getStringById(R.string.xi));
                        builder.setTitle(action + ResourceHelper.getStringById(R.string.xh));
                        builder.setButton1(resId, ButtonType.RED);
                        builder.setButton2(R.string.be);

                        confirmDialog = builder.build();
                        confirmDialog.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case 100: {
                                        FileController current = getCurrentController();
                                        if (current != null) {
                                            if (isEnabled()) {
                                                current.setSelectable(true);
                                            } else {
                                                ((FileListPage2) current).clearAll();
                                            }
                                            refreshPreviousPage();
                                        }
                                        pauseCurrentPage();
                                        refreshCurrentConfig();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });

                        confirmDialog.show();
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                confirmDialog = null;
                            }
                        });
                        break;
                    }
                }

                // Outside these controller cases, an enabled plain-mode page shows the clear
                // dialog and copy mode prepares the selection.
                if (isEnabled() && !isEditMode()) {
                    StatCollector.getInstance().recordAction(449);
                    showClearDialog();
                    break;
                }

                if (isCopyMode()) {
                    prepareFileList();
                }
                break;
            }
            case 5: {
                int index = pageContainer.getTopIndex();
                FilePageParam param = FilePageParamFactory.createSelectSdcardPageParam();
                // The picker's extras remember where to return. startPageIndex is reset, so
                // onPageClosed ignores it until transferFilesTo sets it.
                param.extras.putInt("startPageIndex", index);
                startPageIndex = -1;
                openPage(param);
                StatManager3.getInstance().reportBehaviorOnce("N457");
                break;
            }

            default:
                break;
        }
    }

    public void refreshCurrentConfig() {
        refreshPageView(pageContainer.getTopIndex());
    }

    /**
     * Restores the param's title on the top style, replacing a path title set by message 15,
     * before refreshing.
     */
    public void updateCurrentConfig() {
        FilePageParam param = getCurrentParam();
        WindowStyle info = pageContainer.getTopPage();
        if (param != null) {
            info.customTitle = param.title;
        }

        refreshCurrentConfig();
    }

    /**
     * Posts message 4, which waits for the host and collapses repeats into one refresh.
     */
    public void scheduleUpdate() {
        uiHandler.sendMessage(uiHandler.obtainMessage(4));
    }

    /**
     * Recomputes one slot's style from its page controller and writes it back. Busy controllers
     * sync the info view, while idle subType 7 pages hide the back area. The style is written to
     * the edit or normal side according to the page's own edit mode. A slot with no style or no
     * FilePage is left alone.
     */
    public void refreshPageView(int index) {
        WindowStyle config = pageContainer.getPageContentAt(index);
        if (config != null) {
            View view = pageContainer.getPageView(index);
            if (view instanceof FilePage) {
                FileController mgr = ((FilePage) view).getController();
                if (mgr != null) {
                    if (mgr.isBusy()) {
                        FilePageParam param = ((FilePage) view).getPageParam();
                        // In plain mode a container's inner param and toolbar are synced instead
                        // of the outer ones.
                        if (!isEditMode() && view instanceof FilePageContainer) {
                            param = ((FilePageContainer) view).getCurrentParam();
                            config = ((FilePageContainer) view).getCurrentToolbar();
                        }

                        updateSelectionPage(param, config);
                    } else {
                        FilePageParam param = getCurrentParam();
                        if (param != null && param.subType == 7) {
                            config.showBack = false;
                        }
                    }

                    // Copy mode always shows the right button and ties divider and bottom bar to
                    // having a selection.
                    if (isCopyMode()) {
                        boolean hasSelections = selectedFiles.size() > 0;
                        config.showRight = true;
                        config.showDivider = hasSelections;
                        config.showBottom = hasSelections;
                    } else {
                        boolean bottom = mgr.isEditMode();
                        boolean divider = mgr.canGoBack();
                        byte sortMode = mgr.getSortMode();
                        // When enabled with a nonzero sort mode, mode 1 hides the left button
                        // except in move mode, and modes 2 and 3 set different titles.
                        if (isEnabled() && sortMode != 0) {
                            boolean left = (sortMode != 1);
                            config.showLeft = isMoveMode() ? true : left;
                            if (sortMode == 2) {
                                config.title = ResourceHelper.getStringById(R.string.a1h);
                            } else if (sortMode == 3) {
                                config.title = ResourceHelper.getStringById(R.string.a1i);
                            }
                        }

                        config.showBottom = bottom;
                        config.showDivider = divider;

                        if (mgr instanceof ArchiveFileListPage) {
                            config.showDivider = true;
                            config.showBottom = true;
                        }

                        // Dialogs tied to a hidden divider or bottom bar are dismissed so they
                        // cannot act on a state no longer shown. Archive lists always keep both
                        // visible.
                        if (!divider && confirmDialog != null) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                        if (!bottom && alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                }

                if (((FilePage) view).isEditMode()) {
                    pageContainer.updatePage(null, config, index);
                } else {
                    pageContainer.updatePage(config, null, index);
                }
            }
        }
    }

    /**
     * Calls updateButtons with refresh true, which is skipped while inactive, and schedules a
     * toolbar refresh.
     */
    @Override
    public void onScanComplete() {
        updateButtons(true);
        scheduleUpdate();
    }

    /**
     * Same pruning and reload path as onFilesChanged, without refresh and without the button
     * update.
     */
    @Override
    public void onFilesRemoved(boolean exists) {
        tryPopPage(exists, false);
    }

    /**
     * Drops selected entries whose path no longer exists. Removing through the iterator avoids a
     * ConcurrentModificationException. Returns whether any entry was dropped.
     */
    public boolean removeMissingFiles() {
        boolean res = false;
        Iterator<FSFileInfo> iterator = selectedFiles.iterator();

        while (iterator.hasNext()) {
            FSFileInfo info = iterator.next();
            File file = new File(info.filePath);
            if (!file.exists()) {
                iterator.remove();
                res = true;
            }
        }

        return res;
    }

    /**
     * Null when the stack is empty or the top view is not a FilePage.
     */
    FilePage getCurrentPage() {
        FilePage page = null;
        if (pageContainer.getPageCount() > 0) {
            View view = pageContainer.getTopView();
            if (view instanceof FilePage) {
                page = (FilePage) view;
            }
        }

        return page;
    }

    FileController getCurrentController() {
        FilePage page = getCurrentPage();
        return page != null ? page.getController() : null;
    }

    /**
     * Uses the last slot by the stack's page count. It is null when the stack is empty.
     */
    FilePageParam getCurrentParam() {
        return getPageParam(pageContainer.getPageCount() - 1);
    }

    public boolean isEditMode() {
        return selectMode != 0;
    }

    /**
     * Null when index is out of range or the view there is neither a container nor a FilePage.
     */
    FilePageParam getPageParam(int index) {
        if (pageContainer.getPageCount() > index) {
            View view = pageContainer.getPageView(index);
            if (view != null) {
                // A container reports the param of its inner page.
                if (view instanceof FilePageContainer) {
                    return ((FilePageContainer) view).getCurrentParam();
                } else if (view instanceof FilePage) {
                    return ((FilePage) view).getPageParam();
                }
            }
        }

        return null;
    }
}
