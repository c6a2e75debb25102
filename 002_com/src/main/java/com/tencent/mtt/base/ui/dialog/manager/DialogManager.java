/*
 * Tracks the BaseDialogs that have shown through it and not yet been dismissed: as their
 * DialogListener it adds each one on onDialogShow and removes it on onDialogClosed. The set is
 * created on the first show, so every query handles a null set. The dismissal methods choose
 * subsets by type and cancel flags. Each dismissal calls back onDialogClosed and shrinks the set,
 * which is why they collect targets, copy the set or stop iterating before it changes. The static
 * layoutDialogWindow sizes a dialog window to the screen and matches the host activity's
 * fullscreen flag.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DialogManager implements DialogListener {
    private Set<BaseDialog> dialogSet;

    /**
     * The size comes from the engine's screen size. Example: a 1920x1080 screen with a 60 px
     * status bar gives 1080x1860 when isMain is true (short side by long side less the bar) and
     * 1920x1020 otherwise. In fullscreen the bar counts as 0.
     */
    public static void layoutDialogWindow(Dialog dialog, boolean isMain) {
        if (dialog != null) {
            Context context = dialog.getContext();
            Window window = dialog.getWindow();
            Window actWindow;

            if (context != null && context instanceof Activity) {
                actWindow = ((Activity) context).getWindow();
            } else {
                // A non-activity context borrows the current activity's window flags; if there is
                // no current activity, the dialog window is left as it is.
                Activity act = FunctionWindowManager.getInstance().getCurrentActivity();

                if (act == null) {
                    return;
                }
                actWindow = act.getWindow();
            }
            int flag = actWindow.getAttributes().flags;
            boolean isFullScreen = (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (isFullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            int statusBarH = 0;

            if (!isFullScreen) {
                statusBarH = BrowserEngine.getInstance().getStatusBarHeightInternal();
            }

            // Moves the window down by the status bar height.
            window.getAttributes().y = statusBarH;
            final int screenW;
            final int screenH;

            if (isMain) {
                screenW = Math.min(BrowserEngine.getInstance().getScreenWidth(),
                        BrowserEngine.getInstance().getScreenHeight());
                screenH = Math.max(BrowserEngine.getInstance().getScreenWidth(),
                        BrowserEngine.getInstance().getScreenHeight()) - statusBarH;
                window.setLayout(screenW, screenH);
            } else {
                screenW = BrowserEngine.getInstance().getScreenWidth();
                screenH = BrowserEngine.getInstance().getScreenHeight();
                window.setLayout(screenW, screenH - statusBarH);
            }
        }
    }

    /**
     * Dismisses only BrowserDialogs whose isCancelable is false. Targets are collected first
     * because each dismiss removes its dialog from dialogSet through onDialogClosed, which would
     * disturb the iterator.
     */
    public void dismissAll() {
        if (dialogSet == null || dialogSet.size() == 0) {
            return;
        }

        Iterator<BaseDialog> it = dialogSet.iterator();
        BaseDialog dialog;
        List<BrowserDialog> toDismiss = new LinkedList<BrowserDialog>();

        while (it.hasNext()) {
            dialog = it.next();

            if (dialog instanceof BrowserDialog && !((BrowserDialog) dialog).isCancelable()) {
                ((BrowserDialog) dialog).onPrepareDismiss();
                toDismiss.add((BrowserDialog) dialog);
            }
        }

        if (toDismiss.size() > 0) {
            for (BrowserDialog item : toDismiss) {
                item.dismiss();
            }
        }
    }

    public void dismissById(int dialogId) {
        if (dialogSet == null) {
            return;
        }

        Iterator<BaseDialog> it = dialogSet.iterator();
        BaseDialog dialog;

        while (it.hasNext()) {
            dialog = it.next();
            // Dismisses the first BrowserDialog with this id; the break ends iteration right after
            // the dismissal removed it from the set.
            if (dialog instanceof BrowserDialog && ((BrowserDialog) dialog).getDialogId() == dialogId) {
                ((BrowserDialog) dialog).onPrepareDismiss();
                ((BrowserDialog) dialog).dismiss();
                break;
            }
        }
    }

    /**
     * With the flag true, any tracked BrowserDialog counts at once, showing or not; with it false,
     * BrowserDialogs are skipped. Other dialogs count only when they are showing and not
     * transparent.
     */
    public boolean hasShowingDialog(boolean checkBrowserDialogs) {
        if (dialogSet == null) {
            return false;
        }

        Iterator<BaseDialog> it = dialogSet.iterator();
        BaseDialog dialog;

        while (it.hasNext()) {
            dialog = it.next();
            if (dialog instanceof BrowserDialog) {
                if (checkBrowserDialogs) {
                    return true;
                } else {
                    continue;
                }
            }
            if (dialog != null && dialog.isShowing() && !dialog.isTransparent()) {
                return true;
            }
        }

        return false;
    }

    public void clearDialogs() {
        if (dialogSet != null) {
            // Dismisses through a copy, since each dismiss removes from dialogSet; the final clear
            // also drops entries that were not showing.
            Set<BaseDialog> copy = new HashSet<BaseDialog>();
            copy.addAll(dialogSet);
            for (BaseDialog dialog : copy) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogSet.clear();
        }
    }

    /**
     * Dismisses every tracked dialog whose isCancelable is true, then hides the multi-window view
     * and the browser menu if they are shown.
     */
    public void dismissTransient() {
        if (dialogSet == null) return;

        List<BaseDialog> toDismiss = new LinkedList<BaseDialog>();

        for (BaseDialog dialog : dialogSet) {
            if (dialog.isCancelable()) {
                toDismiss.add(dialog);
            }
        }
        if (toDismiss.size() > 0) {
            for (BaseDialog item : toDismiss) {
                item.dismiss();
            }
        }

        if (MultiWindowManager.isShowing()) {
            MultiWindowManager.getInstance().hide2();
        }

        if (BrowserMenu.isShowing())
        {
        	BrowserEngine.getInstance().setMenuVisible(false);
        }
    }

    /**
     * Returns the live set, or null before any dialog has shown.
     */
    public Set<BaseDialog> getDialogs() {
        return dialogSet;
    }

    public boolean hasShowingFunctionDialog() {
        if (dialogSet == null) {
            return false;
        }

        Iterator<BaseDialog> it = dialogSet.iterator();
        BaseDialog dialog;

        while (it.hasNext()) {
            dialog = it.next();
            if (dialog instanceof BrowserDialog && ((BrowserDialog) dialog).isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDialogClosed(BaseDialog dialog) {
        // Removing an untracked dialog changes nothing.
        if (dialogSet != null && dialog != null) {
            dialogSet.remove(dialog);
        }
    }

    @Override
    public void onDialogShow(BaseDialog dialog) {
        if (dialogSet == null) {
            dialogSet = new HashSet<BaseDialog>();
        }
        if (dialog != null) {
            dialogSet.add(dialog);
        }
    }
}
