/*
 * Hosts FindBar in a single static dialog window anchored at the top, as wide as the screen and as
 * tall as the bar. registerWithActivity creates the instance; getInstance returns it until dismiss
 * sets it to null, after which registerWithActivity has to run again. show builds a fresh
 * container and FindBar each time, makes the bar the dismiss listener and sizes the window, while
 * dismiss clears the page's match highlights. The window is not touch-modal and watches outside
 * touches: an outside touch makes it unfocusable and the next touch inside restores focus.
 * FindHandler retries focus after start and defers layout while the top offset is 0.
 */
package com.tencent.mtt.browser.find;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class FindDialog extends BaseDialog {
    /**
     * Message codes for FindHandler: a focus retry and a deferred layout.
     */
    private static final int ACT_FOCUS = 1;
    private static final int WM_LAYOUT = 2;

    private static FindDialog instance = null;
    FindBar findBar = null;
    private View anchorView = null;
    private FrameLayout container = null;

    private int dialogHeight = 0;
    private int statusBar_h = 0;

    /**
     * Set to false by an outside touch; while false, each touch inside the container clears
     * FLAG_NOT_FOCUSABLE again.
     */
    public boolean interactive = true;
    public FindHandler findHandler = new FindHandler();

    private FindDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.fs);

        Window thiswindow = getWindow();
        // NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
        // WATCH_OUTSIDE_TOUCH still sends this dialog an ACTION_OUTSIDE event for them.
        thiswindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        thiswindow.setBackgroundDrawableResource(com.tencent.mtt.R.drawable.transparent);
        int verticaloffset = 0;
        // The status-bar height is read once and cached; a reading of 0 is retried on the next
        // call.
        if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(null)) {
            if (statusBar_h == 0) statusBar_h = BrowserEngine.getInstance().getStatusBarHeightInternal();
            verticaloffset = statusBar_h;
        }
        setPosition(Gravity.TOP, verticaloffset);
        getWindow().setLayout(BrowserEngine.getInstance().getScreenWidth(), dialogHeight);
    }

    public static FindDialog getInstance() {
        return instance;
    }

    public static void registerWithActivity(Context context) {
        if (instance == null) instance = new FindDialog(context);
    }

    private int getTopOffset() {
        int verticaloffset = 0;
        if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(null)) {
            if (statusBar_h == 0) statusBar_h = BrowserEngine.getInstance().getStatusBarHeightInternal();
            verticaloffset = statusBar_h;
        }
        return verticaloffset;
    }

    /**
     * Hides the keyboard when y lies below the anchor view's bottom edge; nothing happens while
     * anchorView is null.
     */
    public void hideInputIfCovered(float y) {
        if (anchorView != null) {
            if (anchorView.getBottom() < y) {
                if (findBar != null) {
                    findBar.hideInputMethod();
                }
            }
        }
    }

    /**
     * A top offset of 0 adds FLAG_FULLSCREEN to the window and any other offset removes it, so
     * offset and fullscreen state always change together.
     */
    public void setPosition(int flagspos, int toppos) {
        Window thiswindow = getWindow();
        WindowManager.LayoutParams params = thiswindow.getAttributes();
        params.gravity = flagspos;
        params.y = toppos;

        if (toppos == 0) {
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        thiswindow.setAttributes(params);
    }

    public void onConfigChanged(int w, int h) {
        int verticaloffset = 0;
        if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(null)) {
            if (statusBar_h == 0) statusBar_h = BrowserEngine.getInstance().getStatusBarHeightInternal();
            verticaloffset = statusBar_h;
        }
        setPosition(Gravity.TOP, verticaloffset);
        getWindow().setLayout(BrowserEngine.getInstance().getScreenWidth(), dialogHeight);
        if (findBar != null) findBar.recomputeWidths();
    }

    /**
     * With a 0 offset the layout is deferred by 500 ms; removing a pending WM_LAYOUT first turns
     * repeated calls into a single layout.
     */
    public void scheduleLayout() {
        if (getTopOffset() == 0) {
            findHandler.removeMessages(WM_LAYOUT);
            findHandler.sendMessageDelayed(findHandler.obtainMessage(WM_LAYOUT), 500);
        } else {
            applyLayout();
        }
    }

    public void applyLayout() {
        setPosition(Gravity.TOP, getTopOffset());
        getWindow().setLayout(BrowserEngine.getInstance().getScreenWidth(),
                dialogHeight);
        if (findBar != null) {
            findBar.recomputeWidths();
        }
    }

    /**
     * Clearing instance makes getInstance return null afterwards, which FindBar's cancel handler
     * checks before calling hide.
     */
    @Override
    public void dismiss() {
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
        if (page instanceof X5PageContainer) {
            X5PageContainer view = (X5PageContainer) page;
            IX5WebView webview = view.getWebView();
            if (webview != null) webview.clearMatches();
        }
        instance = null;
        super.dismiss();
    }

    /**
     * Routes hide through dismiss, so hiding also clears the highlights and the static instance.
     */
    @Override
    public void hide() {
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (findBar != null) {
            findBar.refocusAndSelectAll();
        }

        // Three delayed attempts at 200, 250 and 400 ms give the editor repeated chances to take
        // focus once the window is up.
        findHandler.sendEmptyMessageDelayed(ACT_FOCUS, 200);
        findHandler.sendEmptyMessageDelayed(ACT_FOCUS, 250);
        findHandler.sendEmptyMessageDelayed(ACT_FOCUS, 400);
    }

    /**
     * Always returns true, so the dialog consumes every touch event that reaches it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            interactive = false;
            findBar.clearInputFocus();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return true;
    }

    @Override
    public void show() {
        Context actual = getContext();

        container = new FrameLayout(actual) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // A touch inside after an outside touch makes the window focusable again, so the
                // field can take input.
                if (!interactive) {
                    FindDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
        container.setLayoutParams(layout);

        FindBar find = new FindBar(actual, container);
        find.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
        find.setLayoutParams(param);
        // findBar is set before onConfigChanged below, so its recomputeWidths call reaches the new
        // bar.
        findBar = find;
        setOnDismissListener(find);
        container.addView(find);

        setContentView(container);
        find.repeatSearch();

        // Positions and sizes the window before super.show displays it.
        onConfigChanged(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight());

        super.show();
    }

    @Override
    public void clearResumePending() {
        super.clearResumePending();
        if (findBar != null) {
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the dialog.
     */
    private class FindHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACT_FOCUS: {
                    if (findBar != null && findBar.getSearchEdit() != null) {
                        // A focused field only gets the editor focused again; an unfocused one is
                        // refocused and its text selected.
                        if (findBar.getSearchEdit().isFocused()) findBar.getSearchEdit().focusEditor();
                        else findBar.refocusAndSelectAll();

                    }
                    break;
                }
                case WM_LAYOUT: {
                    applyLayout();
                    break;
                }
            }
        }
    }

}
