/*
 * Supplies the file-category list: one entry per type from the shared manager's type list, or five
 * fixed named entries while that list is empty. Task and operation callbacks rebuild the items and
 * post delayed handler messages. Message 1 refreshes the list after 100 ms and message 0 switches
 * to mode 1 after 300 ms; each is removed before it is reposted, so bursts merge. Item clicks only
 * act once clickEnabled is set by requestRefresh; they record a stat, then open a sub-page either
 * at once or from a login callback. onDetached removes the listeners and drops any queued
 * messages.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileTypeInfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.BaseFileListAdapter;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.weiyun.offline.OfflineManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class WeiyunFilePage extends BaseFileListAdapter<WeiyunFilePage.FileEntry> implements WeiyunManager.TaskListener, WeiyunManager.OperationListener {

    /**
     * Keeps setSortMode from starting a second load; onProgress and onCountChanged clear it.
     */
    private boolean refreshing = false;

    /**
     * Bound to the main looper, so work posted from manager callbacks touches the adapter and
     * views on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    WeiyunFilePage.this.setMode(1);
                    break;
                case 1:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * While true, rows are the fixed entries and onBindCell skips task-count lookups.
     */
    private boolean listEmpty = true;
    private boolean clickEnabled = false;
    private boolean loadPending = false;
    private WeiyunManager offlineManager = WeiyunManager.getInstance();

    public WeiyunFilePage(FileBrowserWindow frame, FilePageParam pageParam, ScrollbarRecyclerView view) {
        super(frame, pageParam, view);
        // Only the task listener is added here; onStart adds the operation listener on its
        // mobile-warning path.
        offlineManager.addTaskListener(this);
    }

    /**
     * Entries come either from a server type, where fileName holds the type id, or from a bare
     * display name, where fileName stays null.
     */
    public class FileEntry {

        public String fileName = null;
        public String displayName = null;
        public int count = 0;
        public int type = 0;
        public String path = null;
        public String typeId = null;

        public FileEntry(FileTypeInfo info) {
            this.typeId = info.typeId;
            this.fileName = info.typeId; // the task counts take it as the type's id
            this.displayName = info.typeName;
            this.count = info.total;
            this.type = info.showType;
        }

        protected FileEntry(String name) {
            this.displayName = name;
        }
    }

    /**
     * Despite its name this adds nothing to the list. It compares the entry's fileName with five
     * string resources and records a stat action for a match; three of the names share one action.
     * A null or empty fileName records nothing.
     */
    private void addItem(FileEntry entry) {
        if (!TextUtils.isEmpty(entry.fileName)) {
            if (entry.fileName.equals(ResourceHelper.getStringById(R.string.ys))) {
                StatCollector.getInstance().recordAction(443);
            }
            if (entry.fileName.equals(ResourceHelper.getStringById(R.string.yt))) {
                StatCollector.getInstance().recordAction(444);
            }
            if (entry.fileName.equals(ResourceHelper.getStringById(R.string.yu))) {
                StatCollector.getInstance().recordAction(444);
            }
            if (entry.fileName.equals(ResourceHelper.getStringById(R.string.yv))) {
                StatCollector.getInstance().recordAction(444);
            }
            if (entry.fileName.equals(ResourceHelper.getStringById(R.string.yw))) {
                StatCollector.getInstance().recordAction(447);
            }
        }
    }

    /**
     * Each call sets the manager's sync flag and installs a fresh type-change listener, which
     * schedules a debounced list refresh.
     */
    private void syncOfflineState(boolean enabled) {
        offlineManager.setSyncEnabled(enabled);
        OfflineManager.instance.setTypeChangeListener(new OfflineManager.TypeChangeListener() {

            @Override
            public void onChanged() {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessageDelayed(1, 100);
            }
        });
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        EditableItemBase holder = new EditableItemBase();
        WeiyunFileItemView itemView = new WeiyunFileItemView(fileOperator.context);
        itemView.setHighlighted(false);
        itemView.setupItem();
        holder.contentView = itemView;
        return holder;

    }

    @Override
    public void onStart() {

        // Only this path registers for operation callbacks, so onOperationDone and
        // onOperationResult arrive only after it.
        if (offlineManager.shouldWarnMobile()) {
            offlineManager.addOperation(this);
            offlineManager.cancelAll();
        }
        else {
            requestRefresh();
        }
    }

    @Override
    public void setSortMode(byte state) {
        // State 2 rebuilds the rows at once from the cached type list. Any other state starts a
        // load, unless one is already running.
        if (state == 2) {
            LinkedList<FileTypeInfo> types = offlineManager.getFileTypes();
            listEmpty = types == null || types.isEmpty();
            if (listEmpty) {
                items.clear();
                addDefaultEntries();
            }
            else {
                items.clear();
                Iterator<FileTypeInfo> it = types.iterator();
                while (it.hasNext()) {
                    items.add(new FileEntry(it.next()));
                }
                requestRefresh();
            }
            // Sync is turned on only while the list is empty, and only while the title flag is
            // unset.
            if (canGoBack()) {
                syncOfflineState(listEmpty);
            }
            notifyDataSetChanged();
        }
        else if (refreshing == false) {
            refreshing = true;
            if (offlineManager.shouldWarnMobile()) {
                clickEnabled = false;
                // This sets how many requestRefresh calls it takes before clicks work. With an
                // empty list it takes two calls, and with a non-empty list it takes one.
                loadPending = listEmpty ? false : true;
                offlineManager.cancelAll();
            }
            else {
                requestRefresh();
            }
            syncOfflineState(false);
            if (state == 1) {
                WeiyunManager.clearFlags();
            }
        }
    }

    @Override
    public void onItemClick(View item, int position, EditableItemBase holder) {
        // The holder's content view replaces the view passed in, and a null holder means the click
        // is ignored.
        if (holder != null) {
            item = holder.contentView;
        }
        else {
            item = null;
        }
        if (item != null && clickEnabled) {
            // Clicks are dropped during a page transition or while the page view is covered.
            if (item instanceof WeiyunFileItemView && !fileOperator.isTransitioning() && !pageView.isPageShown()) {
                FileEntry entry = ((WeiyunFileItemView)item).getItem();
                addItem(entry);
                FilePageParam pageParam = FilePageParamFactory.createWeiyunPageParam(entry);
                pageParam.animate = false;
                final WeiyunManager manager = WeiyunManager.getInstance();
                // When needsLogin() is false the page opens at once with needLogin set to true.
                // Otherwise the page opens only from onLogin, with needLogin set to false.
                if (!manager.needsLogin()) {
                    pageParam.needLogin = true;
                    fileOperator.openPage(pageParam);
                }
                else {
                    final FilePageParam param = pageParam;
                    WeiyunManager.AccountCallback accountCallback = new WeiyunManager.AccountCallback() {

                        @Override
                        public void onLogin() {
                            param.needLogin = false;
                            fileOperator.openPage(param);
                        }
                    };
                    manager.login(accountCallback, false);
                }
            }
        }
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Do nothing
    }

    @Override
    public void onItemCheckChanged(View v, int position, boolean value) {
        // Do nothing
    }

    @Override
    public void onItemSelectChanged(View v, int position, EditableItemBase view) {
        // Do nothing
    }

    @Override
    public int getSpanSize(int position) {
        return 0;
    }

    @Override
    public void onBindCell(EditableItemBase view, int position, int type) {
        // super.onBindCell still runs when the position is out of range.
        if (position >= 0 && position < items.size()) {
            FileEntry entry = items.get(position);
            View item = view.contentView;
            if (item != null && item instanceof WeiyunFileItemView) {
                WeiyunFileItemView weiyunItem = (WeiyunFileItemView)item;
                weiyunItem.setItem(entry);
                weiyunItem.setCollapsed(true);
                if (!listEmpty) {
                    // The badge adds the two managers' counts for this type id; for example 2 + 3
                    // shows "5", and 0 + 0 hides the badge.
                    int count = offlineManager.getTaskCount(entry.fileName);
                    int subCount = OfflineManager.instance.getTypeTaskCount(entry.fileName);
                    weiyunItem.setTaskCount(count + subCount);
                }
            }
        }
        super.onBindCell(view, position, type);
    }

    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public boolean onItemLongClick(View item, int position) {
        return false;
    }

    @Override
    public void onStateChanged(boolean isStart) {
        // An end of loading is handled the same way as a progress update.
        if (!isStart) {
            onProgress(0);
        }
    }

    @Override
    public void onProgress(int progress) {
        refreshing = false;
        // When this page is not on top, only the mode switch is scheduled and the items are left
        // as they are.
        if (!fileOperator.isTopPage(pageView)) {
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessageDelayed(0, 300);
            return;
        }
        LinkedList<FileTypeInfo> types = offlineManager.getFileTypes();
        if (types != null && !types.isEmpty()) {
            items.clear();
            Iterator<FileTypeInfo> it = types.iterator();
            while (it.hasNext()) {
                items.add(new FileEntry(it.next()));
            }
            // The first non-empty result flips the page to server entries and counts as a
            // requestRefresh call.
            if (listEmpty) {
                listEmpty = false;
                requestRefresh();
            }
        }
        // The list refresh, at 100 ms, comes before the mode switch at 300 ms.
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 100);
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, 300);

        // Setting this flag makes canGoBack return false from then on.
        BrowserEngine.getInstance().getPreferences().putLong(WeiyunManager.titleKey, Calendar.getInstance().getTimeInMillis());
        WeiyunManager.putFlag(WeiyunManager.titleKey, true);
    }

    @Override
    public void onCountChanged(int count) {
        refreshing = false;
        // Unlike onProgress, this does not remove queued mode switches before posting another.
        uiHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void onOperationDone(boolean tidyUp) {
        // A tidy-up result loads the pending page in place of a refresh.
        if (tidyUp == true) {
            fileOperator.loadPendingPage();
        }
        else {
            requestRefresh();
        }
    }

    @Override
    public void onOperationResult(boolean succeed, int result) {
        if (succeed) {
            requestRefresh();
        }
    }

    @Override
    public void onErrorCode(int code) {
        fileOperator.showMessageText(ResourceHelper.getStringById(R.string.bn));
        // The message always shows; only login type 2 also counts as a refresh request.
        if (BrowserEngine.getInstance().getSettings().getLoginType() == 2) {
            requestRefresh();
        }
    }

    // The first call only marks the load as pending; a later call enables item clicks.
    public void requestRefresh() {
        // Only the mobile-warning branch of setSortMode sets loadPending back to false.
        if (loadPending == false) {
            loadPending = true;
        }
        else {
            clickEnabled = true;
        }
    }

    @Override
    public void onDetached() {
        // Removing both listeners and the queued messages stops callbacks and the handler from
        // touching this adapter after it is detached.
        offlineManager.removeTaskListener(this);
        offlineManager.removeOperationListener(this);
        OfflineManager.instance.clearCurrentRequest();
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
    }

    public void addDefaultEntries() {
        // These entries are built from names only, so their fileName is null: addItem records
        // nothing for them and onBindCell shows no badge.
        items.add(new FileEntry(ResourceHelper.getStringById(R.string.ys)));
        items.add(new FileEntry(ResourceHelper.getStringById(R.string.yt)));
        items.add(new FileEntry(ResourceHelper.getStringById(R.string.yu)));
        items.add(new FileEntry(ResourceHelper.getStringById(R.string.yv)));
        items.add(new FileEntry(ResourceHelper.getStringById(R.string.yw)));
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public boolean canGoBack() {
        // This returns true until onProgress sets the title flag.
        return WeiyunManager.getFlag(WeiyunManager.titleKey) == false;
    }
}
