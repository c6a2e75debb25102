/*
 * A home-page shortcut tile bound to one AccountInfo2 item. applyItem copies the item's title,
 * label, flags and icon onto the base tile. onDetach acts as the click handler: it picks an action
 * from the kind of item (add item, empty slot, market package, locked download, plugin of type 2,
 * or a plain URL). After a launch, the recently-used mark and the visit record are posted 3000 ms
 * later through RoutineDaemon2, or run on a new thread when RoutineDaemon2 has no instance. Add
 * mode swaps the icon for a sized add bitmap until resetState clears it. pushPending, currentUrl
 * and lastAddTime shape how openUrl picks its target and when the pending dialog may show.
 */
package com.tencent.mtt.browser.homepage;

import MTT.ReadOpInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.AccountCallback;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.push.tips.PushActions;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.urlhandler.ResourceUrls;
import com.tencent.mtt.external.read.ReadUrlHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class FastLinkCard extends FastLinkItem
{
    /**
     * 300000 ms, which is five minutes; showPendingDialog writes the same span out literally.
     */
    private final long refreshIntervalMs;
    /**
     * scaleIcon skips scaling while the current icon is this shared bitmap.
     */
    private static Bitmap defaultIcon2;
    private AccountInfo2 item;
    private boolean editable;
    private boolean cacheEnabled;
    private boolean fromCache;
    /**
     * Set by markPushPending and used up by the next openUrl, which then prefers currentUrl over
     * the URL it was given.
     */
    private boolean pushPending;
    private String currentUrl;
    /**
     * Soft reference to the plugin download task found for the item's URL. remove() cancels the
     * task if it is still reachable, and stopProgress drops the reference.
     */
    private SoftReference<DownloadTask2> cachedIcon;
    /**
     * Time of the last click onDetach accepted; it drives the 200 ms debounce.
     */
    private long lastClickTime;
    /**
     * Time a select dialog last showed. In the dirty-snapshot branch of showPendingDialog it lets
     * a dialog show at most once per 300000 ms. It starts at 0, so the first check always passes.
     */
    private long lastAddTime;
    private boolean needsRefresh;
    /**
     * Set in onDetach when an item is launched for the first time. redrawIfNeeded uses it up by
     * clearing the new badge.
     */
    private boolean needsRedraw;
    private boolean addMode;
    private int progress;
    private boolean progressVisible;
    private FastLinkListener listener;

    public FastLinkCard(HomeWorkspaceBase ws)
    {
        super(ws);
        refreshIntervalMs = 300000L;
        item = null;
        editable = false;
        cacheEnabled = false;
        fromCache = false;
        pushPending = false;
        currentUrl = "";
        cachedIcon = null;
        lastClickTime = 0L;
        lastAddTime = 0L;
        needsRefresh = false;
        needsRedraw = false;
        addMode = false;
        listener = null;
    }

    /**
     * Runs r after delay ms on RoutineDaemon2. If there is no instance, r starts at once on a new
     * thread, so the delay is lost. A null r does nothing.
     */
    private void postTask(Runnable r, int delay)
    {
        if (r == null)
            return;

        RoutineDaemon2 routine = RoutineDaemon2.getInstance();

        if (routine != null)
            routine.postDelayed(r, delay);
        else
            new Thread(r, "FastLinkActionThread").start();
    }

    /**
     * Returns false when there is no current activity. Otherwise it shows a RecommendSiteDialog
     * and returns whether it is showing. show picks the three-argument constructor, which gets
     * true.
     */
    private boolean showSelectDialog(ArrayList<AccountInfo2> items, boolean show)
    {
        boolean showing = false;
        Activity act = FunctionWindowManager.getInstance().getCurrentActivity();

        if (act != null)
        {
            RecommendSiteDialog dlg;

            if (show)
                dlg = new RecommendSiteDialog(act, items, show);
            else
                dlg = new RecommendSiteDialog(act, items);

            dlg.show();
            showing = dlg.isShowing();
        }

        return showing;
    }

    /**
     * Loads the add drawable as a square bitmap whose side comes from dimen ak, and sets it
     * through setIconInternal.
     */
    private void showAddIcon()
    {
        int sz = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ak);
        Bitmap bg = ResourceHelper.getSizedBitmap(com.tencent.mtt.R.drawable.theme_home_fastlink_add_icon, sz, sz);
        setIconInternal(bg);
    }

    /**
     * Returns true only when a select dialog actually showed. If the snapshot is not dirty, it
     * shows the read items, or asks for a refresh when there are none and returns false. If it is
     * dirty, it goes on only when 300000 ms have passed since lastAddTime and the pending-refresh
     * preference is set. It then shows the filtered items, starts an async refresh and clears the
     * preference. Either way, a dialog that shows stamps lastAddTime.
     */
    private boolean showPendingDialog()
    {
        boolean shown = true;
        System.currentTimeMillis();
        SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();

        if (!sm.isDirty())
        {
            ArrayList<AccountInfo2> items = sm.getReadItems();

            if (items != null && items.size() > 0)
            {
                if (showSelectDialog(items, false))
                {
                    lastAddTime = System.currentTimeMillis();
                    return shown;
                }
            }
            else
            {
                sm.refreshReadItems(true);
            }
        }
        else if (Math.abs(System.currentTimeMillis() - lastAddTime) >= 300000L)
        {
            if (BrowserEngine.getInstance().getPreferences().isPendingRefresh())
            {
                ArrayList<AccountInfo2> items = sm.getFilteredItems();

                if (items != null && items.size() > 0)
                {
                    if (showSelectDialog(items, true))
                    {
                        sm.runAsyncRefresh();
                        BrowserEngine.getInstance().getPreferences().setPendingRefresh(false);
                        lastAddTime = System.currentTimeMillis();
                        return shown;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Opens an item's URL with open type 6 and 33. Precondition: item is not null, because
     * item.type is read below. onDetach only calls it on a non-null item.
     */
    private void openUrl(String url)
    {
        String target = url;
        int clearId = advanceKeyframe();

        // advanceKeyframe gives the item id, or -1 with no item, so only a positive id cancels a
        // scheduled push.
        if (clearId > 0)
            PushServiceClient.getInstance().scheduleCancel(clearId);

        // A pending push is handled once. currentUrl replaces the target when it is not empty, and
        // the push state is cleared for any id except 9206.
        if (pushPending)
        {
            pushPending = false;
            if (!StringUtils.isEmpty(currentUrl))
                target = currentUrl;

            if (clearId != 9206)
                PushActions.clearPushState(clearId);
        }

        // The read-portal and deep-read checks test the original url, not target, so swapping in
        // currentUrl does not change which branch runs.
        if (url != null && url.startsWith("qb://ext/read/portal"))
        {
            // When the pending dialog shows, the click stops here and no URL opens.
            if (showPendingDialog())
                return;

            ReadOpInfo info = new ReadOpInfo();
            info.opType = 33;
            StatManager3.getInstance().reportReadOp(info);
        }

        if ("qb://deepread/startpage".equals(url))
            target = "qb://deepread/startpage#installed";

        // Type 0 app-center links get a fresh random key appended as an f parameter. For example,
        // a target with that prefix becomes target plus "&f=" plus the key.
        if (item.type == 0 && target.startsWith("http://p.browser.example/h?d=7&b=appcenter&u="))
            target += "&f=" + createRandomId();

        // Novel URLs also go to the bookmark helper, which gets the original url with type 6,
        // before the common openUrl below.
        if (target != null && target.startsWith("qb://ext/novel"))
            BrowserEngine.getInstance().getBookmarkHelper().openNovelUrl(url, 6);

        BrowserEngine.getInstance().openUrl(target, (byte)6, 33);
    }

    public int advanceKeyframe()
    {
        return item != null ? item.getId() : -1;
    }

    /**
     * Same as applyItem with q true, so the state is reset before binding.
     */
    public void setItem(AccountInfo2 items, boolean flag, boolean test)
    {
        applyItem(items, flag, test, true);
    }

    /**
     * Binds an item to the tile; q first resets state, which clears currentUrl and addMode. A
     * recycled icon is dropped from the item so it is never drawn. With no icon, flag chooses
     * between loading one now through loadIconBitmap and leaving the tile without an icon. test is
     * passed on to setIcon. A null item clears the title and the icon.
     */
    public void applyItem(AccountInfo2 items, boolean flag, boolean test, boolean q)
    {
        if (q)
            resetState();

        item = items;
        if (item != null)
        {
            Bitmap icon = item.icon;

            if (icon != null && icon.isRecycled())
            {
                item.icon = null;
                icon = null;
            }

            setTitle(item.title);
            setLabel(item.label);
            boolean touchable = item.isTouchable();
            boolean enabled = item.isEnabled();
            setTouchable(touchable);
            setEnabled(enabled);
            // The new badge stays while the item has not been launched. onDetach sets launched,
            // and redrawIfNeeded removes the badge.
            setNewBadge(!item.launched);
            setShadowVisible(!StringUtils.isEmpty(items.url));

            if (icon != null)
                setIcon(icon, test);
            else if (flag)
                loadIconBitmap(test);
            else
                setIcon((Bitmap)null, false);
        }
        else
        {
            setTitle(null);
            setIcon((Bitmap)null, false);
        }
    }

    /**
     * Asks the icon cache for the item's icon. If that returns true and the item has no usable
     * bitmap, it tries a direct load first and only falls back to an async request when that finds
     * nothing. cb is cast to AccountIconListener and, when the async path runs, to
     * AccountCallback, so it must implement both.
     */
    public void loadIcon(HomepageCallback cb)
    {
        if (item == null)
            return;

        boolean ok = AccountIconCache.getInstance().requestIcon(item, (AccountIconListener)cb);

        if (ok && (item.icon == null || item.icon.isRecycled()))
        {
            boolean loaded = reloadIcon();

            if (!loaded)
                AccountIconCache.getInstance().requestIconAsync(item, (AccountCallback)cb);
        }
    }

    @Override
    public void setLabel(String label)
    {
        // Keeps the bound item's label in step with the tile's label.
        super.setLabel(label);

        if (item != null)
            item.label = label;
    }

    /**
     * true shows the add icon and makes the tile untouchable. false resets the state, which also
     * clears addMode, and restores the normal icon.
     */
    public void setAddMode(boolean z)
    {
        addMode = z;

        if (z)
        {
            showAddIcon();
            setTouchable(false);
        }
        else
        {
            resetState();
            resetIcon();
        }
    }

    @Override
    protected void onStateChanged()
    {
        // The listener is told after the base class has handled the change.
        super.onStateChanged();

        if (listener != null)
            listener.onCardChanged(this);
    }

    public void setCurrentUrl(String url)
    {
        currentUrl = url;
    }

    public void setEditable(boolean z)
    {
        editable = z;
    }

    public void setFromCache(boolean z)
    {
        fromCache = z;
    }

    /**
     * True only for the add item; onDetach checks this first and refreshes the workspace instead
     * of opening anything.
     */
    public boolean createPressShadow()
    {
        return item != null && item.isAddItem();
    }

    public AccountInfo2 recyclePressShadow()
    {
        return item;
    }

    /**
     * Turning the cache on with a bound item looks up the plugin download task for item.url and
     * holds it softly. Turning it off keeps any reference already held.
     */
    public void setCacheEnabled(boolean cache)
    {
        cacheEnabled = cache;
        if (cacheEnabled && item != null)
        {
            DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().findTaskByUrl(item.url);
            cachedIcon = new SoftReference<>(task);
        }
    }

    public Bitmap recycleLabelBitmap()
    {
        return item != null ? item.icon : null;
    }

    /**
     * In no-image mode the cache lookup is skipped and the bitmap is loaded directly. Otherwise
     * the cached bitmap is tried first, then loadBitmap. The result, even null, replaces item.icon
     * and the tile icon. Returns true when a bitmap was found.
     */
    public boolean loadIconBitmap(boolean test)
    {
        boolean ok = false;

        if (item != null)
        {
            Bitmap bmp = null;

            if (!BrowserEngine.getInstance().getPreferences().isNoImageMode())
                bmp = AccountIconCache.getInstance().getCachedBitmap(item);

            if (bmp == null)
                bmp = AccountIconCache.getInstance().loadBitmap(item);

            item.icon = bmp;
            setIcon(bmp, test);
            ok = bmp != null;
        }

        return ok;
    }

    public void setNeedsRefresh(boolean refresh)
    {
        needsRefresh = refresh;
    }

    @Override
    public boolean hasOverlay()
    {
        return addMode;
    }

    @Override
    public boolean isShowingDefaultIcon()
    {
        // With no bound item this always reports false, whatever the base tile shows.
        boolean ret = false;

        if (item != null)
            ret = super.isShowingDefaultIcon();

        return ret;
    }

    public boolean createBgBitmap()
    {
        return editable;
    }

    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    @Override
    public void resetState()
    {
        // currentUrl becomes null, so a later pending push in openUrl keeps the URL it was given
        // unless currentUrl is set again.
        super.resetState();
        currentUrl = null;
        addMode = false;
    }

    @Override
    public void onDetach()
    {
        // Click handler. Each branch below is checked in order and at most one runs. While the
        // cache is enabled on a normal item, nothing happens.
        long now = System.currentTimeMillis();

        // Ignore clicks that follow the previous one within 200 ms.
        if (Math.abs(now - lastClickTime) < 200L)
            return;

        lastClickTime = now;

        boolean blank = item == null;

        if (createPressShadow())
        {
            if (workspace != null)
                workspace.refreshWorkspace();
        }
        else if (blank)
        {
            // An empty slot opens the app center, or shows the full dialog when the snapshot has
            // no room.
            SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
            if (!sm.isFull())
            {
                String url = ResourceUrls.APP_CENTER_URL;
                BrowserEngine.getInstance().openUrl(url, (byte)6, 33);
            }
            else
            {
                sm.showFullDialog((DialogInterface.OnDismissListener)null);
            }
        }
        else if ("com.tencent.qqmarket.forbrowserplugin.main".equals(item.packageName))
        {
            BrowserEngine.getInstance().openUrl("qb://market/startpage", (byte)6, 33);
            notifyClicked();
        }
        else if (!isCacheEnabled())
        {
            String url = null;
            // The alternate URL is used only when the preference asks for it and the item has one;
            // otherwise item.url is used.
            boolean showMarket = BrowserEngine.getInstance().getPreferences().useAlternateUrl();

            if (showMarket && !StringUtils.isEmpty(item.alternateUrl))
                url = item.alternateUrl;
            else
                url = item.url;

            // A disabled or locked item opens nothing. A downloadable one installs a local file if
            // one exists, or enables the cache when a plugin is found for it.
            if (isDisabled() || isLocked())
            {
                if (item.isDownloadable())
                {
                    SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
                    File file = sm.findLocalFile(item.packageName);

                    if (file != null)
                    {
                        sm.installFromFile(file);
                    }
                    else
                    {
                        if (sm.findPluginFor(item) != null)
                            setCacheEnabled(true);
                    }
                }
            }
            else
            {
                int type = item.type;

                // Type 1 opens nothing in this branch, but it still falls through to the launched
                // marking below.
                if (type != 1)
                {
                    if (type == 2)
                    {
                        String pkgName = item.packageName;
                        SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();

                        if (!StringUtils.isEmpty(pkgName) && sm.isPackageInstalled(pkgName))
                        {
                            PluginEngine.getInstance().handlePluginUrl("qb://addon/" + pkgName, pkgName);
                            notifyClicked();
                        }
                        else
                        {
                            if (!StringUtils.isEmpty(url) && type == 2 && item.source == 6)
                            {
                                if (sm.findCachedItem(url, pkgName, true, false) != null)
                                    setCacheEnabled(true);
                            }
                            else
                            {
                                BrowserEngine.getInstance().openUrl(url, (byte)6, 33);
                            }
                        }
                    }
                    else if (!StringUtils.isEmpty(url))
                    {
                        // Other types get the channel tag appended and go through openUrl.
                        url = ReadUrlHelper.appendMttChannel(url, "001203");
                        openUrl(url);

                        if (url.startsWith("qb://")
                                || type == 0 && !url.startsWith("http://p.browser.example/h?d=7&b=appcenter&u="))
                            notifyClicked();
                    }
                }

                // launched is set at once so the next redraw drops the new badge. markRecentlyUsed
                // is posted 3000 ms later with the id of the item that was clicked.
                if (!item.launched)
                {
                    item.launched = true;
                    needsRedraw = true;
                    final int usedId = advanceKeyframe();
                    Runnable r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BrowserEngine.getInstance().getSnapshotManager().markRecentlyUsed(usedId, true);
                        }
                    };
                    postTask(r, 3000);
                }
            }
        }
    }

    /**
     * Records a visit after 3000 ms with a new random key. The id is read when the task is posted,
     * not when it runs.
     */
    protected void notifyClicked()
    {
        System.currentTimeMillis();
        final int visitId = advanceKeyframe();
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                SnapshotStore.getInstance().recordVisit(visitId, createRandomId());
            }
        };

        postTask(r, 3000);
    }

    /**
     * Key from SnapshotStore.makeKey with argument 8. It is used both for visit records and for
     * the f parameter in openUrl.
     */
    String createRandomId()
    {
        return SnapshotStore.makeKey(8);
    }

    @Override
    public void remove()
    {
        // For items other than type 2, any push tied to the item id is marked handled and
        // cancelled. A download task still held by the soft reference is cancelled afterwards.
        super.remove();

        if (item != null && item.type != 2)
        {
            BrowserEngine.getInstance().getPushData().markPushHandled(item.getId(), true);
            PushServiceClient.getInstance().scheduleCancel(item.id);
            PushServiceClient.getInstance().cancelPush(item.getId());
        }

        if (cachedIcon != null)
        {
            DownloadTask2 task = cachedIcon.get();

            if (task != null)
                task.cancel();
        }
    }

    public boolean reloadIcon()
    {
        return loadIconBitmap(false);
    }

    @Override
    protected void scaleIcon()
    {
        // Leaves the shared defaultIcon2 bitmap unscaled; every other icon goes to the base
        // scaling.
        if (getIcon() != defaultIcon2)
            super.scaleIcon();
    }

    @Override
    public boolean usesCustomIcon()
    {
        // True only for an empty slot with no bound item.
        return item == null;
    }

    /** Progress (0-100) of the download this card waits on, shown while progressVisible. */
    public void setProgress(int value)
    {
        // Clamped to 0..100; for example, 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
    }

    public void setProgressVisible(boolean visible)
    {
        progressVisible = visible;
    }

    /** Pending while it shows a download that has not finished. */
    public boolean isPending()
    {
        // False once progress reaches 100 or when the progress is hidden.
        return progressVisible && progress < 100;
    }

    /** Lets go of the download task the card held for its progress. */
    public void stopProgress()
    {
        cachedIcon = null;
    }

    /** The item's text changed: the title is cut and measured again. */
    public void setTextChanged(boolean changed)
    {
        if (changed && item != null)
            setTitle(item.title);
    }

    public void markPushPending()
    {
        pushPending = true;
    }

    @Override
    public void reloadResources()
    {
        super.reloadResources();
        if (addMode)
            showAddIcon();
    }

    public boolean isNeedsRefresh()
    {
        return needsRefresh;
    }

    public void refreshIcon()
    {
        if (item != null)
            loadIconBitmap(false);
    }

    public void requestRedraw()
    {
        redrawIfNeeded();
    }

    /**
     * Uses up the flag set in onDetach: it drops the new badge once and asks the workspace to
     * redraw. postInvalidate may be called from a thread other than the UI thread.
     */
    public void redrawIfNeeded()
    {
        if (needsRedraw)
        {
            setNewBadge(false);
            needsRedraw = false;
            if (workspace != null)
                workspace.postInvalidate();
        }
    }

    public void onTick()
    {

    }

    @Override
    public String toString()
    {
        // Debug text built from the title, the base tile's state indexes and the removed flag.
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(item != null ? item.title : "");
        builder.append(", cur index: ").append(getOriginState());
        builder.append(", old index: ").append(getLastState());
        builder.append(", new Index: ").append(getOriginState());
        builder.append(", deleted: ").append(isRemoved());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Receives this card from onStateChanged each time its state changes.
     */
    public static interface FastLinkListener
    {
        void onCardChanged(FastLinkCard card);
    }
}
