/*
 * An abstract dialog with an integer id, result delivery, and a layout re-fitted to the screen.
 * Construction requests no title, turns animations off, goes fullscreen on full-screen devices and
 * records the display size. It then creates a main-looper handler whose message 123 re-runs
 * applyLayout. The layout is applied on start, on each focus change, and again one second after
 * each focus change. A DialogResultListener gets onDialogResult(id) just before showWithCallback
 * shows the dialog, and onDialogResult(id, resultData) once when the dialog stops.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.browserirob.R;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.Dismissible;

public abstract class BrowserDialog extends BaseDialog implements DialogInterface.OnDismissListener, Dismissible {

    public void onContentDetach() {
    }

    /**
     * Starts as NONE; matched by DialogManager.dismissById and listed by
     * DialogRouter.getDialogIds.
     */
    public int dialogId = NONE;
    public String tag = "";
    /**
     * Last known screen size, taken from the display in setupWindow or set by setScreenSize.
     */
    public int width = 0;
    public int height = 0;
    boolean cancelableFlag = true;
    /**
     * Animation resource reapplied after focus returns; animEnabled records that one has been set.
     */
    int animStyle;
    boolean animEnabled = false;
    protected boolean portrait;
    /**
     * Cleared after the stop-time result, so it is called at most once per setCallback.
     */
    DialogResultListener callback;
    protected Bundle resultData;
    Handler messageHandler;
    /**
     * Recycled and cleared when the dialog is dismissed.
     */
    Bitmap snapshot;
    /**
     * These replace the base class flags: isCancelable and isOutsideTouchable report them, and
     * DialogManager uses them to choose which dialogs to dismiss.
     */
    private boolean dismissable = true;
    private boolean touchDismissable = true;

    public BrowserDialog(Context context) {
        this(context, R.style.o, true);
    }

    public BrowserDialog(Context context, int theme) {
        this(context, theme, true);
    }

    /**
     * noLimitLayout reaches setupWindow as its flag; the one- and two-argument constructors pass
     * true.
     */
    public BrowserDialog(Context context, int theme, boolean noLimitLayout) {
        super(context, theme);
        initWindow(noLimitLayout);
    }

    protected void setWindowAnim(int resId) {
        animStyle = resId;
        getWindow().setWindowAnimations(animStyle);
        animEnabled = true;
    }

    public void setLayoutSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setResultData(Bundle data) {
        resultData = data;
    }

    public void setCallback(DialogResultListener callback) {
        this.callback = callback;
    }

    /**
     * requestWindowFeature has to come before any content is set, which holds because this runs
     * inside the constructor. The parameter only decides the no-limit layout in setupWindow.
     */
    void initWindow(boolean setMask) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Animations start off; setWindowAnim turns them on.
        window.setWindowAnimations(0);

        if (DeviceUtils2.isFullScreenDevice()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setupWindow(setMask);
        // Bound to the main looper, so layout messages sent from any thread run on the UI thread.
        // Messages 124 and 125 call hooks that are empty here.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 123:
                        applyLayout();
                        break;
                    case 124:
                        onContentDetach();
                        break;
                    case 125:
                        onDelayedHide();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void setCancelableAndOutside(boolean cancelable, boolean outsideTouchable) {
        // Does not call the base version, so for this class the base cancelable and
        // outsideTouchable fields keep their defaults and only these two fields matter.
        this.dismissable = cancelable;
        this.touchDismissable = outsideTouchable;
    }

    public void setAnimStyle(int resId) {
        setWindowAnim(resId);
    }

    /**
     * portrait is true only when height exceeds width: 1080x1920 is portrait, while 800x800 is
     * not. When the dialog is hidden, the layout is queued through message 123 instead of being
     * applied at once.
     */
    public void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.portrait = height > width;

        if (isShowing()) {
            applyLayout();
        } else {
            messageHandler.sendEmptyMessage(123);
        }
    }

    protected void setupWindow(boolean setNoLimit) {
        // The no-limit layout is applied only on API 11 and later.
        if (setNoLimit && DeviceUtils2.getSdkVersion() >= 11) {
            CompatUtils.setNoLimitLayout(getWindow());
        }

        WindowManager mWinMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Display size at construction time; setScreenSize replaces it later.
        width = mWinMgr.getDefaultDisplay().getWidth();
        height = mWinMgr.getDefaultDisplay().getHeight();
        this.portrait = height > width;
        // The dialog is its own dismiss listener. A later setOnDismissListener call replaces it,
        // and snapshot recycling then stops.
        setOnDismissListener(this);
    }

    void onDelayedHide() {
    }

    public void applyLayout() {
        // fitToScreen sizes the window as a non-main dialog: full screen width, height less the
        // status bar.
        fitToScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    @Override
    public void dismiss() {
        // On API 4, or when either device flag is set, content is swapped for an empty View before
        // dismissing. This goes through BaseDialog.setContentView(View), so with maskEnabled the
        // empty view is wrapped and recorded as contentView.
        if (DeviceUtils2.getSdkVersion() == 4 || DeviceUtils2.needResetOnDismiss || DeviceUtils2.needResetOnDismissExtra) {
            super.setContentView(new View(getContext()));
        }
        super.dismiss();
    }

    /** The content asks to be let go: the dialog closes. */
    public void close() {
        dismiss();
    }

    public void fitToScreen() {
        DialogManager.layoutDialogWindow(this, false);
    }

    public int getDialogId() {
        return this.dialogId;
    }

    @Override
    public void dismiss2() {

    }

    public void onPrepareDismiss() {
    }

    /**
     * Tells the callback the id before showing, even if show then declines.
     */
    public void showWithCallback() {
        if (callback != null) {
            callback.onDialogResult(dialogId);
        }
        show();
    }

    /**
     * Reapplies animStyle 100 ms later, using a new handler on the calling thread.
     */
    protected void restoreAnimation() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setWindowAnimations(animStyle);
            }
        }, 100);
    }

    protected void applyTransitionStyle() {
        setWindowAnim(R.style.a7);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_BACK:
            	BrowserEngine.getInstance().getTabManager().closeDialog(getDialogId());
                dismiss();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Delivers resultData, which may be null, once and drops the callback, so a later stop
        // sends nothing unless setCallback is called again.
        if (callback != null) {
            callback.onDialogResult(dialogId, resultData);
            callback = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // With an animation set, it is removed while focus is away and restored 100 ms after focus
        // returns.
        if (animEnabled) {
            if (hasFocus) {
                restoreAnimation();
            } else {
                getWindow().setWindowAnimations(0);
            }
        }
        applyLayout();
        // A second layout pass one second later, through message 123.
        messageHandler.sendEmptyMessageDelayed(123, 1000);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean isCancelable() {
        return dismissable;
    }

    @Override
    public void setCancelable(boolean flag) {
        // Only stores the flag; Dialog.setCancelable is not called, so the platform's own cancel
        // handling does not change.
        cancelableFlag = flag;
    }

    @Override
    public boolean isOutsideTouchable() {
        return touchDismissable;
    }

    @Override
    public void clearResumePending() {
        super.clearResumePending();
    }
}
