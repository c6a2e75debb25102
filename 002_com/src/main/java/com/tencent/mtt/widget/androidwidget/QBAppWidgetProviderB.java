/*
 * Drives a home-screen widget that shows a clock, today's weather and a rotating search hot word,
 * with buttons that open the browser's search, scan, voice and weather pages. Each system
 * broadcast reaches a fresh provider instance, so the widget ids, the chosen hot word, its refresh
 * time and the runtime receiver live in static fields. onUpdate and onReceive first restore the id
 * set from shared preferences, then call refreshWidgets. refreshWidgets picks a tip, builds one
 * RemoteViews per id and fills it through updateDateTime and updateWeather. A registered
 * ActionReceiver re-runs the refresh on clock ticks, connectivity changes and weather refresh
 * results, and hot-word loads call back through onHotWordsUpdated.
 */
package com.tencent.mtt.widget.androidwidget;

import MTT.CityWeather2;
import MTT.PM25Data;
import MTT.RspWeatherInfoEx;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.browserirob.R;
import com.qq.taf.jce.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.cache.WeatherCache;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.content.HotWord;
import com.tencent.mtt.browser.homepage.content.HotWordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serves both as the widget provider and as a listener on the homepage hot-word manager, so a late
 * hot-word load can trigger a widget refresh.
 */
public class QBAppWidgetProviderB extends AppWidgetProvider implements HotWordManager.HotWordListener {
    /**
     * Ids of every placed widget as Integer objects; filled by onUpdate, trimmed by onDeleted and
     * reloaded from preferences by onReceive when empty.
     */
    private static Set widgetIds = new HashSet();
    /**
     * The one runtime receiver for clock, connectivity and weather broadcasts; each registration
     * path unregisters it first so it is never registered twice.
     */
    private static BroadcastReceiver refreshReceiver;
    /**
     * Wall-clock millis of the last hot-word pick; -1 until the first pick, so the 30-minute check
     * in refreshWidgets fires at once.
     */
    private static long lastRefreshTime = -1;
    /**
     * Set by showStatusText whenever the status text replaces the weather block, cleared by
     * showWeather; updateWeather and the connectivity handler read it.
     */
    boolean showingFallback;
    /**
     * Hot word shown in the widget and passed to the search intent; null until fetchHomeItems
     * finds at least one item.
     */
    private static String currentTip;    
    /**
     * Non-null items copied from homeItems, from which the random tip is drawn.
     */
    static ArrayList<HotWord> cachedItems = new ArrayList<HotWord>();
    static ArrayList<HotWord> homeItems = null;
    /**
     * False while the hot-word list is empty; the connectivity handler uses it to decide whether
     * to ask for another load.
     */
    public static boolean hasItems = false;
    /**
     * Index of the tip picked last time, kept so the next pick can differ; -1 before any pick.
     */
    private static int lastItemIndex = -1;

    public QBAppWidgetProviderB() {
        this.defaultSize = ResourceHelper.getDimensionPixelSize(R.dimen.amg);
        this.showingFallback = false;
    }
    private boolean debug = false;

    @Override
    public void onHotWordsFailed() {
    }

