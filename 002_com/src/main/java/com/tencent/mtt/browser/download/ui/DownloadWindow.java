/*
 * Shows download tasks in a list hosted by a PageStack, with a top title bar and a bottom toolbar
 * whose flags follow the list contents and the checked rows. The constructor registers a listener
 * on DownloadManager2, builds the list and its TaskListAdapter from the window type, starts a
 * one-second refresh timer and installs both bar styles. Manager callbacks become Handler
 * messages, so adapter updates and error toasts run on the handler's thread. The BoolState enabled
 * flag drives the bars: enable() clears the host's top page, and disable() resumes it and rebuilds
 * the bottom bar. Item dialogs delete tasks, and a toolbar action restarts the checked ones.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadManager2.FileDeleteCallback;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView.ItemInfo;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadWindow extends BoolState implements WindowListener {

    final String tag = "DownloadController";
    private PageStack windowHost;
    private SkinLinearLayout container;
    private EditableListView recyclerView;
    protected TaskListAdapter adapter;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this window, so posted
     * work and messages run there, not on the timer thread.
     */
    Handler uiHandler = new MessageHandler();
    DownloadManager2 taskManager;
    /**
     * Null whenever no timer runs; startRefreshTimer creates one only in that case, and
     * cancelRefreshTimer nulls it again so a later start makes a fresh Timer.
     */
    private Timer refreshTimer;
    /**
     * Set after showSortDialog shows its dialog and cleared after an item is clicked, so a second
     * title click while the dialog is up does nothing.
     */
    boolean sortDialogShowing = false;
    /**
     * A value of 1 selects the video title, watermark and adapter filter in the constructor; any
     * other value gets the default list.
     */
    private byte windowType = 0;
    /**
     * Installed as the second style in the constructor's replaceTopPage call;
     * setBottomButtonsEnabled edits this same object, so it must be called after construction.
     */
    public WindowStyle bottomToolbar;
    private Context context;

    @Override
    public void onWindowEvent(int type, int arg) {

    }

    @Override
    public void onWindowResult(int requestCode, int resultCode, Intent result) {
        // Only request code 122 forces a list refresh; other results are ignored, and a null
        // adapter is skipped.
        if (requestCode == 122) {

            if (adapter != null)
                adapter.requestRefresh(true);

        }
    }

    /**
     * The ternary parses as (task != null && task.isVirtual()) ? ... : ..., so a null task falls
     * to the second branch, which is false. A non-virtual task clears its file only when the
     * manager still holds its URL. With a null task nothing is deleted, but the list still reloads
     * and the bar is refreshed.
     */
    public void updateTaskState(DownloadTask2 task) {
        // virtual tasks keep their file only while in status 3
        boolean clearTaskFile = task != null && task.isVirtual() ? task.getStatus() != 3
                : task != null && taskManager != null && taskManager.containsTaskUrl(task.getUrl());
        if (task != null && taskManager != null) {
            taskManager.deleteTaskWithFiles(task.getTaskId(), clearTaskFile);
        }
        if (adapter != null) {
            adapter.reloadTasksAsync();
        }
        refreshState();
    }




    /**
     * Sets both flags together and asks the host to redraw the current top page from them.
     */
    public void setBottomButtonsEnabled(boolean enable) {
        bottomToolbar.showBottom = enable;
        bottomToolbar.showDivider = enable;
        windowHost.refreshTopPage();
    }

    /**
     * While enabled, back leaves that state and reports the key as handled; otherwise false lets
     * the host handle it.
     */
    @Override
    public boolean onBackPressed(int keyCode) {
        if (isEnabled()) {
            disable();
            return true;
        }
        return false;
    }

    @Override
    public void disable() {
        // The guard makes repeated calls harmless, so the host's top page is resumed once per
        // enable.
        if (isEnabled()) {
            super.disable();
            windowHost.resumeTopPage();

            // Runs after super.disable(), so isEnabled() is false and refreshState really rebuilds
            // the bottom bar.
            refreshState();
        }

    }

    @Override
    public void enable() {

        // Same guard as disable(): the host's top page is cleared only on the change from disabled
        // to enabled.
        if (!isEnabled()) {

            super.enable();
            windowHost.clearTopPage();

        }

    }

    @Override
    public void onWindowStateChanged(int newState) {

    }

    /**
     * Edits the host's current top style, not bottomToolbar. showBack follows adapter.hasTasks(),
     * and the divider shows only when there are tasks and isEnable is false. For example, a
     * non-empty list with isEnable false gives showBack true and showDivider true; an empty list
     * gives both false. adapter must already be set.
     */
    public void refreshBottomBar(boolean isEnable) {
       WindowStyle style = windowHost.getTopPage();
        if (style!= null) {
            boolean showBottomView = adapter.hasTasks();
            style.showBack = showBottomView;
            if (showBottomView && !isEnable) {
                style.showDivider = true;
            } else {
                style.showDivider = false;
            }
            // The edited style goes in the first slot, with null in the second.
            windowHost.replaceTopPage(style,null);
        }
    }


    @Override
    public void onWindowShow() {

    }

    @Override
    public void onWindowHide() {

    }

    @Override
    public void onWindowRelease() {

    }

    @Override
    public void onWindowPause() {

    }

    @Override
    public void onWindowResume() {

        // Undoes the listener removal and silent-mode change made in onSkinChanged.
        taskManager.addListener(taskListener);
        taskManager.setSilentMode(true);
        refreshState();

    }

    /**
     * Shuts down the adapter's executor, detaches the manager listener, stops the refresh timer
     * and turns silent mode off. onWindowResume restores the listener and silent mode, but the
     * timer restarts only through startRefreshTimer.
     */
    @Override
    public void onSkinChanged() {

        if (adapter != null) {
            adapter.shutdownExecutor();
        }
        taskManager.removeListener(taskListener);
        cancelRefreshTimer();
        taskManager.setSilentMode(false);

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
     * The Timer is a daemon (second argument true), so it does not keep the process alive. Its
     * task runs on the timer's own thread, so it only posts to uiHandler, and the adapter is
     * notified there only while the manager reports pending tasks.
     */
    public void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer("DownloadRefreshTimer", true);
            TimerTask refreshTask = new TimerTask() {

                @Override
                public void run() {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (taskManager.hasPendingTasks())
                                adapter.notifyDataSetChanged();
                        }

                    });

                }

            };
            // First run after one second, then every second: 1000 ms delay and 1000 ms period.
            refreshTimer.schedule(refreshTask, 1000L, 1000L);
        }
    }


    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is nulled to let
            // startRefreshTimer build a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public TaskListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Acts only when not enabled, so isEnabled() passed on is false here and the divider simply
     * follows whether the list has tasks.
     */
    public void refreshState() {
        if (!isEnabled()) {
            refreshBottomBar(isEnabled());
        }
    }

    /**
     * Message codes come from taskListener: 0 completed (sent 100 ms late), 1 failed, 2 created, 3
     * extra event; other codes are ignored.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // The checked count drives the bottom bar only while enabled.
                    if (isEnabled()) {
                        updateCountFromAdapter();
                    }
                    final DownloadTask2 task = (DownloadTask2) msg.obj;
                    // Posting instead of calling directly makes the notify run on a later turn of
                    // the same Looper, after this message is handled.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            adapter.notifyDataSetChanged();
                        }

                    });
                    break;
                case 1:
                    if (isEnabled()) {
                        updateCountFromAdapter();
                    }
                    final DownloadTask2 task1 = (DownloadTask2) msg.obj;
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            adapter.notifyDataSetChanged();
                        }

                    });
                    // msg.obj is cast to DownloadTask2 again here; the toast shows only for a
                    // non-empty error message on a task that is not silent.
                    String errorMessage = ((DownloadTask2) msg.obj).getErrorMessage();
                    if (errorMessage != null && !"".equals(errorMessage) && !task1.isSilent()) {
                        ToastHelper.showBottomToast(errorMessage, 1);
                    }

                    break;
                // An extra event only reloads the list; a created task also rebuilds the bar,
                // since the list may go from empty to non-empty.
                case 3:
                    adapter.requestRefresh(true);
                    break;
                case 2:
                    adapter.requestRefresh(true);
                    refreshState();

                    break;
                default:
                    break;
            }
        }
    }


    public void updateCountFromAdapter() {
        // The number of checked rows decides whether the bottom bar shows.
        updateCountBadge(adapter.getCheckedPositions().size());
    }

    /**
     * A count of 0 hides the bottom bar and divider, and a positive count shows both. For example,
     * 3 checked rows give showBottom true and showDivider true. The style goes in the second slot
     * of replaceTopPage, with null in the first.
     */
    private void updateCountBadge(int count) {
        WindowStyle style = windowHost.getTopPage();
        if (style!= null) {
            if (count == 0) {
                style.showDivider = false;
                style.showBottom = false;
            } else if (count > 0) {
                style.showDivider = true;
                style.showBottom = true;
            }
            windowHost.replaceTopPage(null,style);
        }
    }

    /**
     * Turns manager callbacks into uiHandler messages, because they may arrive off the handler's
     * thread. Completion is reported only for DownloadTask2 tasks that are not hidden, and it is
     * delayed 100 ms; the other events are sent at once.
     */
    private TaskListener taskListener = new DefaultTaskListener() {

        @Override
        public void onTaskCompleted(NetTask task) {

            if (task instanceof DownloadTask2 && !((DownloadTask2) task).isHidden()) {
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = task;
                uiHandler.sendMessageDelayed(msg, 100);
            }
        }

        @Override
        public void onTaskCreated(NetTask task) {
            android.os.Message msg = new android.os.Message();
            msg.what = 2;
            msg.obj = task;
            uiHandler.sendMessage(msg);

        }

        @Override
        public void onTaskExtEvent(NetTask task) {
            android.os.Message msg = new android.os.Message();
            msg.what = 3;
            msg.obj = task;
            uiHandler.sendMessage(msg);

        }

        @Override
        public void onTaskFailed(NetTask task) {
            android.os.Message msg = new android.os.Message();
            msg.what = 1;
            msg.obj = task;
            uiHandler.sendMessage(msg);

        }

    };


    /**
     * The listener is registered before the adapter exists, and an event handled before the
     * adapter is set would reach a null adapter. The order matters after that too: adapter, then
     * timer, then host title, styles and view, then a delayed refresh.
     */
    public DownloadWindow(DownloadManager2 datalist,
                          byte windowType, Context ctx, PageStack windowHost) {
        super();
        this.windowType = windowType;
        this.context = ctx;
        this.taskManager = datalist;
        taskManager.addListener(taskListener);

        container = new SkinLinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        recyclerView = new EditableListView(ctx, true, false);
        recyclerView.setDividerEnabled(true);
        recyclerView.setItemInfo(new ItemInfo(ResourceHelper.getDimensionPixelOffset(R.dimen.kq),ViewBackgroundHelper.NONE,"theme_color_setting_item_line",0,0));
        recyclerView.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
        String title = "";

        // Type 1 passes 1 << 18, which is 262144, to the adapter; every other type passes -1.
        switch (this.windowType) {
            case 1:
                title = ResourceHelper.getStringById(R.string.video_dowload_wnd_title);
                recyclerView.setWatermark(
                        ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_download_watermark_normal), ResourceHelper.getStringById(R.string.vd));
                this.adapter = new TaskListAdapter(this, recyclerView,
                        taskManager, 1 << 18);
                break;
            default:
                title = ResourceHelper.getStringById(R.string.o5);
                recyclerView.setWatermark(
                        ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_download_watermark_normal), ResourceHelper.getStringById(R.string.vc));
                this.adapter = new TaskListAdapter(this, recyclerView,
                        taskManager, -1);
                break;
        }

        // The adapter is attached before hasTasks() is read below.
        recyclerView.setAdapter(this.adapter);

        container.addView(recyclerView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        // Holds adapter.hasTasks(), so it is true when the list has tasks; it sets the bottom
        // bar's showBack.
        boolean isEmpty = adapter.hasTasks();
        this.startRefreshTimer();
        this.windowHost = windowHost;
        this.windowHost.setTopPageTitle(title);
        // Top bar: a title click records stat 262 and opens the dialog from showSortDialog.
        WindowStyle topWindowStyle = new WindowLayout.WindowStyle();
        topWindowStyle.showBack = true;
        topWindowStyle.moreAlpha = 105;
        topWindowStyle.rightText = ResourceHelper.getStringById(R.string.kn);
        topWindowStyle.titleIconAlpha = 100;
        topWindowStyle.titleClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatCollector.getInstance().recordAction(262);
                onSortClicked();
            }
        };
        topWindowStyle.customTitle = title;

        // Bottom bar: the right click leaves the enabled state, the title click opens the delete
        // options for checked rows, and the more click restarts checked tasks; both of those
        // record stat 263.
        bottomToolbar = new WindowLayout.WindowStyle();
        bottomToolbar.showBack = isEmpty;
        bottomToolbar.titleAlpha = 107;
        bottomToolbar.leftAlpha = 105;
        bottomToolbar.rightAlpha = 105;
        bottomToolbar.subtitle = ResourceHelper.getStringById(R.string.bk);
        bottomToolbar.rightIconAlpha = 101;
        bottomToolbar.rightClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                disable();
            }
        };
        bottomToolbar.moreAlpha = 105;
        bottomToolbar.rightText = ResourceHelper.getStringById(R.string.nd);
        bottomToolbar.titleIconAlpha = 102;
        bottomToolbar.titleClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatCollector.getInstance().recordAction(263);
                showDeleteOptionsDialog();
            }
        };
        bottomToolbar.leftText = ResourceHelper.getStringById(R.string.og);
        bottomToolbar.moreIconAlpha = 100;
        bottomToolbar.moreClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatCollector.getInstance().recordAction(263);
                cancelSelectedTasks();
            }
        };
        bottomToolbar.customTitle = title;
        // Both styles are installed in one call: top style first, bottom style second.
        this.windowHost.replaceTopPage(topWindowStyle,bottomToolbar);

        this.windowHost.updateTopView(container);

        // 300 ms after construction the adapter refreshes, calling requestRefresh(true) twice in a
        // row.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.requestRefresh(true);
                adapter.requestRefresh(true);
            }

        }, 300);


    }



    public void onSortClicked() {
        showSortDialog();
    }

    /**
     * Despite its name, this dialog deletes every task in adapter.tasks, not only checked rows.
     * Item 0 removes the tasks, item 1 also deletes their files, and item 2 or any other index
     * does nothing. The last label is preselected.
     */
    private void showSortDialog() {
        if (!this.sortDialogShowing) {
            String titles[] = ResourceHelper.getStringArray(R.array.a0);
            int selectedIndex = titles.length - 1;
            ItemDialogBuilder builder = new ItemDialogBuilder();
            builder.setTitle(ResourceHelper.getStringById(R.string.nf));
            builder.setLabels(titles);
            builder.setSelectedIndex(selectedIndex);
            final ItemDialog dialog = builder.build();
            dialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
            dialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
            dialog.setItemTextColor(2, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));

            dialog.setItemClickListener(new ButtonClickCallback() {
                @Override
                public void onItemClick(int which) {
                    switch (which) {
                        case 0:
                            deleteSelected(false);
                            break;
                        case 1:
                            deleteSelected(true);
                            break;
                        case 2:
                        default:
                            break;
                    }


                    dialog.dismiss();
                    sortDialogShowing = false;
                }

                // Ids, URLs and files are collected before adapter.loadTasks(), so they come from
                // the list as it was before the reload. When the task executor's handleBatchDelete
                // returns true, it has taken the batch, and the manager delete, adapter removal
                // and refresh below are all skipped.
                void deleteSelected(boolean includeFile) {
                    if (taskManager != null) {

                        ArrayList<File> deleteTaskFiles = new ArrayList<File>();
                        ArrayList<Integer> taskIds = new ArrayList<Integer>();
                        ArrayList<String> taskUrls = new ArrayList<String>();
                        collectTasks(adapter.tasks, includeFile,
                                deleteTaskFiles, taskIds, taskUrls);
                        adapter.loadTasks();
                        if (taskManager.getTaskExecutor().handleBatchDelete(taskIds, deleteTaskFiles))
                            return;

                        // No FileDeleteCallback here, unlike the delete path in
                        // showDeleteOptionsDialog.
                        taskManager.deleteTasks(taskIds, includeFile, null, deleteTaskFiles, taskUrls);
                        adapter.removeTasksById(taskIds);
                        adapter.requestRefresh(false);
                        adapter.checkAdapterReady();
                        refreshState();
                    }

                }

                // Each task adds its id and URL, so those two lists stay index-aligned. A file is
                // added only when files are wanted and getTaskFile returns non-null, so the file
                // list can be shorter.
                private void collectTasks(List<DownloadTask2> tasks, boolean includeFile,
                                          ArrayList<File> deleteTaskFiles, ArrayList<Integer> taskIds, ArrayList<String> taskUrls) {
                    for (DownloadTask2 task : tasks) {
                        if (includeFile) {
                            File tmp = DownloadManager2.getTaskFile(task);
                            if (tmp != null && deleteTaskFiles != null)
                                deleteTaskFiles.add(tmp);
                        }
                        taskIds.add(Integer.valueOf(task.getTaskId()));
                        taskUrls.add(task.getUrl());
                    }

                }
            });

            dialog.show();
            this.sortDialogShowing = true;
        }
    }

    /**
     * Despite its name, this restarts the checked tasks. It returns at once when the storage check
     * fails. Checked tasks are copied out first because adapter.loadTasks() inside the loop can
     * change what each position points to.
     */
    void cancelSelectedTasks() {
        if (!BrowserFileHelper.checkStorageNotLimited())
            return;
        List<DownloadTask2> checkedTasks = new ArrayList<DownloadTask2>();
        for (Integer pos : adapter.getCheckedPositions()) {
            checkedTasks.add(adapter.getTaskAt(pos));
        }
        for (DownloadTask2 task : checkedTasks) {
            if (task != null) {
                // state 5 with a missing file needs confirmation before retrying
                if (task.status == 5 && task.isFileMissing()) {
                    showConfirmDialog(task);
                }

                else {
                    // restartTask can return a task with a new id, so the old id is kept and
                    // synced with the video data manager for video tasks.
                    int oldTaskId = task.getTaskId();
                    DownloadTask2 new_task = taskManager.restartTask(task.getTaskId());
                    if (new_task != null && (new_task.isVideoTask() || (new_task.isVideoPage()))) {
                        IVideoDataManager mgr = BrowserEngine.getInstance().getVideoDataManager();
                        if (mgr != null)
                            mgr.syncDownloadTaskStatus(oldTaskId, new_task.getTaskId());
                    }
                    adapter.loadTasks();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Runs even when a confirmation dialog was opened, so the window leaves the enabled state
        // at once.
        disable();
        adapter.requestRefresh(true);

    }

    /**
     * The message embeds the task's total size as a size string. A click on the view with id 100
     * checks status again and retries only status 5: it clears pending, resets the task, starts
     * the download through the security manager, saves it to the database and restarts it. Ids 100
     * and 101 both dismiss the dialog; any other id leaves it open.
     */
    private void showConfirmDialog(final DownloadTask2 task) {

        String sizeStr = StringUtils.getSizeString(task.getTotalSize());
        String textContent = context.getString(R.string.oe, sizeStr);
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(ResourceHelper.getStringById(R.string.n2));
        builder.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);
        builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
        final CommonDialog tempDialog = builder.build();
        tempDialog.addContentText(textContent, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        tempDialog.setClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 100:
                        switch (task.status) {
                            case 5:
                                task.setPending(false);
                                task.resetForRetry();
                                BrowserEngine.getInstance().getSecurityManager().startDownload(task.getUrl(), task.getFileName(),
                                        1, null,false);
                                taskManager.updateTaskInDb(task);
                                taskManager.restartTask(task.getTaskId());

                                break;
                            default:
                                break;
                        }

                        tempDialog.dismiss();
                        break;
                    case 101:
                        tempDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        tempDialog.show();


    }

    /**
     * Deletes only the checked rows. Item 0 removes the tasks, item 1 also deletes their files,
     * and item 2 or any other index does nothing; the dialog is dismissed after any item.
     */
    void showDeleteOptionsDialog() {

        String arrayStr[] = ResourceHelper.getStringArray(R.array.z);
        int selectedIndex = -1;
        ItemDialogBuilder builder = new ItemDialogBuilder();
        builder.setTitle(ResourceHelper.getStringById(R.string.nh));
        builder.setLabels(arrayStr);
        selectedIndex = arrayStr.length - 1;
        builder.setSelectedIndex(selectedIndex);
        final ItemDialog dialog = builder.build();
        dialog.setItemTextColor(0,ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
        dialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
        dialog.setItemTextColor(2,ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));




	    dialog.setItemClickListener(new ButtonClickCallback() {
            @Override
            public void onItemClick(int which) {

                switch (which) {
                    case 0:
                        deleteSelected(false);
                        break;
                    case 1:
                        deleteSelected(true);
                        break;
                    case 2:
                    default:
                        break;

                }
                dialog.dismiss();
            }

            // A callback exists only when files are deleted. Success shows a toast, and a failure
            // invalidates that path in FileCacheManager. When files are wanted, each checked task
            // adds one file entry, so the file list lines up with taskIds.
            public void deleteSelected(boolean deleteFile) {
                ArrayList<Integer> taskIds = new ArrayList<Integer>();
                ArrayList<String> taskUrls = new ArrayList<String>();
                ArrayList<File> needToDeleteFiles = new ArrayList<File>();
                FileDeleteCallback callback = null;
                if (deleteFile) {
                    callback = new FileDeleteCallback() {

                        @Override
                        public void onDeleted(File taskFile) {
                            ToastHelper.showBottomToast(R.string.o4, 0);
                        }

                        @Override
                        public void onDeleteFailed(File taskFile) {
                            if (taskFile != null) {
                                String path = taskFile.getAbsolutePath();
                                if (!TextUtils.isEmpty(path))
                                    FileCacheManager.getInstance().invalidatePath(path);
                            }
                        }

                    };

                }

                for (Integer pos : adapter.getCheckedPositions()) {

                    DownloadTask2 task = adapter.getTaskAt(pos);
                    if (task != null) {
                        taskIds.add(Integer.valueOf(task.getTaskId()));
                        taskUrls.add(task.getUrl());
                        if (deleteFile) {
                            File file = DownloadManager2.getTaskFile(task);
                            needToDeleteFiles.add(file);
                        }

                    }
                }

                // Same order as the other delete path: reload first, then offer the batch to the
                // executor. A true result returns here, skipping disable(), so the window stays
                // enabled.
                adapter.loadTasks();
                if (taskManager.getTaskExecutor().handleBatchDelete(taskIds, needToDeleteFiles))
                    return;
                taskManager.deleteTasks(taskIds, deleteFile, callback, needToDeleteFiles, taskUrls);
                adapter.removeTasksById(taskIds);
                // Leaves the enabled state before the refresh, so refreshState below rebuilds the
                // bottom bar.
                disable();
                adapter.requestRefresh(false);
                refreshState();


            }

        });
        dialog.show();

    }
}
