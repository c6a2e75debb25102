/*
 * Drives a home-screen widget that shows up to three hot search words plus search, scan, voice and
 * refresh buttons. Every broadcast passes through onReceive. It restores widget ids from the
 * "x5widgeta" preferences when the static set is empty, then either redraws through updateWidgets
 * or restarts the 30-minute refresh timer. Hot words come from the homepage manager. When none are
 * available the provider asks for a load and registers itself as a listener, and its callbacks
 * broadcast the update action so the redraw happens later. All shared state sits in static fields,
 * so it outlives the separate provider instances that handle each broadcast.
 */
package com.tencent.mtt.widget.androidwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.content.HotWord;
import com.tencent.mtt.browser.homepage.content.HotWordManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both the widget provider and the hot-word listener. The listener callbacks only change
 * currentState and send the update broadcast; they never touch RemoteViews directly.
 */
public class QBAppWidgetProviderA extends AppWidgetProvider implements HotWordManager.HotWordListener{
    /**
     * At most one timer is kept. Each place that schedules RefreshTask cancels the old timer
     * first, so schedules do not pile up.
     */
    private static Timer refreshTimer;
    private static BroadcastReceiver connectivityReceiver;
    /**
     * In-memory copy of the ids persisted by saveWidgetIds. It is refilled from preferences
     * whenever it is found empty.
     */
    private static Set widgetIdSet = new HashSet();
    /**
     * The three load states. From stateIdle only, updateWidgets and onEnabled request a load and
     * move to stateRetry. stateLoading is set after a failed load.
     */
    public static byte stateIdle = 1;
    public static byte stateRetry = 2;
    public static byte stateLoading = 3;
    /**
     * Always three slots, filled by refreshHotWords with consecutive entries from hotWordItems and
     * also saved to preferences.
     */
    private static String[] hotWords = new String[3];
    static ArrayList<HotWord> hotWordItems = new ArrayList<>();
    /**
     * -1 makes the first freshness check in updateWidgets see the words as stale.
     */
    private static long lastRefreshTime = -1;
    static ArrayList<HotWord> loadedHotWords = null;
    public static boolean hasHotWords = false;
    public static byte currentState = stateIdle;
    /**
     * Start index of the previous pick, used so the next refresh starts on a different word.
     */
    private static int lastStartIndex = -1;
    private boolean debug = false;
    /**
     * Started in onEnabled and stopped in onDisabled.
     */
    private final Intent serviceIntent = new Intent("android.appwidget.action.APP_WIDGET_SERVICE").setPackage("com.android.browserirob");
    /**
     * Used by RefreshTask; the listener callbacks and onReceive spell out the same action string.
     */
    private final String updateAction = "com.android.browserirob.widget.a.update";
    final int widgetDimension;

    public QBAppWidgetProviderA() {
        widgetDimension = ResourceHelper.getDimensionPixelOffset(R.dimen.amg);
    }

    /**
     * Adds 0.5 before truncating, so the result rounds to nearest. At density 1.33, 14 dp gives
     * 18.62 + 0.5 = 19.12, which becomes 19.
     */
    public static int dpToPx(float dp) {
    	float v = BrowserEngine.getInstance().getScreenDensity() * dp + 0.5f;
        return (int) v;
    }

