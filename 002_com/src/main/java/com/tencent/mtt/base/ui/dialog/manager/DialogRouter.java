/*
 * A single shared router, created on first use, that sits between callers and the DialogManagers
 * FunctionWindowManager returns for activities. Most calls look up the manager of the current or
 * main activity and forward a query or dismissal, giving false, null or no action when there is
 * none. registerDialog makes the manager each BaseDialog's listener, which is how the manager
 * learns of shows and dismissals. show builds a dialog for a request id, avoids reopening one
 * already on top, and gives it data and a result callback before showing it.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.toolbar2.Dismissible;
import com.tencent.mtt.browser.x5.readmode.ReadModeDialog;
import com.tencent.mtt.external.novel.ui.NovelContentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DialogRouter {

    private static DialogRouter instance;

    private DialogRouter() {
    }

    public static DialogRouter getInstance() {
        if (instance == null) {
            instance = new DialogRouter();
        }
        return instance;
    }

    /**
     * Only request id 151 yields a dialog, from ReadModeDialog.getInstance(); any other id gives
     * null.
     */
    private Dismissible createDialog(int requestId, Bundle data, Object sender) {
        ReadModeDialog dialog = null;
        switch (requestId) {
            case 151:
            	dialog = ReadModeDialog.getInstance();
            	break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Ids come from the current activity's tracked BrowserDialogs, and the last one listed counts
     * as the top.
     */
    public Dismissible show(int requestId, Bundle data, DialogResultListener callback, Object sender) {
        List<Integer> stackIds = getDialogIds();

        if (stackIds != null && stackIds.size() != 0) {
            int topId = stackIds.get(stackIds.size() - 1);

            // If the id is already on top, the dialog is returned without reshowing and without a
            // new callback. If it is tracked lower down, the tab manager closes it first and it is
            // then shown again.
            if (stackIds.contains(requestId)) {
                if (requestId == topId) {
                    return createDialog(requestId, data, sender);
                } else {
                    BrowserEngine.getInstance().getTabManager().closeDialog(requestId);
                }
            }
        }

        Dismissible dialog = createDialog(requestId, data, sender);

        if (dialog != null) {
            // The cast requires createDialog to return a BrowserDialog.
            BrowserDialog browserDialog = (BrowserDialog) dialog;

            // Ids 102 and 105 first hide the browser menu and the tab manager's popups.
            if (requestId == 102 || requestId == 105) {
            	if (BrowserMenu.isShowing())
            	{
            		BrowserEngine.getInstance().setMenuVisible(false);
            	}
                BrowserEngine.getInstance().getTabManager().hidePopups();
            }

            dialog.dismiss2();
            
            // Data and callback are set before showWithCallback, so the callback gets both the
            // show-time id call and the stop-time result.
            browserDialog.setResultData(data);
            browserDialog.setCallback(callback);
            browserDialog.showWithCallback();
        }
        return dialog;
    }

    /**
     * Null when the activity has no manager or no dialog has shown in it yet.
     */
    public Set<BaseDialog> getDialogs(Activity activity) {
        Set<BaseDialog> dialogs = null;

        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(activity);

        if (dialogManager != null) {
            dialogs = dialogManager.getDialogs();
        }
        return dialogs;
    }

    /**
     * Uses the current activity's manager; dismissCurrent and closeAllFunctionWindows use the main
     * activity's.
     */
    public void dismissDialog(int requestId) {
        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
                FunctionWindowManager.getInstance().getCurrentActivity());

        if (dialogManager != null) {
            dialogManager.dismissById(requestId);
        }
    }

    public boolean hasVisibleDialog(boolean browserOnly) {
        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
                FunctionWindowManager.getInstance().getCurrentActivity());

        return dialogManager != null ? dialogManager.hasShowingDialog(browserOnly) : false;
    }

    /**
     * Replaces any listener the dialog had; without a manager, the listener is left unchanged.
     */
    public void registerDialog(BaseDialog dialog, Activity activity) {
        if (dialog == null || activity == null) {
            return;
        }

        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(activity);
        if (dialogManager != null) {
            dialog.setListener(dialogManager);
        }
    }

    /**
     * Only BrowserDialogs that are showing get the new size.
     */
    public void resizeDialogs(int width, int height, Activity activity) {
        Set<BaseDialog> dialogSet = getDialogs(activity);

        if (dialogSet == null || dialogSet.size() == 0) {
            return;
        }

        for (BaseDialog dialog : dialogSet) {
            if (dialog instanceof BrowserDialog && dialog.isShowing()) {
                ((BrowserDialog) dialog).setScreenSize(width, height);
            }
        }
    }

    public void dismissCurrent() {
        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
                FunctionWindowManager.getInstance().getMainActivity());

        if (dialogManager != null) {
            dialogManager.dismissTransient();
        }
    }

    public void releaseDialogs(Activity activity) {
        Set<BaseDialog> dialogSet = getDialogs(activity);

        if (dialogSet == null || dialogSet.size() == 0) {
            return;
        }

        // Iterates an array copy, so an onRelease override that dismisses its dialog, and so
        // removes it from the set, cannot disturb the loop.
        Object[] dialogs = dialogSet.toArray();
        for (Object dialog : dialogs) {
            ((BaseDialog) dialog).onRelease();
        }
    }

    /**
     * First dismisses the main activity's BrowserDialogs that are not cancelable, then finishes
     * the function windows.
     */
    public void closeAllFunctionWindows() {
        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
                FunctionWindowManager.getInstance().getMainActivity());

        if (dialogManager != null) {
            dialogManager.dismissAll();
        }
        int winCount = FunctionWindowManager.getInstance().getWindowCount();

        for (int i = 0; i < winCount; i++) {
            Activity activity = FunctionWindowManager.getInstance().getActivityAt(i);

            if (activity instanceof MttFunctionActivity) {
                // Only the last window goes through finishActivity; the others go through
                // finishSilently.
                if (i == winCount - 1) {
                    FunctionWindowManager.finishActivity(activity);
                } else {
                    FunctionWindowManager.finishSilently(activity);
                }
            }

            // Novel content activities are finished without animation.
            if (activity instanceof NovelContentActivity) {
                ((NovelContentActivity) activity).finishWithAnim(false);
            }
        }
    }

    public boolean isFunctionDialogShowing() {
        DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
                FunctionWindowManager.getInstance().getCurrentActivity());

        return dialogManager != null ? dialogManager.hasShowingFunctionDialog() : false;
    }

    /**
     * Returns null, not an empty list, when nothing is tracked. The list can still be empty when
     * only plain BaseDialogs are tracked.
     */
    public List<Integer> getDialogIds() {
        List<Integer> ids = new ArrayList<Integer>();
        Set<BaseDialog> dialogSet = getDialogs(FunctionWindowManager.getInstance().getCurrentActivity());

        if (dialogSet == null || dialogSet.size() == 0) {
            ids = null;
        } else {
            for (BaseDialog dialog : dialogSet) {
                if (dialog instanceof BrowserDialog) {
                    ids.add(((BrowserDialog) dialog).getDialogId());
                }
            }
        }

        return ids;
    }

    public int getTopDialogId() {
        List<Integer> ids = getDialogIds();

        // Returns -1 when no BrowserDialog id is available.
        return ids != null && ids.size() != 0 ? ids.get(ids.size() - 1) : -1;
    }
}