    /**
     * Returns null if building the PendingIntent throws, in which case the voice button gets no
     * click action.
     */
    private PendingIntent createVoiceIntent(Context context) {

        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.browserirob.action.VOICEINPUT");

            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the activity is started
            // from outside any activity task.
            intent.addFlags(268435456);
            intent.putExtra("KEY_PID", "widget");
            intent.putExtra("key_entrance", "key_entrance_widget_voice");
            // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT; request code 0 is shared with scan
            // and search, but their differing actions keep the three PendingIntents apart.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    private PendingIntent createScanIntent(Context context) {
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

    /**
     * Opens the weather page last saved by showWeather, or the default URL when none has been
     * saved yet.
     */
    private PendingIntent createWeatherIntent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("residentNotification", 0);
        String str = prefs.getString("url", "http://weather.example/");

        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.browserirob.action.VIEW");
            intent.setData(Uri.parse(str));
            // Pinning the package makes the VIEW action open this browser instead of offering
            // other apps that handle the URL.
            intent.setPackage("com.android.browserirob");
            intent.putExtra("self_request", false);
            intent.putExtra("KEY_PID", "widget");
            intent.putExtra("key_entrance", "key_entrance_widget_weather");
            intent.putExtra("fromWhere", (byte) 120);
            // Request code 1 keeps this PendingIntent apart from the code-0 ones;
            // FLAG_UPDATE_CURRENT replaces the stored URL on each refresh.
            pendingIntent = PendingIntent.getActivity(context, 1, intent, 134217728);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    /**
     * word may be null when no tip has been picked; the search screen then receives a null "key"
     * extra.
     */
    private PendingIntent createSearchIntent(Context context, String word) {
               
        PendingIntent pendingIntent = null;
        try{
        Intent intent = new Intent();
        intent.setAction("com.android.browserirob.action.SEARCHINPUT");
        intent.addFlags(268435456);
        intent.putExtra("KEY_PID", "widget");
        intent.putExtra("key_entrance", "key_entrance_widget_search");
        intent.putExtra("fromWhere", (byte) 121);
        intent.putExtra("key", word);
        // Because extras are not part of PendingIntent identity, FLAG_UPDATE_CURRENT is what makes
        // a newly picked word replace the one held by the existing search PendingIntent.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
    } catch (Exception e) {
    }   
    
    return pendingIntent;
    }
   
    final int defaultSize;

    /**
     * Does nothing when the manager returns a null or empty list, so currentTip and
     * lastRefreshTime keep their old values and the next refresh tries again.
     */
    private void fetchHomeItems() {
        homeItems = BrowserEngine.getInstance().getHomepageManager().getHotWords(11);
        if (homeItems != null && homeItems.size() > 0) {
            // Null entries are dropped both from homeItems, via the iterator, and from the copy in
            // cachedItems, so get(index) below never yields null.
            Iterator iter = homeItems.iterator();
            cachedItems.clear();
            while (iter.hasNext()) {                
                HotWord searchItem = (HotWord) iter.next();
                if (null == searchItem) {
                    iter.remove();
                } else {
                    cachedItems.add(searchItem);
                }                
            }
            // Pick a random hot word that differs from the one shown last time
            int index = 0;
            // With five items and lastItemIndex 2, draws repeat until they give 0, 1, 3 or 4; with
            // one item the size check ends the loop after the first draw, reusing index 0.
            do {
                index = new Random().nextInt(cachedItems.size());                
            } while (lastItemIndex == index && cachedItems.size() > 1);
            lastItemIndex = index;
            currentTip = cachedItems.get(lastItemIndex).text;
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Refreshes with the weather view, since -1 is the code updateWeather treats as no status
     * override.
     */
    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, Set WidgetIDS) {
        refreshWidgets(context, appWidgetManager, (Set) WidgetIDS, (byte) -1);
    }

    // discode -1 shows the weather, any other value shows the matching status text
    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, Set WidgetIDS, byte discode) {
        Iterator iterator = WidgetIDS.iterator();
        if (debug) {
            Toast.makeText(context, "widget size=" + WidgetIDS.size(), Toast.LENGTH_LONG).show();
        }
        // Picks a new hot word when none exists or the last pick is at least 1,800,000 ms (30
        // minutes) old; ticks in between keep the same tip.
        if (null == currentTip || ((System.currentTimeMillis() - lastRefreshTime) >= (30 * 60 * 1000))) {
            fetchHomeItems();
        }

        // The empty-list branch asks the manager for a load and registers this instance so
        // onHotWordsUpdated can broadcast a refresh when words arrive.
        if (null == homeItems || homeItems.size() == 0) {
            hasItems = false;
            BrowserEngine.getInstance().getHomepageManager().scheduleLoad(11, 1, true);            
            
            ArrayList<HotWordManager.HotWordListener> listeners = BrowserEngine.getInstance().getHomepageManager().getListeners();
            if (!(listeners == null)) {
                // Walks backward so removing index i does not shift entries still to be visited;
                // this leaves only the instance added below among provider listeners.
                for (int i = listeners.size() - 1; i >= 0; i--) {                    
                    HotWordManager.HotWordListener homeListener = listeners.get(i);
                    if (homeListener instanceof QBAppWidgetProviderB) {
                        listeners.remove(i);
                    }
                }                
                
            }
            BrowserEngine.getInstance().getHomepageManager().addListener(this);
            
            if (!Apn.isNetworkConnected()) {
            }
        } else {
            hasItems = true;
        }
        
        while (iterator.hasNext()) {
            int appWidgetId = ((Integer) iterator.next()).intValue();          
                // A fresh RemoteViews is built for each id and updateAppWidget replaces the whole
                // view, so every text, visibility and click action must be set again each time.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.an);
                
                // With no tip yet, a fixed string resource is shown instead of an empty line.
                if (StringUtils.isEmpty(currentTip)) {
                    views.setTextViewText(R.id.et, ResourceHelper.getStringById(R.string.aws));
                
                } else {
                    views.setTextViewText(R.id.et, currentTip);
                }                        
        
                updateDateTime(views);
                updateWeather(true, views, discode);

                views.setOnClickPendingIntent(R.id.e3, createSearchIntent(context, currentTip));
                views.setOnClickPendingIntent(R.id.e5, createScanIntent(context));
                views.setOnClickPendingIntent(R.id.e6, createVoiceIntent(context));

            
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }      
    }
    
    /**
     * Returns true only when real weather was drawn; a non-(-1) discode skips the cache and always
     * returns false.
     */
    private boolean updateWeather(boolean resetFallback, RemoteViews views, byte discode) {
        boolean bInit = false;
        if (discode != -1) {
            showStatusText(discode, views);
        } else {
            try {
                // Status 0 reads the parsed cache object; status 5 parses the raw file on disk;
                // any other value leaves bInit false and shows status text.
                int cacheStatus = WeatherCache.getInstance().getCacheFileStatus();
                if (cacheStatus == 0) {
                    showWeather(WeatherCache.getInstance().loadWeatherInfo(), views, resetFallback);
                    // showWeather sets showingFallback through showStatusText whenever it cannot
                    // draw today's data, so its negation tells whether drawing succeeded.
                    bInit = !this.showingFallback;
                } else if (cacheStatus == 5) {
                    File weatherFile = BrowserFileHelper.getNavDirEntry("file_notification_weather.dat");
                    if (weatherFile != null) {
                        long lastModified = weatherFile.lastModified();
                        // Age in whole seconds since the file was written; a file written 3 hours
                        // ago gives 10800, under the 86400 limit, while 90,000,000 ms gives 90000
                        // and is skipped.
                        long ageSeconds = (long) Math.ceil((System.currentTimeMillis() - lastModified) / 1000L);
                        // Cached weather is only used for one day
                        if (ageSeconds < 86400L) {
                            byte[] arrayOfByte = FileUtils.read(weatherFile);
                            // The file holds a JCE-encoded RspWeatherInfoEx; strings are read as
                            // UTF-8 before readFrom fills the object.
                            JceInputStream input = new JceInputStream(arrayOfByte);
                            input.setServerEncoding("UTF-8");
                            RspWeatherInfoEx response = new RspWeatherInfoEx();
                            response.readFrom(input);
                            showWeather(convertWeatherInfo(response), views, resetFallback);
                            bInit = !this.showingFallback;
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (!bInit) {
                showStatusText((byte) 1, views);
                boolean requestRecent = WeatherCache.getInstance().isRequestRecent();
                // Skips the request when the cache reports a recent one, so repeated minute ticks
                // do not each start a fetch.
                if (!requestRecent) {
                    WeatherCache.getInstance().requestWeather();
                }
            }
        }
        
        return bInit;
    }

    
    /**
     * Mode 4 is Context.MODE_MULTI_PROCESS; saving callers clear first so ids from a larger
     * earlier list do not linger under higher keys.
     */
    public void clearSavedWidgetIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("x5widgetb", 4);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores the count under "Count" and each id under "IntValue_" plus its position, e.g. ids {7,
     * 12} become Count=2, IntValue_0=7, IntValue_1=12.
     */
    public void saveWidgetIds(Context context, int[] array) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("x5widgetb", 4);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int i = 0;
        editor.putInt("Count", array.length);
        for (int value : array) {
            String key = "IntValue_" + i;
            editor.putInt(key, value);
            i++;
        }
        editor.commit();
    }

    /**
     * Reads back the layout written by saveWidgetIds; with nothing saved, Count defaults to 0 and
     * an empty array is returned.
     */
    public int[] loadWidgetIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("x5widgetb", 4);
        int i = sharedPreferences.getInt("Count", 0);
        int[] array = new int[i];
        for (int j = 0; j < i; j++) {
            String str = "IntValue_" + j;
            // If a key is missing, its position j is stored in place of an id.
            int k = sharedPreferences.getInt(str, j);
            array[j] = k;
        }

        return array;
    }

    /**
     * Runs on the hot-word manager's side, so it posts the widget update broadcast instead of
     * refreshing directly; onReceive then handles it on a provider instance.
     */
    @Override
    public void onHotWordsUpdated() {
        Intent intent = new Intent("com.android.browserirob.widget.b.update");
        BrowserEngine.getInstance().getContext().sendBroadcast(intent);
    }

    @Override
    public void onDeleted(Context context, int[] arrayOfInt) {
        StatManager3.getInstance().reportBehaviorOnce("AWNW102");
        for (int i : arrayOfInt) {
            // The int is boxed to an Integer, which matches the boxed ids stored by onUpdate and
            // onReceive.
            widgetIds.remove(i);
        }
        logWidgetIds();
        super.onDeleted(context, arrayOfInt);
        int[] remainingIds = new int[widgetIds.size()];
        Iterator iterator = widgetIds.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            int j = ((Integer) iterator.next()).intValue();
            remainingIds[i] = j;
            i++;
        }
        clearSavedWidgetIds(context);
        saveWidgetIds(context, remainingIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (null != refreshReceiver) {
            try {
                // Unregister can throw if the receiver is not registered with that context; the
                // exception is swallowed and the static reference is cleared either way.
                BrowserEngine.getInstance().getContext().unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
            refreshReceiver = null;
        }
        context.stopService(this.serviceIntent);
    }

    /**
     * Targets the browser's own package so stopService and startService address its widget service
     * by action.
     */
    private final Intent serviceIntent = new Intent("android.appwidget.action.APP_WIDGET_SERVICE").setPackage("com.android.browserirob");

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (null != refreshReceiver) {
            try {
                BrowserEngine.getInstance().getContext().unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        } else {
            refreshReceiver = new ActionReceiver();
        }
        StatManager3.getInstance().reportBehaviorOnce("AWNW103");
        StatManager3.getInstance().reportBehaviorOnce("AWNW105");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.android.browserirob.action.weather.REFRESH");
        filter.addAction("com.android.browserirob.action.weather.REFRESH.FAIL");
        // Registering on the engine's long-lived context, not the short-lived broadcast context,
        // keeps the receiver after this callback returns.
        BrowserEngine.getInstance().getContext().registerReceiver(refreshReceiver, filter);
        // Same empty-list handling as in refreshWidgets, so hot words begin loading before the
        // first update draws the widget.
        homeItems = BrowserEngine.getInstance().getHomepageManager().getHotWords(11);
        if (null == homeItems || homeItems.size() == 0) {
            hasItems = false;
            BrowserEngine.getInstance().getHomepageManager().scheduleLoad(11, 1, true);            
            ArrayList<HotWordManager.HotWordListener> listeners = BrowserEngine.getInstance().getHomepageManager().getListeners();
            if (!(listeners == null)) {
                for (int i = listeners.size() - 1; i >= 0; i--) {                    
                    HotWordManager.HotWordListener homeListener = listeners.get(i);
                    if (homeListener instanceof QBAppWidgetProviderB) {
                        listeners.remove(i);
                    }
                }                                
            }
            BrowserEngine.getInstance().getHomepageManager().addListener(this);
        } else {
            hasItems = true;
        }
        context.startService(serviceIntent);
    }

    /**
     * Returns null when context is null, the connectivity service is missing, or no network is
     * active; the connectivity handler treats null as offline.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        }
        return networkInfo;
    }

    /**
     * Maps iconId 1 to 16 to their drawables; 0, negative and unmatched values fall to the default
     * icon 0.
     */
    private int getWeatherIcon(int iconId) {
        int i = com.tencent.mtt.R.drawable.weather_icon_0;
        switch (iconId) {
            default:
                break;
            case 1:
                i = com.tencent.mtt.R.drawable.weather_icon_1;
                break;
            case 2:
                i = com.tencent.mtt.R.drawable.weather_icon_2;
                break;
            case 3:
                i = com.tencent.mtt.R.drawable.weather_icon_3;
                break;
            case 4:
                i = com.tencent.mtt.R.drawable.weather_icon_4;
                break;
            case 5:
                i = com.tencent.mtt.R.drawable.weather_icon_5;
                break;
            case 6:
                i = com.tencent.mtt.R.drawable.weather_icon_6;
                break;
            case 7:
                i = com.tencent.mtt.R.drawable.weather_icon_7;
                break;
            case 8:
                i = com.tencent.mtt.R.drawable.weather_icon_8;
                break;
            case 9:
                i = com.tencent.mtt.R.drawable.weather_icon_9;
                break;
            case 10:
                i = com.tencent.mtt.R.drawable.weather_icon_10;
                break;
            case 11:
                i = com.tencent.mtt.R.drawable.weather_icon_11;
                break;
            case 12:
                i = com.tencent.mtt.R.drawable.weather_icon_12;
                break;
            case 13:
                i = com.tencent.mtt.R.drawable.weather_icon_13;
                break;
            case 14:
                i = com.tencent.mtt.R.drawable.weather_icon_14;
                break;
            case 15:
                i = com.tencent.mtt.R.drawable.weather_icon_15;
                break;
            case 16:
                i = com.tencent.mtt.R.drawable.weather_icon_16;
            }
        return i;
    }

    private void logWidgetIds() {
        if (debug) {
            widgetIds.size();
            Iterator iterator = widgetIds.iterator();
            while (iterator.hasNext()) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        if (widgetIds.size() == 0) {
            int[] arrayOfInt = loadWidgetIds(context);
            for (int j = 0; j < arrayOfInt.length; j++) {
                widgetIds.add(arrayOfInt[j]);
            }
        }

        // Raised by onHotWordsUpdated; refreshes with the existing tip unless the 30-minute rule
        // picks a new one.
        if ("com.android.browserirob.widget.b.update".equals(str)) {
            refreshWidgets(context, AppWidgetManager.getInstance(context), widgetIds);
        } else {
            if ("com.android.browserirob.widget.hotword_refresh".equals(str)) {
                // Backdate the last refresh so the next refresh picks a new hot word
                lastRefreshTime = System.currentTimeMillis() - 40 * 60 * 1000;
                refreshWidgets(context, AppWidgetManager.getInstance(context), widgetIds);            
            } else { 
                // Re-registers the runtime receiver, e.g. after the process restarted and the
                // static reference was lost, using the same unregister-or-create step as
                // onEnabled.
                if ("com.android.browserirob.widget.active".equals(str)) {
                    if (null != refreshReceiver) {
                        try {
                            BrowserEngine.getInstance().getContext().unregisterReceiver(refreshReceiver);
                        } catch (Exception e) {
                        }
                    } else {
                        refreshReceiver = new ActionReceiver();
                    }
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.TIME_TICK");
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    filter.addAction("com.android.browserirob.action.weather.REFRESH");
                    filter.addAction("com.android.browserirob.action.weather.REFRESH.FAIL");
                    BrowserEngine.getInstance().getContext().registerReceiver(refreshReceiver, filter);
                }
                
            }
        }
        // The base class dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
        // and onDisabled, which now see the restored id set.
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (null != refreshReceiver) {
            try {
                BrowserEngine.getInstance().getContext().unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        } else {
            refreshReceiver = new ActionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.android.browserirob.action.weather.REFRESH");
        filter.addAction("com.android.browserirob.action.weather.REFRESH.FAIL");
        BrowserEngine.getInstance().getContext().registerReceiver(refreshReceiver, filter);

        // The set ignores ids already present, so repeated updates for the same widget do not grow
        // it.
        for (int i : appWidgetIds) {
            widgetIds.add(i);
        }

        logWidgetIds();
        int[] arrayOfInt = new int[widgetIds.size()];
        Iterator iterator = widgetIds.iterator();
        int j = 0;
        while (iterator.hasNext()) {
            int k = ((Integer) iterator.next()).intValue();
            arrayOfInt[j] = k;
            j++;
        }

        clearSavedWidgetIds(context);
        saveWidgetIds(context, arrayOfInt);
        refreshWidgets(context, AppWidgetManager.getInstance(context), widgetIds);
    }

    @Override
    public IBinder peekService(Context context, Intent intent) {
        return super.peekService(context, intent);
    }

    /**
     * Shows the text block instead of the weather block; 8 and 0 are View.GONE and View.VISIBLE,
     * as used by showWeather.
     */
    public void showStatusText(byte bStatus, RemoteViews views) {
        // With no network, code 2 replaces whatever the caller passed, so an offline widget always
        // gets the same message.
        if (!(Apn.isNetworkConnected())) {
            bStatus = 2;
        }
        this.showingFallback = true;
        views.setViewVisibility(R.id.el, 8);
        views.setViewVisibility(R.id.ei, 0);
        Context context = BrowserEngine.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("residentNotification", 0);
        String str = prefs.getString("url", "http://weather.example/");
        if (bStatus == 0) {
            views.setTextViewText(R.id.ek, ResourceHelper.getStringById(R.string.awp));
        } else if (bStatus == 1) {
            views.setTextViewText(R.id.ek, ResourceHelper.getStringById(R.string.awn));
        } else if (bStatus == 2) {
            views.setTextViewText(R.id.ek, ResourceHelper.getStringById(R.string.awm));
        } else {
            views.setTextViewText(R.id.ek, ResourceHelper.getStringById(R.string.awo));
        }
        // Clicking the status text still opens the weather page, so the user can reach it when the
        // widget cannot show data.
        views.setOnClickPendingIntent(R.id.ei, createWeatherIntent(context));
    }

    /**
     * Draws the first day of the first city; a null message, empty city list or empty day list
     * falls back to status 1.
     */
    public void showWeather(WeatherHomeMsgInfo weather, RemoteViews views, boolean resetFallback) {
        WeatherInfo2 today = null;
        if (weather == null) {
            showStatusText((byte) 1, views);
        } else {
            Context context = BrowserEngine.getInstance().getContext();
            SharedPreferences prefs = context.getSharedPreferences("residentNotification", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // Saves the message's page URL, which createWeatherIntent and showStatusText read on
            // later refreshes.
            editor.putString("url", weather.url);
            editor.commit();

          ArrayList cities = weather.b.a;
            if ((cities != null) && (cities.size() > 0)){               
                ArrayList dayWeathers = ((CityWeather2) cities.get(0)).c;
                if ((dayWeathers != null) && ((((ArrayList<?>) dayWeathers).size() > 0))){               
                    today = (WeatherInfo2) ((ArrayList<?>) dayWeathers).get(0);
                }
            }
            if (null == today) {
                showStatusText((byte) 1, views);
            } else {
                // Only when resetFallback is true is the flag cleared; updateWeather passes true,
                // so a successful draw makes bInit true.
                if (resetFallback)
                    this.showingFallback = false;
                views.setViewVisibility(R.id.el, View.VISIBLE);
                views.setViewVisibility(R.id.ei, View.GONE);
                context.getSharedPreferences("residentNotification", 0).getString("url", "http://weather.example/");
                int code = today.iconId;
                // Codes above 16 become 0 here, and getWeatherIcon maps negatives to icon 0 as
                // well.
                if (code > 16) {
                    code = 0;
                }
                int icon = this.getWeatherIcon(code);
                views.setImageViewResource(R.id.en, icon);
                views.setTextViewText(R.id.ep, today.temperature + "°  ");
                views.setTextViewText(R.id.er, today.weatherDesc);
                views.setTextViewText(R.id.eq, today.d);

                PM25Data pm25 = weather.pm25Data;
                String pmEmpty = ResourceHelper.getStringById(R.string.awg);
                String pmGood = ResourceHelper.getStringById(R.string.awh);
                String pmCommon = ResourceHelper.getStringById(R.string.awi);
                String pmPollute = ResourceHelper.getStringById(R.string.awj);
                String pmBadPollute = ResourceHelper.getStringById(R.string.awk);
                String pmBad = ResourceHelper.getStringById(R.string.awl);              

                // es starts visible and is hidden only when b is zero or negative; if airQuality
                // matches none of the strings below, it stays visible with no text set by this
                // call.
                views.setViewVisibility(R.id.es, View.VISIBLE);
                if (pm25.b <= 0){                    
                    views.setViewVisibility(R.id.es, View.GONE);
                } else if (pm25.airQuality.contains(pmGood)) {
                    views.setTextViewText(R.id.es,
                            ResourceHelper.getStringById(R.string.awf) + pm25.airQuality);
                } else if (pm25.airQuality.contains(pmEmpty)) {
                    views.setTextViewText(R.id.es,
                            ResourceHelper.getStringById(R.string.awf) + pm25.airQuality);
                } else if (pm25.airQuality.contains(pmCommon)) {
                    views.setTextViewText(R.id.es, pm25.airQuality);
                } else if (pm25.airQuality.contains(pmPollute)) {
                    views.setTextViewText(R.id.es, pm25.airQuality);
                } else if (pm25.airQuality.contains(pmBadPollute)) {
                    views.setTextViewText(R.id.es, pm25.airQuality);
                } else if (pm25.airQuality.contains(pmBad)) {
                    views.setTextViewText(R.id.es, pm25.airQuality);
                }
                views.setOnClickPendingIntent(R.id.el, createWeatherIntent(context));

            }
        }
    }

    /**
     * Copies three fields of the response into a message object: b into pm25Data, a into b and c
     * into url; returns null if that throws, which showWeather turns into status 1.
     */
    public WeatherHomeMsgInfo convertWeatherInfo(RspWeatherInfoEx response) {
        WeatherHomeMsgInfo weather = null;
        try {
            weather = new WeatherHomeMsgInfo();
            weather.pm25Data = response.b;
            weather.b = response.a;
            weather.url = response.c;
        }catch (Exception e) {
            weather = null;
        }
        return weather;
    }

    /**
     * Inner class so that each broadcast reuses the provider instance that created it, including
     * its showingFallback flag.
     */
    class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context != null) && (intent != null)) {
                String str = intent.getAction();
                // Each minute tick redraws the clock and, if 30 minutes have passed, picks a new
                // hot word.
                if (str.equals("android.intent.action.TIME_TICK")) {
                    QBAppWidgetProviderB.this.refreshWidgets(context, AppWidgetManager.getInstance(context), QBAppWidgetProviderB.widgetIds);
                } else if (str.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    NetworkInfo networkInfo = QBAppWidgetProviderB.getNetworkInfo(context);
                    // With a network back and the widget showing fallback text, asks for weather
                    // unless a request was made recently.
                    if (networkInfo != null && QBAppWidgetProviderB.this.showingFallback && !WeatherCache.getInstance().isRequestRecent()) {
                        WeatherCache.getInstance().requestWeather();
                    }
                    // Also asks for hot words again if the last attempt left the list empty.
                    if ((networkInfo != null) && (!QBAppWidgetProviderB.hasItems)) {
                        BrowserEngine.getInstance().getHomepageManager().scheduleLoad(11, 1, true);
                    }
                } else if (str.equals("com.android.browserirob.action.weather.REFRESH")) {
                    QBAppWidgetProviderB.this.refreshWidgets(context, AppWidgetManager.getInstance(context), QBAppWidgetProviderB.widgetIds);
                } else if (str.equals("com.android.browserirob.action.weather.REFRESH.FAIL")) {
                    // Redraws with status 1, which updateWeather shows without reading the cache,
                    // or status 2 when offline.
                    QBAppWidgetProviderB.this.refreshWidgets(context, AppWidgetManager.getInstance(context), QBAppWidgetProviderB.widgetIds,
                            (byte) 1);
                }
            }
        }
    }

    private static final String updateAction = "com.android.browserirob.widget.b.update";
    

    private void updateDateTime(RemoteViews views) {
        // The clock is fixed to GMT+8 whatever the device's own time zone is.
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String month = String.valueOf(curCal.get(Calendar.MONTH) + 1);
        String date = String.valueOf(curCal.get(Calendar.DATE));
        String weekDay = String.valueOf(curCal.get(Calendar.DAY_OF_WEEK));

        // Calendar counts Sunday as 1 through Saturday as 7; each number becomes the character
        // that follows 星期 in the label below.
        if ("1".equals(weekDay)) {
            weekDay = "天";
        } else if ("2".equals(weekDay)) {
            weekDay = "一";
        } else if ("3".equals(weekDay)) {
            weekDay = "二";
        } else if ("4".equals(weekDay)) {
            weekDay = "三";
        } else if ("5".equals(weekDay)) {
            weekDay = "四";
        } else if ("6".equals(weekDay)) {
            weekDay = "五";
        } else if ("7".equals(weekDay)) {
            weekDay = "六";
        }

        final String hour = String.valueOf(curCal.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(curCal.get(Calendar.MINUTE));
        // Pads single-digit minutes, so 9:5 becomes 9:05; the hour is left unpadded.
        if (minute != null) {
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
        }

        views.setTextViewText(R.id.ef, hour + ":" + minute);
        views.setTextViewText(R.id.eg, month + "月" + date + "日");
        views.setTextViewText(R.id.eh, "星期" + weekDay);
    }

}