    /**
     * Rebuilds and pushes RemoteViews for every id in widgetIds. It refreshes the word set first
     * if it is stale, and asks for a load when the manager has no words. When hotWordItems is
     * empty it shows a status text instead of words.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, Set widgetIds) {
        Iterator it = widgetIds.iterator();
        if (debug) {
            Toast.makeText(context, "widget size=" + widgetIds.size(), Toast.LENGTH_LONG).show();
        }
        // 1,200,000 ms is 20 minutes. The words are also re-picked when nothing has been picked
        // yet.
        if (hotWordItems.size() <= 0 || System.currentTimeMillis() - lastRefreshTime >= 1200000) {
            refreshHotWords();
        }
        // Tests loadedHotWords, which refreshHotWords only replaces when the manager returns
        // something. A load is requested only from stateIdle, so repeated redraws while waiting do
        // not request again.
        if (loadedHotWords == null || loadedHotWords.size() == 0) {
            hasHotWords = false;
            if (currentState == stateIdle) {
                currentState = stateRetry;
                BrowserEngine.getInstance().getHomepageManager().scheduleLoad(11, 1, true);
            }
            ArrayList<HotWordManager.HotWordListener> listeners = BrowserEngine.getInstance().getHomepageManager().getListeners();
            if (listeners != null) {
                // Walks backwards so removing an entry does not shift an unvisited one. Older
                // provider instances are dropped before this one is added, which keeps a single
                // widget listener.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    if (listeners.get(i) instanceof QBAppWidgetProviderA) {
                        listeners.remove(i);
                    }
                }
            }
            BrowserEngine.getInstance().getHomepageManager().addListener(this);
        } else {
            hasHotWords = true;
        }
        int minResizeWidth = 0;
        while (it.hasNext()) {
            int intValue = ((Integer) it.next()).intValue();
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(intValue);
            // With no provider info the width stays 0, and the screen-width fallback below is
            // used.
            if (appWidgetInfo == null) {
                minResizeWidth = 0;
            } else if (DeviceUtils2.getSdkVersion() >= 14) {
                minResizeWidth = appWidgetInfo.minResizeWidth;
            } else {
                minResizeWidth = appWidgetInfo.minWidth;
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.am);
            if (hotWordItems.size() > 0) {
                BrowserEngine.getInstance().getScreenWidth();
                if (minResizeWidth == 0) {
                	// Example: on a 1080 px wide screen this gives (int)(1080 × 0.93) = 1004 px.
                	minResizeWidth = (int) (BrowserEngine.getInstance().getScreenWidth() * 0.93f);
                }
                if (minResizeWidth > 0) {
                	// Takes 52 dp off the width that countVisibleHotWords may fill.
                	minResizeWidth -= dpToPx(52);
                }
                // Words are measured at a 14 dp text size. The result is always 1, 2 or 3, so one
                // of the cases below runs.
                int visibleCount = countVisibleHotWords(minResizeWidth, dpToPx(14));
                String str2 = hotWords[0];
                String str3 = hotWords[1];
                String str4 = hotWords[2];
                remoteViews.setTextViewText(R.id.e8, str2);
                remoteViews.setTextViewText(R.id.ea, str3);
                remoteViews.setTextViewText(R.id.ec, str4);
                // e9 holds the status text. It is hidden whenever words are shown.
                remoteViews.setViewVisibility(R.id.e9, View.GONE);
                switch (visibleCount) {
                    case 1:
                        remoteViews.setViewVisibility(R.id.e8, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.ea, View.GONE);
                        remoteViews.setViewVisibility(R.id.eb, View.GONE);
                        remoteViews.setViewVisibility(R.id.ec, View.GONE);
                        remoteViews.setViewVisibility(R.id.ed, View.GONE);
                        break;
                    case 2:
                        remoteViews.setViewVisibility(R.id.e8, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.ea, View.VISIBLE);
                        // eb is switched on and off together with the second word, and ed together
                        // with the third.
                        remoteViews.setViewVisibility(R.id.eb, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.ec, View.GONE);
                        remoteViews.setViewVisibility(R.id.ed, View.GONE);
                        break;
                    case 3:
                        remoteViews.setViewVisibility(R.id.e8, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.ea, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.eb, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.ec, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.ed, View.VISIBLE);
                        break;
                }
            } else {
                remoteViews.setViewVisibility(R.id.e9, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.e8, View.GONE);
                remoteViews.setViewVisibility(R.id.ea, View.GONE);
                remoteViews.setViewVisibility(R.id.eb, View.GONE);
                remoteViews.setViewVisibility(R.id.ec, View.GONE);
                remoteViews.setViewVisibility(R.id.ed, View.GONE);
                // The retry string shows while a requested load is pending. Any other state,
                // including stateLoading after a failure, gets the other string.
                if (currentState == stateRetry) {
                    remoteViews.setTextViewText(R.id.e9, ResourceHelper.getStringById(R.string.awu));
                } else {
                    remoteViews.setTextViewText(R.id.e9, ResourceHelper.getStringById(R.string.awt));
                }
            }
            remoteViews.setOnClickPendingIntent(R.id.e3, createSearchInputIntent(context));
            if (hotWordItems.size() > 0) {
                // Distinct request codes 0, 1 and 2 keep the three PendingIntents apart. Intent
                // extras do not count when PendingIntents are matched, so equal codes would make
                // them one intent.
                remoteViews.setOnClickPendingIntent(R.id.e8, createHotWordIntent(context, hotWords[0], 0));
                remoteViews.setOnClickPendingIntent(R.id.ea, createHotWordIntent(context, hotWords[1], 1));
                remoteViews.setOnClickPendingIntent(R.id.ec, createHotWordIntent(context, hotWords[2], 2));
            }
            // 110 is the value onReceive parses back from the data URI to recognise this click.
            remoteViews.setOnClickPendingIntent(R.id.ee, createIconClickIntent(context, 110));
            remoteViews.setOnClickPendingIntent(R.id.e5, createZxingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.e6, createVoiceIntent(context));
            appWidgetManager.updateAppWidget(intValue, remoteViews);
        }
    }

    // Number of hot words that fit into the given width (at least one)
    private int countVisibleHotWords(int maxWidth, int textSize) {
        // Starts with 16 dp and adds each non-null word's width plus 16 dp. Counting stops at the
        // first word that brings the total to maxWidth or beyond. Example at density 1 with
        // maxWidth 300 and widths 120, 100, 90: 152 gives 1, 268 gives 2, and 374 stops, so the
        // result is 2. A null slot adds nothing but is still counted.
        int totalWidth = dpToPx(16);
        int count = 0;
        for (int i = 0; i < hotWords.length; i++) {
            if (hotWords[i] != null) {
                totalWidth += StringUtils.getStringWidth(hotWords[i], textSize) + dpToPx(16);
            }
            if (totalWidth >= maxWidth) {
                break;
            }
            count++;
        }
        if (count == 0) {
            count = 1;
        }
        return count;
    }

    /**
     * Callers follow this with saveWidgetIds, so IntValue_ keys left over from a larger earlier
     * set do not remain.
     */
    public void clearPrefs(Context context) {
        Editor edit = context.getSharedPreferences("x5widgeta", Context.MODE_MULTI_PROCESS ).edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Layout: "Count" holds n and "IntValue_0" to "IntValue_(n-1)" hold the ids, in iteration
     * order. loadWidgetIds reads the same keys back. commit writes synchronously.
     */
    public void saveWidgetIds(Context context, int[] iArr) {
        Editor edit = context.getSharedPreferences("x5widgeta", Context.MODE_MULTI_PROCESS ).edit();
        edit.putInt("Count", iArr.length);
        int i = 0;
        for (int widgetId : iArr) {
            edit.putInt("IntValue_" + i, widgetId);
            i++;
        }
        edit.commit();
    }

    /**
     * Returns null if building the intent throws. The extras tell the receiving activity which
     * widget entrance was used.
     */
    private PendingIntent createSearchInputIntent(Context context) {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.browserirob.action.SEARCHINPUT");
            intent.addFlags(268435456);
            intent.putExtra("KEY_PID", "widget");
            intent.putExtra("key_entrance", "key_entrance_widget_search");
            intent.putExtra("fromWhere", (byte) 121);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    /**
     * Shares request code 0 with the search and voice intents. Their different actions keep the
     * PendingIntents distinct.
     */
    private PendingIntent createZxingIntent(Context context) {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.browserirob.zxing.SCAN");
            intent.addFlags(268435456);
            intent.putExtra("KEY_PID", "widget");
            intent.putExtra("key_entrance", "key_entrance_widget_zxing");
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    private PendingIntent createVoiceIntent(Context context) {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.browserirob.action.VOICEINPUT");
            intent.addFlags(268435456);
            intent.putExtra("KEY_PID", "widget");
            intent.putExtra("key_entrance", "key_entrance_widget_voice");
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    /**
     * Returns null for an empty or null word, so an empty slot gets no search intent. The query
     * travels under the "quary" extra key.
     */
    private PendingIntent createHotWordIntent(Context context, String hotword, int requestCode) {
        PendingIntent pendingIntent = null;
        if (!StringUtils.isEmpty(hotword)) {
            if (!StringUtils.isEmpty(hotword)) {
                try {
                    Intent intent = new Intent("com.android.browserirob.action.SEARCH");
                    intent.putExtra("quary", hotword);
                    intent.putExtra("self_request", false);
                    intent.putExtra("KEY_PID", "widget");
                    intent.putExtra("key_entrance", "key_entrance_widget_hotword");
                    intent.putExtra("fromWhere", (byte) 9);
                    intent.addFlags(268435456);
                    pendingIntent = PendingIntent.getActivity(context, requestCode, intent, 134217728);
                } catch (Exception e) {
                }
            }
        }
        return pendingIntent;
    }

    /**
     * The "custom:" data URI makes each value i a distinct intent. The broadcast returns to this
     * provider, where onReceive checks the ALTERNATIVE category and parses i back.
     */
    private PendingIntent createIconClickIntent(Context context, int i) {
        Intent intent = new Intent();
        intent.setClass(context, QBAppWidgetProviderA.class);
        intent.addCategory("android.intent.category.ALTERNATIVE");
        intent.setData(Uri.parse("custom:" + i));
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Does nothing when the manager returns no words. In that case lastRefreshTime also stays
     * unchanged, so the next redraw tries again. Otherwise it copies the non-null entries, picks a
     * random start, takes three consecutive texts with wrap-around, and persists them.
     */
    private void refreshHotWords() {
        loadedHotWords = BrowserEngine.getInstance().getHomepageManager().getHotWords(11);
        if (loadedHotWords != null && loadedHotWords.size() > 0) {
            int next;
            Iterator it = loadedHotWords.iterator();
            // Cleared only inside the non-empty branch, so the previous words stay shown when the
            // manager returns nothing.
            hotWordItems.clear();
            while (it.hasNext()) {
                HotWord hotWord = (HotWord) it.next();
                if (hotWord == null) {
                    // Removing through the iterator also strips nulls from the shared
                    // loadedHotWords list itself.
                    it.remove();
                } else {
                    hotWordItems.add(hotWord);
                }
            }
            // Start from a different hot word than last time, when there is more than one
            do {
                // With a single item the loop exits after one draw, because the second condition
                // fails.
                next = new Random().nextInt(hotWordItems.size());
            } while (lastStartIndex == next && hotWordItems.size() > 1);
            lastStartIndex = next;
            hotWords[0] = ((HotWord) hotWordItems.get(lastStartIndex)).text;
            // Indices wrap modulo the size. With two items and start 1 the picks are 1, 0, 1, so a
            // word can repeat.
            int second = (lastStartIndex + 1) % hotWordItems.size();
            hotWords[1] = ((HotWord) hotWordItems.get(second)).text;
            int third = (second + 1) % hotWordItems.size();
            hotWords[2] = ((HotWord) hotWordItems.get(third)).text;
            // Cleared before writing, so only keys mHotWord0 to mHotWord2 remain in
            // "widgethotwrod".
            Editor edit = BrowserEngine.getInstance().getContext().getSharedPreferences("widgethotwrod", Context.MODE_PRIVATE).edit();
            edit.clear();
            for (next = 0; next < hotWords.length; next++) {
                edit.putString("mHotWord" + next, hotWords[next]);
            }
            edit.commit();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns null for a null context, a missing service, or no active network. The receiver only
     * tests for non-null.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    @Override
    public void onHotWordsUpdated() {
        // Back to idle, so a later empty result can request a load again. The broadcast reaches
        // onReceive, which redraws every widget.
        currentState = stateIdle;
        Intent intent = new Intent("com.android.browserirob.widget.a.update");
        BrowserEngine.getInstance().getContext().sendBroadcast(intent);
    }

    @Override
    public void onHotWordsFailed() {
        // stateLoading is neither idle nor retry. updateWidgets therefore requests no new load and
        // shows the non-retry status text until a refresh click or a network change changes the
        // state.
        currentState = stateLoading;
        Intent intent = new Intent("com.android.browserirob.widget.a.update");
        BrowserEngine.getInstance().getContext().sendBroadcast(intent);
    }

    @Override
    public void onDeleted(Context context, int[] iArr) {
        // Reported on every delete call, before the ids are removed.
        StatManager3.getInstance().reportBehaviorOnce("N433");
        for (int remove : iArr) {
            widgetIdSet.remove(Integer.valueOf(remove));
        }
        dumpWidgetIds();
        super.onDeleted(context, iArr);
        // Rebuilds the id array from the set, then clears and rewrites the preferences so the
        // stored list matches the remaining widgets.
        iArr = new int[widgetIdSet.size()];
        int i = 0;
        Iterator it = widgetIdSet.iterator();
        while (it.hasNext()) {
            iArr[i] = ((Integer) it.next()).intValue();
            i++;
        }
        clearPrefs(context);
        saveWidgetIds(context, iArr);
    }

    private void dumpWidgetIds() {
        if (debug) {
            widgetIdSet.size();
            Iterator it = widgetIdSet.iterator();
            while (it.hasNext()) {
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Undoes onEnabled: stops the timer, the connectivity receiver and the service.
        super.onDisabled(context);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (connectivityReceiver != null) {
            try {
                // Unregistering a receiver that is not registered in this process throws; the
                // exception is ignored and the field is still cleared.
                BrowserEngine.getInstance().getContext().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
            connectivityReceiver = null;
        }
        context.stopService(serviceIntent);
    }

    @Override
    public void onEnabled(Context context) {
        // Repeats the empty-word handling from updateWidgets but draws nothing. It fills
        // loadedHotWords, not hotWords.
        super.onEnabled(context);
        StatManager3.getInstance().reportBehaviorOnce("AWNW103");
        StatManager3.getInstance().reportBehaviorOnce("AWNW104");
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        // First run after 30 minutes (1,800,000 ms), then every 30 minutes.
        refreshTimer.schedule(new RefreshTask(), 1800000, 1800000);
        // An existing receiver is unregistered and registered again, which avoids a double
        // registration.
        if (connectivityReceiver != null) {
            try {
                BrowserEngine.getInstance().getContext().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        } else {
            connectivityReceiver = new ConnectivityReceiver2();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BrowserEngine.getInstance().getContext().registerReceiver(connectivityReceiver, intentFilter);
        loadedHotWords = BrowserEngine.getInstance().getHomepageManager().getHotWords(11);
        if (loadedHotWords == null || loadedHotWords.size() == 0) {
            hasHotWords = false;
            if (currentState == stateIdle) {
                currentState = stateRetry;
                BrowserEngine.getInstance().getHomepageManager().scheduleLoad(11, 1, true);
            }
            ArrayList<HotWordManager.HotWordListener> listeners = BrowserEngine.getInstance().getHomepageManager().getListeners();
            if (listeners != null) {
                for (int size = listeners.size() - 1; size >= 0; size--) {
                    if (listeners.get(size) instanceof QBAppWidgetProviderA) {
                        listeners.remove(size);
                    }
                }
            }
            BrowserEngine.getInstance().getHomepageManager().addListener(this);
        } else {
            hasHotWords = true;
        }
        context.startService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An empty set means this process has not loaded the ids yet, for example after a restart.
        // They are restored from preferences before any action is handled.
        if (widgetIdSet.size() == 0) {
            int[] loadWidgetIds = loadWidgetIds(context);
            for (int i = 0; i < loadWidgetIds.length; i++) {
                widgetIdSet.add(Integer.valueOf(loadWidgetIds[i]));
            }
        }
        if ("com.android.browserirob.widget.a.update".equals(action)) {
            updateWidgets(context, AppWidgetManager.getInstance(context), widgetIdSet);
        } else if ("com.android.browserirob.widget.active".equals(action)) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(), 1800000, 1800000);
        } else if (intent.hasCategory("android.intent.category.ALTERNATIVE") && Integer.parseInt(intent.getData().getSchemeSpecificPart()) == 110) {
            if (debug) {
                Toast.makeText(context, "icon flash clicked", 0).show();
            }
            // Back to idle so that, if the manager still has no words, updateWidgets requests a
            // load again.
            currentState = stateIdle;
            // Push the last refresh time back so the hot words are reloaded right away
            lastRefreshTime = System.currentTimeMillis() - 2400000;
            updateWidgets(context, AppWidgetManager.getInstance(context), widgetIdSet);
        }
        // Runs last, so the standard widget actions still reach onUpdate, onDeleted, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
    }

    public int[] loadWidgetIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("x5widgeta", Context.MODE_MULTI_PROCESS);
        int i = sharedPreferences.getInt("Count", 0);
        int[] iArr = new int[i];
        for (int index = 0; index < i; index++) {
            // A missing key falls back to its own index. With no stored Count the array is empty.
            iArr[index] = sharedPreferences.getInt("IntValue_" + index, index);
        }
        return iArr;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        // Each update restarts the timer and re-registers the receiver, the same way onEnabled
        // does.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(), 1800000, 1800000);
        if (connectivityReceiver != null) {
            try {
                BrowserEngine.getInstance().getContext().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        } else {
            connectivityReceiver = new ConnectivityReceiver2();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BrowserEngine.getInstance().getContext().registerReceiver(connectivityReceiver, intentFilter);
        // The set drops duplicates, so ids that are already known are harmless.
        for (int valueOf : iArr) {
            widgetIdSet.add(Integer.valueOf(valueOf));
        }
        dumpWidgetIds();
        int[] iArr2 = new int[widgetIdSet.size()];
        int i = 0;
        Iterator it = widgetIdSet.iterator();
        while (it.hasNext()) {
            iArr2[i] = ((Integer) it.next()).intValue();
            i++;
        }
        // Persists the merged id set before redrawing all widgets, not only the ids in this
        // update.
        clearPrefs(context);
        saveWidgetIds(context, iArr2);
        updateWidgets(context, AppWidgetManager.getInstance(context), widgetIdSet);
    }

    @Override
    public IBinder peekService(Context context, Intent intent) {
        return super.peekService(context, intent);
    }

    /**
     * On a connectivity change with an active network and no hot words yet, it sets stateRetry and
     * asks for a load. It does not check currentState first.
     */
    class ConnectivityReceiver2 extends BroadcastReceiver {
        ConnectivityReceiver2() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && QBAppWidgetProviderA.getNetworkInfo(context) != null && QBAppWidgetProviderA.hasHotWords == false) {
                QBAppWidgetProviderA.currentState = QBAppWidgetProviderA.stateRetry;
                BrowserEngine.getInstance().getHomepageManager().scheduleLoad(11, 1, true);
            }
        }
    }

    /**
     * Scheduled on refreshTimer. Each run only broadcasts the update action, limited to this
     * package.
     */
    class RefreshTask extends TimerTask {
        RefreshTask() {
        }

        @Override
        public void run() {
            Context context = BrowserEngine.getInstance().getContext();
            // Runs on the Timer's own thread, so the redraw is handed to the main thread through
            // the update broadcast.
            context.sendBroadcast(new Intent(QBAppWidgetProviderA.this.updateAction).setPackage(context.getPackageName()));
        }
    }
}
