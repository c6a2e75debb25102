package com.tencent.mtt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import servers.PushServer;
import servers.WupServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Starts the browser under Robolectric, the Android host here, and does the host's part only: it launches the
 * launcher activity that the manifest declares, with a VIEW intent for the URL given (-Durl=, or none), lets the
 * program's own start run, prints what the program then shows and writes a PNG of the window (-Dpng=, by default
 * target/start.png). The program's WUP requests go to this machine (-Dwup=, by default http://127.0.0.1:18000), where
 * -Dwupdata=FOLDER runs the WUP server stand-in with that folder's reply data, and -Dpushdata=FOLDER the push server
 * stand-in with that folder's pushes (README, "Servers"). As a device, and only where Robolectric leaves it out, it
 * mounts external storage, plays the program's sounds to their end, and with -Dlocation=lat,lon has the location
 * providers report that place.
 *
 *     mvn -q test -Dtest=StartProgram -Durl=https://example.com/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        System.out.println(run(System.getProperty("url", ""), new File(System.getProperty("png", "target/start.png"))));
    }

    /** What the program shows once its start has run. */
    public static class Shown {
        public String activity;
        public String url;
        public String title;
        public final List<String> topViews = new ArrayList<String>();
        public File png;

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("activity: ").append(activity).append('\n');
            s.append("page url: ").append(url).append('\n');
            s.append("page title: ").append(title).append('\n');
            s.append("top views:\n");
            for (String v : topViews) {
                s.append("  ").append(v).append('\n');
            }
            s.append("window picture: ").append(png);
            return s.toString();
        }
    }

    private static ActivityController<? extends Activity> main;

    /**
     * Runs the WUP server stand-in on the -Dwup address (port 0: a free one), answering from the folder's reply data,
     * and points -Dwup and the program's WUP setting at it. The caller stops it.
     */
    public static WupServer serveWup(File folder) throws IOException {
        WupServer server = WupServer.start(folder, URI.create(System.getProperty("wup", "http://127.0.0.1:18000")).getPort());
        System.setProperty("wup", server.address());
        RuntimeEnvironment.getApplication().getSharedPreferences("public_settings", Context.MODE_PRIVATE).edit()
                .putString("key_wup_server_address", server.address()).commit();
        return server;
    }

    private static WupServer wupServer;
    private static PushServer pushServer;
    private static ServiceController<PushRemoteService> pushService;
    private static final List<Intent> startsSeen = new ArrayList<Intent>();

    /**
     * Runs the push server stand-in on a free local port with the folder's pushes and sets pref_push_server to it. As
     * on a device (Robolectric runs no service), the program's push service then runs: the program's bind gets it,
     * and each start the program gives it reaches it. The caller stops the stand-in.
     */
    public static PushServer servePush(File folder) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        pushServer = PushServer.start(folder, 0);
        context.getSharedPreferences(PushRemoteService.PREFS, Context.MODE_PRIVATE).edit()
                .putString(PushRemoteService.PREF_SERVER, pushServer.address()).commit();
        Intent intent = new Intent(context, PushRemoteService.class);
        pushService = Robolectric.buildService(PushRemoteService.class, intent).create();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), pushService.get().onBind(intent));
        startPushService();
        return pushServer;
    }

    private static void startPushService() {
        List<Intent> starts;
        try {
            starts = pushService == null ? List.of() : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        } catch (ConcurrentModificationException e) { // a program thread starts a service meanwhile: the next turn sees it
            return;
        }
        for (Intent start : starts) {
            if (!startsSeen.contains(start) && startsSeen.add(start) && start.getComponent() != null
                    && start.getComponent().getClassName().equals(PushRemoteService.class.getName())) {
                pushService.withIntent(start).startCommand(0, startsSeen.size());
            }
        }
    }

    public static Shown run(String url, File png) throws Exception {
        return runWith(url == null || url.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url)), png);
    }

    /** As run(url), with the intent another app hands the launcher activity (a VIEW of a typed file, say). */
    public static Shown runWith(Intent view, File png) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (wupServer == null && System.getProperty("wupdata") != null) {
            try {
                wupServer = serveWup(new File(System.getProperty("wupdata")));
            } catch (BindException e) {
                System.out.println("WUP stand-in not started, the -Dwup address is taken: " + e);
            }
        }
        if (pushServer == null && System.getProperty("pushdata") != null) {
            servePush(new File(System.getProperty("pushdata")));
        }
        device(context);
        // The WUP server the program asks is this machine's (-Dwup=), never an address that the code names.
        context.getSharedPreferences("public_settings", Context.MODE_PRIVATE).edit()
                .putString("key_wup_server_address", System.getProperty("wup", "http://127.0.0.1:18000")).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher.getComponent();
        Intent intent = view == null ? launcher : view.setComponent(component);
        // the launcher activity is singleTask: a running one gets the intent, as on a device
        if (main != null && main.get().getApplication() == context && !main.get().isFinishing()) {
            main.newIntent(intent);
        } else {
            main = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                    .setup();
        }
        Activity activity = main.get();
        settle(activity);
        // an activity of the program's that it starts (a function window) comes on top, as on a device
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo.name.equals(component.getClassName())) {
                // the running singleTask launcher activity gets a start of its own (a relayed SEND) as a new intent
                main.newIntent(next);
                settle(main.get());
            } else if (info != null && context.getPackageName().equals(info.activityInfo.packageName)) {
                activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                        next).setup().get();
                settle(activity);
            }
        }

        Shown shown = new Shown();
        shown.activity = activity.getClass().getName();
        BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        BrowserPage page = tab != null ? tab.getCurrentPage() : null;
        if (page != null) {
            shown.url = page.getUrl();
            shown.title = page.getTitle();
        }
        View decor = activity.getWindow().getDecorView();
        View content = decor.findViewById(android.R.id.content);
        ViewGroup top = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                && ((ViewGroup) content).getChildAt(0) instanceof ViewGroup
                ? (ViewGroup) ((ViewGroup) content).getChildAt(0) : (ViewGroup) content;
        for (int i = 0; top != null && i < top.getChildCount(); i++) {
            View v = top.getChildAt(i);
            shown.topViews.add(v.getClass().getName() + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                    + " " + v.getWidth() + "x" + v.getHeight());
        }

        Bitmap bitmap = draw(decor);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shown.png = png;
        return shown;
    }

    /**
     * The program's steps are posted to the main looper, and its start loads on loopers of its own that post back: lets
     * them run until those are quiet too (as on a device, where the start goes on in the background), drawing every
     * showing window, dialogs too, between them as a screen would (the first draw of the content moves the start on,
     * and pages slide in frame by frame).
     */
    private static void settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0, quiet = 0; i < 20 || quiet < 3 && System.currentTimeMillis() < end; i++) {
            locate(activity.getApplication());
            ShadowLooper.idleMainLooper();
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (window.isShown()) {
                    draw(window);
                }
            }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            startPushService();
            quiet = backgroundIdle() ? quiet + 1 : 0;
            if (quiet == 0) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * A device's part that Robolectric leaves out: external storage is mounted, and each of the program's sounds (the
     * raw WAVs) plays to its end, as long as the sound lasts, so that MediaPlayer.create gives a player and its
     * completion listener is called.
     */
    private static void device(Context context) throws IOException, IllegalAccessException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free of 4
        ShadowStatFs.registerStats(context.getDataDir(), 1 << 20, 1 << 19, 1 << 19);
        for (Field sound : com.android.browserirob.R.raw.class.getFields()) {
            int id = sound.getInt(null);
            ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            try (InputStream in = context.getResources().openRawResource(id)) {
                new DataInputStream(in).readFully(head.array());
            }
            int millis = (int) (head.getInt(40) * 1000L / Math.max(1, head.getInt(28)));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                    + "/" + id), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    /** With -Dlocation=lat,lon, the GPS and network providers are on and report that place, as a device's would. */
    private static void locate(Context context) {
        String[] place = System.getProperty("location", "").split(",");
        if (place.length != 2) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(place[0].trim()));
            location.setLongitude(Double.parseDouble(place[1].trim()));
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Shadows.shadowOf(manager).setProviderEnabled(provider, true);
            Shadows.shadowOf(manager).simulateLocation(location);
        }
    }

    private static boolean backgroundIdle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !Shadows.shadowOf(looper).isIdle()) {
                return false;
            }
        }
        return true;
    }

    private static Bitmap draw(View decor) {
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
