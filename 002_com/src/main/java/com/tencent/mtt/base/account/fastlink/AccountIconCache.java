/*
 * Keeps fast-link icons in an in-memory map keyed by item id and as PNG files named by that id.
 * When neither has an icon, request starts one worker thread per item id, and later requests for
 * the same id join that fetch through the hub stored in requests. The fetched icon is saved before
 * every hub listener is told on the worker thread. The hub listeners are the caller's listener,
 * the fan-out listener that forwards to every addIconListener listener, and the AccountCallbacks
 * registered at that moment. loadAccountInfo asks FastLinkManager for an app's detail and reports
 * the outcome on the main thread.
 */
package com.tencent.mtt.base.account.fastlink;

import MTT.AppDetailInfo;
import MTT.AppDetailRsp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The icons of the fast links: kept in memory and as PNG files under files/fastlink_icons, and
 * fetched from a link's icon url off the main thread when neither has it. Listeners of a request
 * are told through an ItemListenerHub.
 */
public class AccountIconCache {
    /** Side of a fast-link icon, in pixels. */
    public static final int ICON_SIZE = 96;

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one cache.
     */
    private static AccountIconCache sInstance;

    /**
     * Guarded by the instance monitor through the synchronized methods and loadBitmap's
     * synchronized block; entries leave only through invalidate.
     */
    private final HashMap<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
    /**
     * Holds one hub per item id while its fetch runs, under its own monitor, so a second request
     * for that id joins the hub instead of starting another thread.
     */
    private final HashMap<Integer, ItemListenerHub> requests = new HashMap<Integer, ItemListenerHub>();
    /**
     * Guarded by its own monitor; addIconListener refuses null and duplicates.
     */
    private final ArrayList<AccountIconListener> iconListeners = new ArrayList<AccountIconListener>();
    private final ArrayList<AccountCallback> callbacks = new ArrayList<AccountCallback>();

    /** Hands each icon event on to every listener added with addIconListener. */
    private final AccountIconListener listener = new AccountIconListener() {
        // Iterates a snapshot, so a listener may add listeners during dispatch without a
        // ConcurrentModificationException, and no lock is held while listeners run.
        public void onIconLoaded(AccountInfo2 item, Bitmap icon, int sequence) {
            for (AccountIconListener l : copyListeners()) {
                l.onIconLoaded(item, icon, sequence);
            }
        }

        public void onIconFailed(AccountInfo2 item) {
            for (AccountIconListener l : copyListeners()) {
                l.onIconFailed(item);
            }
        }
    };

    public static synchronized AccountIconCache getInstance() {
        if (sInstance == null) {
            sInstance = new AccountIconCache();
        }
        return sInstance;
    }

    /** A square icon of the page as it shows now, or null. */
    public static Bitmap captureIcon(BrowserPage page) {
        if (page == null) {
            return null;
        }
        // A zero-sized picture yields null, because Bitmap.createBitmap rejects a width or height
        // below 1.
        Picture picture = page.snapshotVisible(ICON_SIZE, ICON_SIZE, BrowserPage.SnapshotMode.RESPECT_WIDTH, 1);
        if (picture == null || picture.getWidth() < 1 || picture.getHeight() < 1) {
            return null;
        }
        // The page is drawn at the picture's own size and then scaled to 96x96, so a 96x120
        // snapshot is squeezed to a square.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return toIconBitmap(bitmap);
    }

