package com.tencent.mtt;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.launch.LaunchController;

/**
 * The launcher activity and the browser window. It sets the engine up, hands the launch intent to
 * LaunchController, whose steps (splash, cleanup, splash dismissal, main init) build the window
 * through createMainLayout, and passes later intents, keys and lifecycle on.
 */
public class MainActivity extends QbActivityBase {
    /** The root of the window: the engine's content container, holding the tabs and overlays. */
    public FrameLayout mBrowserMainLayout;

    private boolean isBackForExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserEngine.initEngine(getApplication());
        BrowserEngine engine = BrowserEngine.getInstance();
        engine.setContext(getApplicationContext());
        engine.getBrowserLoader().addListener(engine);

        LaunchController launch = engine.getPageController();
        launch.onActivityCreated(this);
        Intent intent = getIntent() != null ? getIntent() : new Intent(Intent.ACTION_MAIN);
        launch.setPendingIntent(intent);
        launch.startDefaultTask();
        engine.startBackgroundTasks();
    }

    /**
     * Builds the window once: the main layout becomes the content view and the engine's content
     * container. With loadHome the home page is set up at once instead of after the first draw.
     */
    public void createMainLayout(boolean loadHome) {
        if (mBrowserMainLayout == null) {
            mBrowserMainLayout = new FrameLayout(this);
            setContentView(mBrowserMainLayout);
            FunctionWindowManager.refreshSystemBar(this);
            BrowserEngine.getInstance().setContentContainer(mBrowserMainLayout);
        }
        if (loadHome) {
            BrowserEngine.getInstance().getTabManager().getTabContainer().initHomePage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isBackForExit = false;
        BrowserEngine.getInstance().getPageController().dispatchIntent(intent, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BrowserEngine.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        BrowserEngine.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FunctionWindowManager.getInstance().onActivityFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BrowserEngine.getInstance().getFileManager().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the menu key opens or hides the main menu on its release (a showing menu hides itself on the press)
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            event.startTracking();
            return true;
        }
        return BrowserEngine.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isTracking() && !event.isCanceled()) {
            BrowserEngine.getInstance().setMenuVisible(true);
            return true;
        }
        return BrowserEngine.getInstance().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return BrowserEngine.getInstance().onKeyDownGlobal(event) || super.dispatchKeyEvent(event);
    }

    /** Set when the window goes to the back to exit; the shutdown then runs as it closes. */
    public void setIsBackForExit(boolean backForExit) {
        isBackForExit = backForExit;
    }

    @Override
    protected void onDestroy() {
        BrowserEngine engine = BrowserEngine.getInstance();
        if (isBackForExit) {
            engine.getPageController().initIfNeeded(this);
        }
        engine.getBrowserLoader().releaseActivity(this);
        super.onDestroy();
    }

    /** Opens the settings page on its default-browser item, as a set_default_browser intent does. */
    public void clickDefaultBrowserSetting() {
        Bundle params = new Bundle();
        params.putInt("ViewID", 1);
        params.putInt("showSecondView", 13);
        FunctionWindowManager.getInstance().openFunctionWindowAnimated(104, params, false);
    }

    /** Reports the processor's instruction set and core count once per process. */
    public static void reportCPUinfo() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "unknown";
        StatManager3.getInstance().reportBehaviorOnce("CPU_" + abi + "_" + Runtime.getRuntime().availableProcessors());
    }
}
