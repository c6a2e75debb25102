/*
 * Keeps the in-memory list of summary entries for one ReadInstance key and relays ReadManager
 * callbacks to registered SummaryListener objects. The constructor registers with the ReadManager
 * singleton. startWorker must then run, so that onItemsChanged and the post methods have a
 * HandlerThread and Handler to use. release later unregisters, clears the listeners and quits that
 * thread, in that order. Callbacks are packed into Bundles and replayed on the worker thread,
 * where handleTypeEvent and handleStatusChange ask the subclass's prepareCurrent and shouldRefresh
 * to fill entries and then notify primary listeners through onSummaryUpdated or secondary ones
 * through onSummaryChanged. readEntry and writeEntry serialize one entry in a fixed field order,
 * and readEntry, like recalculateOffsets, fills offsetById with running sums of each entry's index
 * field.
 */
package com.tencent.mtt.external.read;

import MTT.CommentSum;
import MTT.ReadOpInfo;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SummaryController
        implements
        StatusListener,
        PageLoadListener
{
    /**
     * Primary listeners: notifyListeners calls onSummaryUpdated on each one, in the order they
     * were added.
     */
    private ArrayList<SummaryListener> listeners;
    /**
     * Secondary listeners, reached through notifySecondaryListeners, which handleStatusChange
     * calls for type 58 events.
     */
    private ArrayList<SummaryListener> secondaryListeners;
    /**
     * These key strings hold the same text as the literals that onItemsChanged and the worker
     * Handler put into and read from Bundles, so changing one side without the other breaks the
     * hand-off.
     */
    private final String statusKey = "status";
    protected final String successKey = "is_success";
    protected final String preMakePageKey = "is_pre_make_page";
    protected final String toupaiChangedKey = "is_toupai_changed";
    protected final String typeKey = "type";
    protected final String tag = "SummaryController";
    protected ReadManager dataManager;
    /**
     * Iterators over this list see a snapshot, so loops on the worker thread and listeners holding
     * the list don't hit ConcurrentModificationException when it changes; each write copies the
     * backing array.
     */
    protected CopyOnWriteArrayList<ReadItemInfo> entries = new CopyOnWriteArrayList();
    /**
     * Guards prepareCurrent in refreshAndCheckEntries and the neighbour lookups in getPreviousId
     * and getNextId.
     */
    protected final Object lock = new Object();
    public Long currentId = Long.valueOf(0L);
    protected ReadInstance params;
    /**
     * Maps a parsed article id to its position in entries; indexOf, markPageRead, getPreviousId
     * and getNextId depend on it matching the list order.
     */
    protected HashMap<Long, Integer> indexById = new HashMap();
    protected String currentKey;
    protected ThemeTextView widget = new ThemeTextView(BrowserEngine.getInstance().getContext());
    /**
     * Maps a parsed article id to the sum of the index fields of all entries before it; readEntry
     * and recalculateOffsets fill it.
     */
    protected HashMap<Long, Integer> offsetById = new HashMap();
    protected Long lastPageId = Long.valueOf(0L);

    /**
     * Running total of the index fields processed so far; each entry's offset is this value before
     * its own index is added.
     */
    protected int runningOffset = 0;
    /**
     * Created by startWorker and null until then, so onItemsChanged and postReload throw if they
     * are called first.
     */
    HandlerThread workThread;
    private Handler messageHandler;

    /**
     * Registers as both summary and cell listener on ReadManager but does not create the worker,
     * so startWorker has to follow before any message is posted.
     */
    public SummaryController(ReadInstance readInstance)
    {
        this.params = readInstance;
        this.dataManager = ReadManager.getInstance();
        this.listeners = new ArrayList();
        this.secondaryListeners = new ArrayList();
        this.currentKey = this.params.key;
        this.dataManager.addSummaryListener(this);
        this.dataManager.addCellListener(this);
    }

    /**
     * Message 7 clears both listener lists on the worker thread; release queues it ahead of the
     * quit message so that the clear runs before the looper stops.
     */
    private void postReset()
    {
        Message message = this.messageHandler.obtainMessage(7);
        this.messageHandler.sendMessage(message);
    }

    /**
     * prepareCurrent refills entries for currentKey under the lock, so the result says whether the
     * subclass found anything for that key.
     */
    private boolean refreshAndCheckEntries()
    {
        boolean hasEntries = false;
        synchronized (this.lock)
        {
            prepareCurrent(this.currentKey);
            if ((this.entries != null) && (this.entries.size() > 0)) {
                hasEntries = true;
            }
            return hasEntries;
        }
    }

    /**
     * Tries the database row for articleId and key first. If the cursor is null or empty, or the
     * mapping throws (the exception is swallowed), it falls back to ReadManager.getReadRecord,
     * whose result is returned as is, null included.
     */
    public ReadArticleInfo findPageInfo(String articleId, String key)
    {
        Cursor cursor = this.dataManager.queryRows(articleId, key, this.params.shown);
        ReadArticleInfo pageInfo = null;
        if (cursor != null) {
            try
            {
                if (cursor.moveToFirst()) {
                    pageInfo = PageInfoMapper.fromCursor(cursor, this.params.shown);
                }
            }
            catch (Exception e) {}finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (pageInfo == null) {
            pageInfo = this.dataManager.getReadRecord(articleId);
        }
        return pageInfo;
    }

    /**
     * Reads one entry in exactly the field order writeEntry uses; reordering either side corrupts
     * every later field in the stream. Strings that were null when written come back empty.
     */
    public ReadItemInfo readEntry(DataInputStream input)
            throws IOException
    {
        try
        {
            ReadItemInfo itemInfo = new ReadItemInfo();
            itemInfo.article = new ReadArticleInfo();
            itemInfo.article.articleId = input.readUTF();
            itemInfo.index = input.readInt();
            // The offset is recorded before this entry's index is added, so entries must be read
            // in list order after clear() has reset runningOffset. Example: index values 4 then 6
            // give offsets 0 and 4 and leave runningOffset at 10. Ids that don't parse share key
            // 0.
            this.offsetById.put(StringUtils.parseLong(itemInfo.article.articleId, 0L), Integer.valueOf(this.runningOffset));
            this.runningOffset += itemInfo.index;
            itemInfo.offset = input.readInt();
            itemInfo.size = input.readInt();
            itemInfo.article.tagName = input.readUTF();
            itemInfo.article.coverImage = input.readUTF();
            itemInfo.article.category = input.readUTF();
            itemInfo.article.extraInfo = input.readUTF();
            itemInfo.article.sourceUrl = input.readUTF();
            itemInfo.article.position = input.readShort();
            itemInfo.article.imageCount = input.readShort();
            itemInfo.article.loadState = input.readShort();
            itemInfo.article.title = input.readUTF();
            itemInfo.article.loadedCount = input.readShort();
            itemInfo.article.retryCount = input.readShort();
            itemInfo.article.sizeBytes = input.readLong();
            itemInfo.article.downloadedBytes = input.readLong();
            itemInfo.article.visible = input.readBoolean();
            itemInfo.article.linkUrl = input.readUTF();
            itemInfo.article.coverLink = input.readUTF();
            itemInfo.article.totalBytes = input.readLong();
            itemInfo.article.lastModified = input.readLong();
            itemInfo.selected = input.readBoolean();
            itemInfo.article.viewCount = input.readInt();
            itemInfo.article.likeCount = input.readInt();
            return itemInfo;
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * Resets the ids, the entries, both id maps and the running sum; the listeners and the worker
     * are left untouched.
     */
    public void clear()
    {
        this.currentId = Long.valueOf(0L);
        this.lastPageId = Long.valueOf(0L);
        this.entries.clear();
        this.indexById.clear();
        this.offsetById.clear();
        this.runningOffset = 0;
    }

    /**
     * Rebuilds runningOffset from the entries before start, then records offsets from start on.
     * Like readEntry, this loop keys by the parsed articleId.
     */
    protected void recalculateOffsets(int start)
    {
        int size = this.entries.size();
        // Example: with index values 3, 5 and 2 and start 1, the first loop sums to 3, then entry
        // 1 gets offset 3 and entry 2 gets offset 8, ending at 10. Offsets stored for entries
        // before start are left unchanged.
        this.runningOffset = 0;
        int i = 0;
        while ((i < start) && (i < size))
        {
            this.runningOffset += this.entries.get(i).index;
            i += 1;
        }
        while (start < size)
        {
            Long id = StringUtils.parseLong(this.entries.get(start).article.articleId, 0L);
            this.offsetById.put(id, Integer.valueOf(this.runningOffset));
            this.runningOffset += this.entries.get(start).index;
            start += 1;
        }
    }

    @Override
    public void onStatusChanged(int type, int status) {}

    @Override
    public void onItemsChanged(int type, int status, ReadFlags flags, PictureLoadOptions options, List<ReadArticleInfo> items, int instanceId)
    {
        if ((options.enabled) && (instanceId == this.params.instanceId)) {
            // Type 58 becomes message 1 (handleStatusChange), which needs no pre-make or toupai
            // flags; every other type becomes message 0 (handleTypeEvent).
            if (type == 58) {
                if (this.workThread.isAlive())
                {
                    Message message = this.messageHandler.obtainMessage(1);
                    Bundle data = new Bundle();
                    data.putInt("type", type);
                    data.putBoolean("is_success", flags.completed);
                    data.putInt("status", status);
                    message.setData(data);
                    this.messageHandler.sendMessage(message);
                }
            } else if (this.workThread.isAlive())
            {
                Message message = this.messageHandler.obtainMessage(0);
                Bundle data = new Bundle();
                data.putInt("type", type);
                data.putBoolean("is_success", flags.completed);
                data.putInt("status", status);
                data.putBoolean("is_pre_make_page", flags.partial);
                data.putBoolean("is_toupai_changed", flags.toupaiExpired);
                message.setData(data);
                this.messageHandler.sendMessage(message);
                // The stat report goes out only for non-partial events, and like the message, only
                // while the worker is alive.
                if (!flags.partial)
                {
                    ReadOpInfo opInfo = new ReadOpInfo();
                    opInfo.opType = 32;
                    StatManager3.getInstance().reportReadOp(opInfo);
                }
            }
        }
    }

    /**
     * atTop is true when ReadManager's news position for currentKey is 0. When success is true and
     * status is 0, shouldRefresh(atTop, true) decides the flag; otherwise success passes through
     * unchanged, e.g. success true with status 2 reports true without any refresh.
     */
    public void handleStatusChange(int type, int status, boolean success)
    {
        if (type == 58)
        {
            boolean atTop;
            if (this.dataManager.getNewsPosition(this.currentKey) == 0) {
                atTop = true;
            } else {
                atTop = false;
            }
            notifySecondaryListeners(success && status == 0 ? shouldRefresh(atTop, true) : success, status, atTop, this.entries);
        }
    }

    /**
     * Only types 56 and 57 are handled, and 57 marks a load-more request. atTop comes from
     * params.firstShow while the instance is shown, and from a zero news position otherwise.
     */
    public void handleTypeEvent(int type, int status, boolean success, boolean preMakePage, boolean toupaiChanged)
    {
        boolean refreshAll = true;
        if ((type == 56) || (type == 57))
        {
            boolean loadMore;
            if (type == 57) {
                loadMore = true;
            } else {
                loadMore = false;
            }
            boolean atTop;
            if (this.params.shown) {
                atTop = this.params.firstShow;
            } else {
                atTop = this.dataManager.getNewsPosition(this.currentKey) == 0;
            }
            // Takes the no-refresh path for a pre-made page, or when the status is nonzero, the
            // key has no URL and neither the toupai nor the channel changed. Example: status 1, no
            // URL and no change flags skips shouldRefresh(atTop, !loadMore).
            if (((status != 0) && (!ReadManager.getInstance().hasUrl(this.currentKey)) && (!toupaiChanged) && (!this.params.channelChanged)) || (preMakePage))
            {
                // With an empty list, prepareCurrent is tried first, and shouldRefresh runs only
                // if the list is still empty; listeners then get the caller's success flag. A
                // non-empty list reports false.
                if ((this.entries != null) && (this.entries.size() <= 0))
                {
                    prepareCurrent(this.currentKey);
                    if (this.entries.size() <= 0) {
                        // refreshAll is true at this point, so this passes !loadMore, the same
                        // argument the other branch uses.
                        shouldRefresh(atTop, loadMore ? false : refreshAll);
                    }
                    notifyListeners(success, atTop, status, loadMore, preMakePage, this.entries);
                }
                else
                {
                    notifyListeners(false, atTop, status, loadMore, preMakePage, this.entries);
                }
            }
            else if (shouldRefresh(atTop, !loadMore))
            {
                notifyListeners(true, atTop, status, loadMore, preMakePage, this.entries);
            }
            else
            {
                notifyListeners(false, atTop, status, loadMore, preMakePage, this.entries);
            }
        }
    }

    @Override
    public void onListLoaded(int type, boolean success, ArrayList<Long> ids, PictureLoadOptions options, ArrayList<RelatedItem> relatedItems, int instanceId) {}

    public abstract void onPageUpdated(String key);

    public abstract void onStateChanged(boolean state);

    public abstract void onVisibilityChanged(boolean visible);

    /**
     * Requests the summary for params.key at timestamp. The read state is set to 2 only when a
     * network is connected, keyed by params.key when checkCache is set and by the summary URL for
     * timestamp otherwise. Any exception from these calls is swallowed.
     */
    public void updateRemote(long timestamp, int priority, boolean highlight, boolean checkCache)
    {
        try
        {
            this.dataManager.loadSummary(this.params.key, Long.valueOf(timestamp), priority, highlight, this.params.instanceId, checkCache, this.params.autoPlay);
            if (Apn.isNetworkConnected()) {
                if (checkCache) {
                    this.dataManager.updateReadState(2, this.params.key);
                } else {
                    this.dataManager.updateReadState(2, this.dataManager.getSummaryUrl(Long.valueOf(timestamp), false));
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Message 3 makes the add run on the worker thread, like the other post methods for their own
     * codes; each needs startWorker first, or messageHandler is null.
     */
    public void postAddListener(SummaryListener listener)
    {
        Message message = this.messageHandler.obtainMessage(3);
        message.obj = listener;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Appends only if no existing entry has the same articleId, ignoring case, found by a linear
     * scan. An exception, such as from an existing entry with a null articleId, is swallowed and
     * leaves the list unchanged.
     */
    protected void addEntry(ReadItemInfo itemInfo)
    {
        try
        {
            boolean exists = false;
            Iterator<ReadItemInfo> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().article.articleId.equalsIgnoreCase(itemInfo.article.articleId))
                {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                this.entries.add(itemInfo);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Null strings are written as empty strings because DataOutputStream.writeUTF rejects null.
     * writeUTF also throws UTFDataFormatException for strings longer than 65535 encoded bytes, and
     * writeShort keeps only the low 16 bits.
     */
    public void writeEntry(ReadItemInfo itemInfo, DataOutputStream output)
            throws IOException
    {
        try
        {
            output.writeUTF(itemInfo.article.articleId == null ? "" : itemInfo.article.articleId);
            output.writeInt(itemInfo.index);
            output.writeInt(itemInfo.offset);
            output.writeInt(itemInfo.size);
            output.writeUTF(itemInfo.article.tagName == null ? "" : itemInfo.article.tagName);
            output.writeUTF(itemInfo.article.coverImage == null ? "" : itemInfo.article.coverImage);
            output.writeUTF(itemInfo.article.category == null ? "" : itemInfo.article.category);
            output.writeUTF(itemInfo.article.extraInfo == null ? "" : itemInfo.article.extraInfo);
            output.writeUTF(itemInfo.article.sourceUrl == null ? "" : itemInfo.article.sourceUrl);
            output.writeShort(itemInfo.article.position);
            output.writeShort(itemInfo.article.imageCount);
            output.writeShort(itemInfo.article.loadState);
            output.writeUTF(itemInfo.article.title == null ? "" : itemInfo.article.title);
            output.writeShort(itemInfo.article.loadedCount);
            output.writeShort(itemInfo.article.retryCount);
            output.writeLong(itemInfo.article.sizeBytes);
            output.writeLong(itemInfo.article.downloadedBytes);
            output.writeBoolean(itemInfo.article.visible);
            output.writeUTF(itemInfo.article.linkUrl == null ? "" : itemInfo.article.linkUrl);
            output.writeUTF(itemInfo.article.coverLink == null ? "" : itemInfo.article.coverLink);
            output.writeLong(itemInfo.article.totalBytes);
            output.writeLong(itemInfo.article.lastModified);
            output.writeBoolean(itemInfo.selected);
            output.writeInt(itemInfo.article.viewCount);
            output.writeInt(itemInfo.article.likeCount);
            return;
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * Message 12; the handler skips it when the list is null.
     */
    public void postCommentCounts(ArrayList<CommentSum> commentSums)
    {
        Message message = this.messageHandler.obtainMessage(12);
        message.obj = commentSums;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Listeners run on the calling thread, which is the worker when reached through
     * handleStatusChange, and they receive the live entries list rather than a copy.
     */
    protected void notifySecondaryListeners(boolean success, int status, boolean atTop, CopyOnWriteArrayList<ReadItemInfo> items)
    {
        if ((this.secondaryListeners != null) && (this.secondaryListeners.size() > 0))
        {
            Iterator<SummaryListener> iterator = this.secondaryListeners.iterator();
            while (iterator.hasNext())
            {
                SummaryListener listener = iterator.next();
                listener.onSummaryChanged(success, status, atTop, items);
            }
        }
    }

    protected void notifyListeners(boolean success, boolean atTop, int status, boolean loadMore, boolean preMakePage, CopyOnWriteArrayList<ReadItemInfo> items)
    {
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            Iterator<SummaryListener> iterator = this.listeners.iterator();
            while (iterator.hasNext())
            {
                SummaryListener listener = iterator.next();
                listener.onSummaryUpdated(success, status, atTop, loadMore, preMakePage, items);
            }
        }
    }

    protected abstract boolean shouldRefresh(boolean atTop, boolean refreshAll);

    /**
     * Creates the thread and Handler that every post method, onItemsChanged and release depend on.
     */
    public void startWorker()
    {
        this.workThread = new HandlerThread("SummaryController_HandlerThread");
        this.workThread.start();
        // All listener bookkeeping and event handling runs on this worker thread
        this.messageHandler = new Handler(this.workThread.getLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                Bundle data;
                int type;
                // Case 0 breaks out to the handleTypeEvent call after the switch; every other
                // handled code returns inside its case, and unknown codes are ignored.
                switch (message.what)
                {
                default:
                    return;
                case 11:
                    SummaryController.this.markPageRead((String)message.obj);
                    return;
                case 12:
                    if (message.obj != null) {
                        SummaryController.this.applyCommentCounts((ArrayList) message.obj);
                    }
                    return;
                case 10:
                    SummaryController.this.removeUnresolved();
                    return;
                case 8:
                    // Quitting the looper ends the thread, and later messages are not handled, so
                    // this has to stay the last message release sends.
                    if (SummaryController.this.workThread.getLooper() != null) {
                        SummaryController.this.workThread.getLooper().quit();
                    }
                    return;
                case 7:
                    SummaryController.this.clearListeners();
                    return;
                case 6:
                    SummaryController.this.removeSecondaryListener((SummaryListener) message.obj);
                    return;
                case 5:
                    SummaryController.this.addSecondaryListener((SummaryListener) message.obj);
                    return;
                case 4:
                    SummaryController.this.removeListener((SummaryListener) message.obj);
                    return;
                case 3:
                    SummaryController.this.addListener((SummaryListener) message.obj);
                    return;
                case 2:
                    SummaryController.this.reloadCurrent();
                    return;
                case 1:
                    data = message.getData();
                    type = data.getInt("type");
                    int status = data.getInt("status");
                    boolean success = data.getBoolean("is_success");
                    SummaryController.this.handleStatusChange(type, status, success);
                    return;
                case 0:
                    break;
                }
                data = message.getData();
                SummaryController.this.handleTypeEvent(data.getInt("type"), data.getInt("status"), data.getBoolean("is_success"), data.getBoolean("is_pre_make_page"), data.getBoolean("is_toupai_changed"));
            }
        };
    }

    public void addListener(SummaryListener listener)
    {
        if ((this.listeners != null) && (!this.listeners.contains(listener))) {
            this.listeners.add(listener);
        }
    }

    protected abstract void onPageLoad(String key);

    /**
     * commentCountMap turns the list into an id-to-count map. Each entry whose id parses to a
     * positive value found in the map gets that count in viewCount; unparsable ids become -1 and
     * are skipped, as are null entries or articles.
     */
    public void applyCommentCounts(ArrayList<CommentSum> commentSums)
    {
        HashMap<Long, Integer> counts = ReadManager.commentCountMap(commentSums);
        int size = this.entries.size();
        int i = 0;
        while (i < size)
        {
            ReadItemInfo entry = this.entries.get(i);
            if ((entry != null) && (entry.article != null))
            {
                Long id = StringUtils.parseLong(entry.article.articleId, -1L);
                if ((id != null) && (id.longValue() > 0L) && (counts.containsKey(id)))
                {
                    Integer count = counts.get(id);
                    if (count != null) {
                        entry.article.viewCount = count.intValue();
                    }
                }
            }
            i += 1;
        }
    }

    /**
     * Delegates to the subclass's onPageLoad for currentKey and swallows any exception; message 2
     * runs it on the worker thread.
     */
    public void reloadCurrent()
    {
        try
        {
            onPageLoad(this.currentKey);
        }
        catch (Exception e) {}
    }

    public void postRemoveListener(SummaryListener listener)
    {
        Message message = this.messageHandler.obtainMessage(4);
        message.obj = listener;
        this.messageHandler.sendMessage(message);
    }

    protected abstract void prepareCurrent(String key);

    public abstract int getReadCount(String articleId);

    public CopyOnWriteArrayList<ReadItemInfo> getEntries()
    {
        return this.entries;
    }

    public void removeListener(SummaryListener listener)
    {
        if ((this.listeners != null) && (this.listeners.contains(listener))) {
            this.listeners.remove(listener);
        }
    }

    public void clearListeners()
    {
        if ((this.listeners != null) && (this.listeners.size() > 0)) {
            this.listeners.clear();
        }
        if ((this.secondaryListeners != null) && (this.secondaryListeners.size() > 0)) {
            this.secondaryListeners.clear();
        }
    }

    public void postAddSecondaryListener(SummaryListener listener)
    {
        Message message = this.messageHandler.obtainMessage(5);
        message.obj = listener;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Message 11 carries the id as obj, and markPageRead runs with it on the worker thread.
     */
    public void postPageUpdate(String articleId)
    {
        Message message = this.messageHandler.obtainMessage(11, articleId);
        this.messageHandler.sendMessage(message);
    }

    /**
     * Unlike the other post methods, this checks that the thread is alive before sending.
     */
    public void postReload()
    {
        if (this.workThread.isAlive()) {
            this.messageHandler.sendEmptyMessage(2);
        }
    }

    public void addSecondaryListener(SummaryListener listener)
    {
        if ((this.secondaryListeners != null) && (!this.secondaryListeners.contains(listener))) {
            this.secondaryListeners.add(listener);
        }
    }

    /**
     * Resolves the id through indexById, with unparsable ids using key -1. If the index lies
     * inside entries, it sets position to 1 and loadedCount to 0 on that entry's article.
     */
    public void markPageRead(String articleId)
    {
        if (articleId != null)
        {
            Long id = StringUtils.parseLong(articleId, -1L);
            Integer index = this.indexById.get(id);
            if ((index != null) && (index.intValue() > -1) && (index.intValue() < this.entries.size()))
            {
                ReadItemInfo entry = this.entries.get(index.intValue());
                entry.article.position = 1;
                entry.article.loadedCount = 0;
            }
        }
    }

    /**
     * Returns the id of the entry just before articleId in entries. The first entry (index 0), an
     * unknown id or an empty argument give null.
     */
    public String getPreviousId(String articleId)
    {
        synchronized (this.lock)
        {
            if (!TextUtils.isEmpty(articleId))
            {
                Integer index = this.indexById.get(StringUtils.parseLong(articleId, -1L));
                if ((index != null) && (index.intValue() - 1 >= 0)) {
                    return this.entries.get(index.intValue() - 1).article.articleId;
                }
            }
            return null;
        }
    }

    /**
     * Unregisters from ReadManager first so it stops calling back, then queues the listener reset
     * and the looper quit, in that order, on the worker thread.
     */
    public void release()
    {
        this.dataManager.removeCellListener(this);
        this.dataManager.removeSummaryListener(this);
        postReset();
        this.messageHandler.sendEmptyMessage(8);
    }

    public void postRemoveSecondaryListener(SummaryListener listener)
    {
        Message message = this.messageHandler.obtainMessage(6);
        message.obj = listener;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Counterpart of getPreviousId: the last entry gives null, e.g. index 4 in a list of 5.
     */
    public String getNextId(String articleId)
    {
        synchronized (this.lock)
        {
            if (!TextUtils.isEmpty(articleId))
            {
                Integer index = this.indexById.get(StringUtils.parseLong(articleId, -1L));
                if ((index != null) && (index.intValue() + 1 < this.entries.size())) {
                    return this.entries.get(index.intValue() + 1).article.articleId;
                }
            }
            return null;
        }
    }

    public void removeSecondaryListener(SummaryListener listener)
    {
        if ((this.secondaryListeners != null) && (this.secondaryListeners.contains(listener))) {
            this.secondaryListeners.remove(listener);
        }
    }

    /**
     * Not a plain read: it reruns prepareCurrent for currentKey under the lock before checking the
     * size.
     */
    public boolean hasEntries()
    {
        return refreshAndCheckEntries();
    }

    /**
     * Returns 0 for an unknown id, the same value the first entry gets, so the two cases can't be
     * told apart. Unparsable ids look up key 0.
     */
    public int getOffset(String articleId)
    {
        if (this.offsetById != null)
        {
            Integer offset = this.offsetById.get(StringUtils.parseLong(articleId, 0L));
            if (offset != null) {
                return offset.intValue();
            }
        }
        return 0;
    }

    /**
     * Does the same removal as release, but without clearing listeners or stopping the worker.
     */
    public void unregisterListeners()
    {
        this.dataManager.removeSummaryListener(this);
        this.dataManager.removeCellListener(this);
    }

    /**
     * Returns the article's priority at the position indexOf gives, or -1 when the id is unknown
     * or the stored index lies outside entries.
     */
    public int extractTitle(String articleId)
    {
        int i = indexOf(articleId);
        if ((i < 0) || (i >= this.entries.size())) {
            return -1;
        }
        return this.entries.get(i).article.priority;
    }

    protected long getLastPageId()
    {
        return this.lastPageId.longValue();
    }

    /**
     * Unparsable ids look up key 0 here, while markPageRead and the neighbour lookups use -1.
     */
    public int indexOf(String articleId)
    {
        Long id = StringUtils.parseLong(articleId, 0L);
        Integer index = this.indexById.get(id);
        if (index != null) {
            return index.intValue();
        }
        return -1;
    }

    public void postRemoveUnresolved()
    {
        Message message = this.messageHandler.obtainMessage(10);
        this.messageHandler.sendMessage(message);
    }

    /**
     * Refreshes each entry's article from findPageInfo for currentKey and drops the entries with
     * no record. Removals are collected and applied after the scan, so the index loop over the
     * starting size is not shifted while it runs.
     */
    public void removeUnresolved()
    {
        int size = this.entries.size();
        LinkedList<ReadItemInfo> unresolved = new LinkedList<ReadItemInfo>();
        int i = 0;
        while (i < size)
        {
            ReadItemInfo entry = this.entries.get(i);
            if ((entry != null) && (entry.article != null))
            {
                ReadArticleInfo pageInfo = findPageInfo(entry.article.articleId, this.currentKey);
                if (pageInfo != null) {
                    entry.article = pageInfo;
                } else {
                    unresolved.add(entry);
                }
            }
            i += 1;
        }
        Iterator<ReadItemInfo> iterator = unresolved.iterator();
        while (iterator.hasNext())
        {
            ReadItemInfo entry = iterator.next();
            this.entries.remove(entry);
        }
    }
}
