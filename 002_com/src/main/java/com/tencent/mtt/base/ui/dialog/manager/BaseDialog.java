/*
 * A Dialog that, when built, links itself to the DialogManager of its host activity, which then
 * tracks it through the DialogListener calls made in show and dismiss. show can be deferred
 * through a runnable posted to the handler. It either waits a fixed delay or polls until no other
 * visible, non-transparent plain dialog remains, and it does nothing while the main activity is
 * finishing or an exit is under way. With maskEnabled set before setContentView, content is
 * wrapped in a layout holding a night-mask view. With autoDetach set, content is detached from its
 * parent half a second after dismiss.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.view.NightMaskView;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class BaseDialog extends Dialog {
    /**
     * Compared with ShutManager.getExitType() in show; BrowserDialog also uses it as the unset
     * dialog id.
     */
    public static final int NONE = -1;
    /**
     * Created in initDialog on the constructing thread's looper; runs the deferred show runnable
     * and its re-polls.
     */
    Handler handler;
    /**
     * Built on the first deferred show and reused; the direct show path sets it back to null, so
     * it is non-null only while a deferred show may still be pending.
     */
    private Runnable showRunnable;
    private boolean transparent = false;
    /**
     * Set by markResumePending and cleared the next time the window gains focus.
     */
    protected boolean resumePending = false;
    /**
     * Normally the activity's DialogManager, installed by registerWithActivity; it gets
     * onDialogShow after a successful show and onDialogClosed on every dismiss.
     */
    private DialogListener listener = null;
    private boolean cancelable = true;
    private boolean outsideTouchable = true;
    protected boolean maskEnabled = false;

    /**
     * Deferred-show settings from setDelayedShow. The runnable resets them before its final show()
     * so that call goes straight to the window.
     */
    boolean delayShow = false;
    int delayMillis = 0;
    boolean waitForBusy = false;

    public boolean autoDetach = false;
    /**
     * View that detachContent removes from its parent; what it holds depends on which
     * setContentView path ran last.
     */
    View contentView = null;
    
    protected Context context;

    public BaseDialog(Context context) {
        this(context, R.style.n);
    }

    /**
     * Order matters: initDialog creates the handler, then registerWithActivity installs the
     * manager as listener. A subclass override of initDialog runs before that subclass's own field
     * initializers.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initDialog();
        registerWithActivity(context);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initDialog();
        registerWithActivity(context);
    }

    /**
     * Works only when autoDetach is set. It unhooks the window callback if it still points at this
     * dialog, so events stop reaching it, then removes the recorded content view from whatever
     * parent holds it and forgets it.
     */
    private void detachContent() {
        if (autoDetach) {
            Window wnd = this.getWindow();
            if (wnd != null && wnd.getCallback() == this) {
                wnd.setCallback(null);
            }
            if (contentView != null) {
                ViewParent parent = contentView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(contentView);
                }
                contentView = null;
            }
        }
    }

    /**
     * Only a direct Activity, or a ContextWrapper whose immediate base is an Activity, is
     * recognised. Deeper wrapper chains or non-activity contexts leave the dialog without a
     * listener, so no manager tracks it.
     */
    private void registerWithActivity(Context context) {
        if (context instanceof Activity) {
            DialogRouter.getInstance().registerDialog(this, (Activity)context);
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                DialogRouter.getInstance().registerDialog(this, (Activity) baseContext);
            }
        }
    }

    /**
     * Must be called before show. With waitForBusy the first check runs at once and repeats every
     * millis; otherwise the dialog shows once, after millis.
     */
    public void setDelayedShow(int millis, boolean waitForBusy) {
        delayShow = true;
        delayMillis = millis;
        this.waitForBusy = waitForBusy;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setCancelableAndOutside(boolean cancelable, boolean outsideTouchable) {
        this.cancelable = cancelable;
        this.outsideTouchable = outsideTouchable;
    }

    public void markResumePending() {
        resumePending = true;
    }

    @Override
    public void dismiss() {
        // Cancels a deferred show still waiting on the handler so the dialog cannot appear after
        // dismissal.
        if (showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }
        super.dismiss();

        // Runs even if the dialog never showed; with the manager as listener, this removes the
        // dialog from its set, and removing an absent entry changes nothing.
        if (listener != null) {
            listener.onDialogClosed(this);
        }

        // Detach the content view a little after the dialog is gone
        Handler tmpHandler = new Handler();
        // A fresh Handler on the calling thread's looper; detachContent does nothing unless
        // autoDetach is set.
        tmpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detachContent();
            }
        }, 500);
    }

    public void setTransparent(boolean flag) {
        transparent = flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mask visibility is refreshed on every start, so a night-mode change made while the
        // dialog was hidden is picked up.
        updateNightMask();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any of these dialogs gaining focus sets the engine status to 0.
        if (hasFocus) {
            BrowserEngine.getInstance().setCurrentStatus(0);
        }

        if (hasFocus && resumePending) {
            clearResumePending();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void onRelease() {
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setContentView(int resId) {
        // With the mask, the layout is inflated without a parent and passed to the View overload,
        // which wraps it. contentView is then overwritten with the inflated layout rather than the
        // wrapper. Without the mask the platform inflates it and contentView is cleared, so
        // detachContent has nothing to remove.
        if (maskEnabled) {
            ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(resId, null);
            setContentView(container);
            contentView = container;
        } else {
            super.setContentView(resId);
            contentView = null;
        }
    }

    @Override
    public void setContentView(View contentView) {
        if (maskEnabled) {
            // Index 0 puts the content first among the wrapper layout's children, so children
            // already in that layout draw above it. updateNightMask must follow
            // super.setContentView, since findViewById only sees installed views.
            ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.p, null);
            container.addView(contentView, 0);

            super.setContentView(container);
            updateNightMask();
            this.contentView = container;
        } else {
            super.setContentView(contentView);
            this.contentView = contentView;
        }
    }

    @Override
    public void show() {
        MainActivity act = FunctionWindowManager.getInstance().getMainActivity();

        // Returns without showing and without any listener call.
        if ((act != null && act.isFinishing()) || ShutManager.getExitType() != NONE) {
            return;
        }

        try {
            if (delayShow) {
                if (showRunnable == null) {
                    showRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // While hasVisibleDialog(false) reports a showing, non-transparent
                            // dialog that is not a BrowserDialog, the runnable re-posts itself
                            // after delayMillis. Example: setDelayedShow(300, true) checks at
                            // once, then at 300 ms, 600 ms and so on until none is visible.
                            if (waitForBusy) {
                                if (DialogRouter.getInstance().hasVisibleDialog(false)) {
                                    handler.postDelayed(this, delayMillis);
                                } else {
                                    // Both flags are cleared before show() so the re-entry takes
                                    // the direct branch.
                                    delayShow = false;
                                    waitForBusy = false;
                                    show();
                                }
                            }
                            else {
                                delayShow = false;
                                show();
                            }
                        }                        
                    };
                }
                // With waitForBusy the first poll runs on the next pass of the looper, and
                // delayMillis applies only between polls.
                handler.postDelayed(showRunnable, waitForBusy ? 0 : delayMillis);
            } else {
                showRunnable = null;
                // Only a successful super.show reaches onDialogShow, which adds the dialog to the
                // manager's set. An exception thrown here skips that call and is swallowed below.
                super.show();
                if (listener != null) {
                    listener.onDialogShow(this);
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    protected void initDialog() {
        // Called from the constructors; new Handler() needs a Looper on the constructing thread.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        handler = new Handler();
    }

    public DialogListener getListener() {
        return listener;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void clearResumePending() {
        resumePending = false;
    }

    /**
     * The mask shows only when maskEnabled is set and night mode is on. A null pointer anywhere
     * in here is swallowed.
     */
    public void updateNightMask() {
        try {
            // The view is looked up in the installed content, so it is found only once that
            // content is set. The alpha is applied on every call, whether the mask ends up shown
            // or hidden.
            View nightMask = findViewById(R.id.bj);
            if (nightMask != null) {
                boolean nightModeEnabled = BrowserEngine.getInstance().getSettings().isNightModeEnabled();
                if (maskEnabled && nightModeEnabled) {
                    nightMask.setVisibility(View.VISIBLE);
                } else {
                    nightMask.setVisibility(View.GONE);
                }
                ((NightMaskView) nightMask).setMaskAlpha(140);
            }
        } catch (NullPointerException e) {
        } 
    }
}
