package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The dialogs open over the app's windows, gathered from the DialogManager of the current
 * activity and of the main one.
 */
public class GlobalDialogManager {

    private static final GlobalDialogManager sInstance = new GlobalDialogManager();

    public static GlobalDialogManager getInstance() {
        return sInstance;
    }

    /** A new set each call, so callers may dismiss dialogs while going through it. */
    public Set<BaseDialog> getAllDialogs() {
        Set<BaseDialog> all = new HashSet<BaseDialog>();
        FunctionWindowManager windows = FunctionWindowManager.getInstance();
        addDialogs(all, windows, windows.getCurrentActivity());
        addDialogs(all, windows, windows.getMainActivity());
        return all;
    }

    private static void addDialogs(Set<BaseDialog> all, FunctionWindowManager windows, Activity activity) {
        if (activity == null) {
            return;
        }
        DialogManager manager = windows.getDialogManager(activity);
        if (manager != null && manager.getDialogs() != null) {
            all.addAll(manager.getDialogs());
        }
    }
}