    /** The bitmap scaled to the icon size, or null for none. */
    public static Bitmap toIconBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true);
    }

    private ArrayList<AccountIconListener> copyListeners() {
        synchronized (iconListeners) {
            return new ArrayList<AccountIconListener>(iconListeners);
        }
    }

    public void addIconListener(AccountIconListener l) {
        synchronized (iconListeners) {
            if (l != null && !iconListeners.contains(l)) {
                iconListeners.add(l);
            }
        }
    }

    public void addCallback(AccountCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public AccountIconListener getListener() {
        return listener;
    }

    /**
     * With load true, a missing icon is filled only from memory or file, never from the network,
     * so item.icon can stay null.
     */
    public AccountInfo2 getAccountInfo(int id, boolean load) {
        AccountInfo2 item = SnapshotManager.getInstance().getItem(id);
        if (item != null && load && item.icon == null) {
            item.icon = loadBitmap(item);
        }
        return item;
    }

    /**
     * Asks the server for an app's detail and hands it on, on the main thread, as an item with its
     * id, title and the url that opens it: the detail's own url for open type 0, else the
     * app-center link asked for.
     */
    public void loadAccountInfo(final int appId, final AccountCallback callback) {
        // The item carries only appId until the reply arrives, and onStart runs on the caller's
        // thread before the request is sent.
        final AccountInfo2 item = new AccountInfo2();
        item.appId = appId;
        if (callback != null) {
            callback.onStart(item);
        }
        // Tied to the main looper, so the outcome is posted there whatever thread the WUP callback
        // runs on.
        final Handler main = new Handler(Looper.getMainLooper());
        FastLinkManager.getInstance().requestAppDetail(0, appId, new IWUPRequestCallBack() {
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                // Only return code 0 with an AppDetailRsp under "rsp" that has a detail fills the
                // item; any other reply leaves url null.
                Integer code = response == null ? null : response.getReturnCode();
                Object rsp = code != null && code.intValue() == 0 ? response.get("rsp") : null;
                AppDetailInfo detail = rsp instanceof AppDetailRsp ? ((AppDetailRsp) rsp).detail : null;
                if (detail != null) {
                    item.title = detail.title;
                    Object bind = request.getBindObject();
                    // Open type "0" uses the detail's url; any other type uses the "url" string
                    // from the request's bind Bundle, or null without one.
                    item.url = "0".equals(detail.openType) ? detail.url
                            : bind instanceof Bundle ? ((Bundle) bind).getString("url") : null;
                }
                // Outcome is judged by url alone: a detail without url reports onFail even though
                // its title was set.
                tell(StringUtils.isEmpty(item.url));
            }

            public void onWUPTaskFail(WUPRequestBase request) {
                tell(true);
            }

            /** The callback hears the outcome on the main thread. */
            private void tell(final boolean failed) {
                if (callback != null) {
                    main.post(new Runnable() {
                        public void run() {
                            if (failed) {
                                callback.onFail(item);
                            } else {
                                callback.onSuccess(item);
                            }
                        }
                    });
                }
            }

            public IBinder asBinder() {
                return null;
            }
        });
    }

    /**
     * Path comes from item.id alone, so an item with the default id -1 maps to
     * fastlink_icons/-1.png.
     */
    private static File file(AccountInfo2 item) {
        File dir = new File(BrowserEngine.getInstance().getContext().getFilesDir(), "fastlink_icons");
        return new File(dir, item.id + ".png");
    }

    public synchronized Bitmap getCachedBitmap(AccountInfo2 item) {
        return item == null ? null : icons.get(Integer.valueOf(item.id));
    }

    /** The icon from memory, else from its file; null when neither has it. */
    public Bitmap loadBitmap(AccountInfo2 item) {
        // The file is decoded outside the monitor, so disk reads do not block other cache calls; a
        // failed decode leaves memory unchanged and returns null.
        Bitmap bitmap = getCachedBitmap(item);
        if (bitmap == null && item != null) {
            File f = file(item);
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile(f.getPath());
                if (bitmap != null) {
                    synchronized (this) {
                        icons.put(Integer.valueOf(item.id), bitmap);
                    }
                }
            }
        }
        return bitmap;
    }

    public Bitmap getIcon(AccountInfo2 item) {
        Bitmap bitmap = loadBitmap(item);
        // Falls back to the bitmap already on the item when the cache has nothing.
        return bitmap != null || item == null ? bitmap : item.icon;
    }

    /** Loads the icon from memory or file at once; true when it was there. */
    public boolean tryLoadIcon(AccountInfo2 item, boolean assign) {
        Bitmap bitmap = loadBitmap(item);
        // With assign false this only probes whether a cached icon exists.
        if (bitmap != null && assign) {
            item.icon = bitmap;
        }
        return bitmap != null;
    }

    public synchronized void put(AccountInfo2 item, Bitmap bitmap, Object tag) {
        if (item != null && bitmap != null) {
            icons.put(Integer.valueOf(item.id), bitmap);
        }
    }

    /** Keeps the icon in memory and in its file. */
    public void saveIcon(AccountInfo2 item, Bitmap bitmap) {
        if (item == null || bitmap == null) {
            return;
        }
        // Memory is filled before the file write, and a failed write is swallowed, so this process
        // still serves the icon from memory.
        put(item, bitmap, null);
        File f = file(item);
        // Creates fastlink_icons on the first save.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
        }
    }

    /** Forgets the icon, in memory and on file. */
    public synchronized void invalidate(AccountInfo2 item) {
        if (item != null) {
            icons.remove(Integer.valueOf(item.id));
            file(item).delete();
        }
    }

    /** Fetches the icon again from its url. */
    public void refresh(AccountInfo2 item, Object l) {
        // If a fetch for this id is already running, the listener joins it rather than starting a
        // new one.
        invalidate(item);
        request(item, l);
    }

    /**
     * Hands the icon to the listener: at once when it is cached (returns true), else after it is
     * fetched (returns false).
     */
    public boolean requestIcon(AccountInfo2 item, AccountIconListener l) {
        Bitmap bitmap = loadBitmap(item);
        if (bitmap != null) {
            if (l != null) {
                // The cached path calls the listener on the caller's thread with sequence 0;
                // neither the fan-out listener nor the callbacks hear of it.
                l.onIconLoaded(item, bitmap, 0);
            }
            return true;
        }
        request(item, l);
        return false;
    }

    public void loadIcon(AccountInfo2 item, AccountIconListener l) {
        requestIcon(item, l);
    }

    public void requestBitmap(AccountInfo2 item, AccountIconListener l) {
        requestIcon(item, l);
    }

    public void requestIconAsync(AccountInfo2 item, AccountCallback callback) {
        request(item, callback);
    }

    private void request(final AccountInfo2 item, Object l) {
        if (item == null) {
            return;
        }
        final ItemListenerHub hub;
        synchronized (requests) {
            // Joining callers only add their own listener; the fan-out listener and callbacks were
            // added when the first caller created the hub.
            ItemListenerHub running = requests.get(Integer.valueOf(item.id));
            if (running != null) {
                running.addListener(l);
                return;
            }
            hub = new ItemListenerHub(item, l, 1);
            requests.put(Integer.valueOf(item.id), hub);
        }
        // Callbacks are copied at this moment, so one added later misses this request.
        hub.addListener(listener);
        synchronized (callbacks) {
            for (AccountCallback c : callbacks) {
                hub.addListener(c);
            }
        }
        // Started is reported on the calling thread; the rest arrive on the worker thread.
        hub.notifyStarted();
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = fetch(item.iconUrl);
                if (bitmap != null) {
                    saveIcon(item, bitmap);
                }
                // The entry is removed before notifying, so a listener that requests again starts
                // a fresh request instead of joining a finished hub.
                synchronized (requests) {
                    requests.remove(Integer.valueOf(item.id));
                }
                // State 0 means success and -1 failure; with a null bitmap the default
                // onBitmapReady turns this into onIconFailed.
                hub.notifyBitmapReady(bitmap, bitmap != null ? 0 : -1);
                hub.notifyFinished();
            }
        }, "AccountIconCache").start();
    }

    private static Bitmap fetch(String iconUrl) {
        // Empty urls and urls not starting with "http" (https passes) give null without network
        // access.
        if (StringUtils.isEmpty(iconUrl) || !iconUrl.startsWith("http")) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(iconUrl).openConnection();
            // 15-second connect and read limits bound how long a worker thread can hang.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                // A body that is not an image decodes to null, which toIconBitmap passes on; a
                // decoded image is scaled to 96x96.
                return toIconBitmap(BitmapFactory.decodeStream(in));
            }
        } catch (Exception e) {
            // Any error, including an HTTP error status that makes getInputStream throw, counts as
            // no icon.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
