/*
 * Three tests share only a file on disk. NAME_ASCENDING with the a_, b_ and c_ prefixes makes the
 * first-boot test run first and copy the splash info it stores to KEPT under target, where the
 * later-start test picks it up. The first test serves verify and getSplash replies, taps the
 * guide's skip button and waits for home. The third taps the guide's enter button on the first
 * page and then the last. find walks the window tree, draw renders it so drawing-driven work
 * advances, and waitFor moves the main looper clock a step at a time.
 */
package com.tencent.mtt.browser.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A first boot shows the first-run guide, and the browser keeps the splash that the WUP server's splash.getSplash
 * reply gives; a later start (a new process: a sandbox of its own, the files the first one left) shows that splash
 * until its time is up, then the home page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashTest {
    /** What the first start leaves for the later one. */
    private static final File KEPT = new File("target/splash-test/splash.inf");
    /** The server splash's picture: a 4x4 BMP of one colour (all its bytes below 0x80, so it travels as a string). */
    private static final int COLOUR = 0xff704010;

    @Rule
    public WupReplies dir = new WupReplies();

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.browser.splash.SplashTest.first")
    public void a_firstBootShowsTheGuideAndKeepsTheServerSplash() throws Exception {
        // Both replies are registered before serve. showSecond 3 is the splash time the later test
        // waits out, and picData is bmp quoted into a JSON string.
        dir.reply("v.verify", "{\"\": 0, \"rsp\": {\"class\": \"MTT.VerifyRsp\", \"uin\": \"1\", \"key\": \"k\"}}");
        dir.reply("splash.getSplash", "{\"\": 0, \"rsp\": {\"class\": \"MTT.SplashRsp\", \"condMd5\": \"c1\", \"picMd5\": \"p1\","
                + " \"picData\": " + JSONObject.quote(bmp()) + ", \"effectTime\": 1, \"invalidTime\": 2000000000, \"showSecond\": 3}}");
        dir.serve();

        // No URL is given and the first-boot flag is not set in this sandbox, so the start stops
        // at the guide.
        StartProgram.run("", dir.newFile("first.png"));
        LaunchController launch = BrowserEngine.getInstance().getPageController();
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        List<BeginnerView> guide = find(window, BeginnerView.class);
        assertTrue(launch.isSplashShowing() && guide.get(0).isShown());
        // the guide's skip button, its last child
        View skip = guide.get(0).getChildAt(guide.get(0).getChildCount() - 1);
        // The centre comes from the button's translation plus half its size, with translation
        // taken as its offset inside the guide.
        float x = skip.getTranslationX() + skip.getWidth() / 2f, y = skip.getTranslationY() + skip.getHeight() / 2f;
        guide.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // With 50 ms steps and at most 200 rounds, the guide gets up to 10 s of looper time to
        // close.
        waitFor(() -> !launch.isSplashShowing() && find(window, BeginnerView.class).isEmpty(), 50);
        assertEquals("qb://home", BrowserEngine.getInstance().getCurrentPage().getUrl());

        File stored = BrowserFileHelper.getSplashInfoFile();
        // The splash file appears some time after the guide closes, so it is awaited with 1 s
        // steps. REPLACE_EXISTING lets a rerun overwrite the previous copy.
        waitFor(stored::exists, 1000);
        KEPT.getParentFile().mkdirs();
        Files.copy(stored.toPath(), KEPT.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.browser.splash.SplashTest.later")
    public void b_laterStartShowsTheServerSplash() throws Exception {
        assertTrue("the first start's files (run the whole class)", KEPT.exists());
        BrowserEngine.getInstance().getSettings().setFlags(4); // the first boot is over
        // Puts the first start's file where this start reads its splash info.
        Files.copy(KEPT.toPath(), BrowserFileHelper.getSplashInfoFile().toPath());

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher activity comes from the manifest through the package manager, and setup
        // runs it through create, start and resume.
        Activity main = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        LaunchController launch = BrowserEngine.getInstance().getPageController();
        View window = main.getWindow().getDecorView();
        List<SplashImageView> splash = new ArrayList<SplashImageView>();
        // Step 0 runs only work already due without moving the clock, so the splash is caught
        // before its time runs out. Each round redraws and collects SplashImageView again.
        waitFor(() -> {
            draw(window);
            splash.clear();
            splash.addAll(find(window, SplashImageView.class));
            return !splash.isEmpty() && splash.get(0).isShown();
        }, 0);
        Bitmap picture = ((BitmapDrawable) find(splash.get(0), ImageView.class).get(0).getDrawable()).getBitmap();
        // The splash's first ImageView holds the decoded BMP; its centre pixel must equal COLOUR,
        // with alpha ff because a 24-bit BMP has no alpha.
        assertEquals(COLOUR, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        // its 3 seconds over, the splash goes and the home page stays
        waitFor(() -> {
            draw(window);
            return !launch.isSplashShowing() && find(window, SplashImageView.class).isEmpty();
        }, 100);
        assertFalse(launch.isLaunching());
        assertEquals("qb://home", BrowserEngine.getInstance().getCurrentPage().getUrl());
    }

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.browser.splash.SplashTest.enter")
    public void c_theGuideEntersOnlyFromItsShownButton() throws Exception {
        dir.serve();
        StartProgram.run("", dir.newFile("guide.png"));
        LaunchController launch = BrowserEngine.getInstance().getPageController();
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        BeginnerView guide = find(window, BeginnerView.class).get(0);
        PagerContainer pages = find(guide, PagerContainer.class).get(0);
        // getPageView(1) is the second and last page, and its child at index 1 is the button.
        View enter = ((ViewGroup) pages.getPageView(1)).getChildAt(1); // the last page's enter button
        // the first page: the lower centre, where the button sits on the last page, is only a picture
        tap(guide, enter.getTranslationX() + enter.getWidth() / 2f, enter.getTranslationY() + enter.getHeight() / 2f);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // an enter would have faded the guide out
        assertTrue(launch.isSplashShowing() && guide.isShown());
        // swiped to the last page, the button takes a tap where it shows, on the centred canvas
        float x = guide.getWidth() / 2f + 100;
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 5; i++) {
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, MotionEvent.ACTION_MOVE, x - 40 * i, 100, 0));
        }
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x - 200, 100, 0));
        waitFor(() -> {
            draw(window); // the pager scrolls as it draws
            // The page counts as settled once item 1 is current and the pager has scrolled exactly
            // one width.
            return pages.getCurrentItem() == 1 && pages.viewPager.getScrollX() == pages.viewPager.getWidth();
        }, 50);
        // The tap point is the button's window location minus the guide's, so the pager's scroll
        // and any translation are both included.
        int[] at = new int[2], own = new int[2];
        enter.getLocationInWindow(at);
        guide.getLocationInWindow(own);
        tap(guide, at[0] - own[0] + enter.getWidth() / 2f, at[1] - own[1] + enter.getHeight() / 2f);
        waitFor(() -> !launch.isSplashShowing() && find(window, BeginnerView.class).isEmpty(), 50);
        // The enter button leads to the novel shelf page, not home.
        waitFor(() -> BrowserEngine.getInstance().getCurrentPage().getUrl().startsWith("qb://ext/novel/shelf"), 50);
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A 14-byte file header and a 40-byte info header make 54 bytes, then 16 pixels of 3 bytes
     * make 48. Each row is 12 bytes, a multiple of 4, so no padding is needed. ISO_8859_1 maps
     * each byte to the char of the same value.
     */
    private static String bmp() {
        ByteBuffer b = ByteBuffer.allocate(54 + 48).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(54 + 48).putInt(0).putInt(54);
        b.putInt(40).putInt(4).putInt(4).putShort((short) 1).putShort((short) 24).putInt(0).putInt(48).putInt(0).putInt(0).putInt(0).putInt(0);
        for (int i = 0; i < 16; i++) {
            // Pixels are stored blue, green, red, the low byte of COLOUR first, giving 0x10, 0x40,
            // 0x70.
            b.put((byte) COLOUR).put((byte) (COLOUR >> 8)).put((byte) (COLOUR >> 16));
        }
        return new String(b.array(), StandardCharsets.ISO_8859_1);
    }

    private static void draw(View window) {
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size before
        // the window is laid out.
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Depth-first; the search stops at a match, so a matching view nested inside another match is
     * not returned.
     */
    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) out.add(type.cast(v));
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** Lets the main looper run, stepMillis of its clock at a time, until the condition holds (bounded). */
    private static void waitFor(BooleanSupplier condition, long stepMillis) throws InterruptedException {
        // Each of at most 200 rounds advances the looper clock by stepMillis and sleeps 20 ms for
        // background threads; the final assertTrue fails the test if the condition still does not
        // hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
