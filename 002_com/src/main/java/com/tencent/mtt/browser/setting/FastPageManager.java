/*
 * Holds one shared controller for the page display mode and font size, plus a list of weakly held
 * change listeners. selectPageMode turns a request code into a mode from 0 to 3 and passes it to
 * the view controller. postPageSwitchMessage stores a size at once and queues handler message 20.
 * notifyListeners persists both sizes and passes the change on to listeners. Every method uses the
 * settings object fetched once when the instance is built.
 */
package com.tencent.mtt.browser.setting;

import android.os.Message;

import com.android.browserirob.R;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FastPageManager {

    private static FastPageManager instance;
    private PublicSettings settings;
    /**
     * Called for each live listener after notifyListeners has saved the sizes; apply carries the
     * toast flag passed to notifyListeners.
     */
    public static interface SettingChangeListener {
        public void onChanged(boolean apply, int lastSize, int newSize);
    }

    /**
     * Weak references let listeners be collected without unregistering; cleared entries are pruned
     * during notify and remove.
     */
    private ArrayList<WeakReference<SettingChangeListener>> listeners = new ArrayList<WeakReference<SettingChangeListener>>();

    private FastPageManager() {
        settings = BrowserEngine.getInstance().getSettings();
    }

    public static FastPageManager getInstance() {
        if (instance == null) {
            instance = new FastPageManager();
        }
        return instance;
    }

    public void selectPageMode(int fontSize) {
        StatManager3.getInstance();
        // Codes map to modes as 2000→0, 2001→1, 3002→2 and 3003→3, and any other code does
        // nothing; the current font size goes through unchanged as the first argument.
        switch (fontSize) {
            case 2000:
                BrowserEngine.getInstance().getViewController().postPageSwitchMessage(settings.getFontSize(), 0, false);
                break;
            case 2001:
                BrowserEngine.getInstance().getViewController().postPageSwitchMessage(settings.getFontSize(), 1, false);
                break;
            case 3002:
                BrowserEngine.getInstance().getViewController().postPageSwitchMessage(settings.getFontSize(), 2, false);
                break;
            case 3003:
                // The 3003 hint toast shows only once, because the flag is cleared before the
                // toast.
                if (BrowserEngine.getInstance().getSettings().isFirstSuperLargeFontSize()) {
                    BrowserEngine.getInstance().getSettings().setIsFirstSuperLargeFontSize(false);
                    ToastHelper.showBottomToast(R.string.ic, 0);
                }
                BrowserEngine.getInstance().getViewController().postPageSwitchMessage(settings.getFontSize(), 3, false);
                break;
        }
    }

    public void postPageSwitchMessage(int nextFontSize, int previousFontSize, boolean toast) {
        // Dropping a queued message 20 first means rapid calls deliver only the last request, 30
        // ms after it.
        BrowserEngine.getInstance().getHandler().removeMessages(20);

        settings.setFontSize(previousFontSize);

        Message msg = BrowserEngine.getInstance().getHandler().obtainMessage(20);
        msg.obj = Boolean.valueOf(toast);
        msg.arg1 = nextFontSize;
        msg.arg2 = previousFontSize;
        BrowserEngine.getInstance().getHandler().sendMessageDelayed(msg, 30L);
    }

    public void addListener(SettingChangeListener l) {
        // There is no duplicate check, so a listener added twice is notified twice.
        listeners.add(new WeakReference<SettingChangeListener>(l));
    }

    public void notifyListeners(boolean toast, int lastSize, int newSize) {
        // Settings are saved before any listener runs.
        settings.setFontSize(newSize);
        settings.setLastFontSize(lastSize);
        settings.save();

        Iterator<WeakReference<SettingChangeListener>> ite = listeners.iterator();
        while (ite.hasNext()) {
            SettingChangeListener listener = ite.next().get();
            if (listener == null) {
                ite.remove();
            }
            else {
                listener.onChanged(toast, lastSize, newSize);
            }
        }
    }

    public int getMode() {
        int mode;
        // -1 and any value outside 0–3 fall back to 1; for example, stored 5 gives 1 and stored 2
        // gives 2.
        if (settings.getFontSize() == -1)
            mode = 1;
        else
            mode = settings.getFontSize();

        if ((mode > 3) || (mode < 0))
            mode = 1;

        return mode;
    }

    public void removeListener(SettingChangeListener l) {
        Iterator<WeakReference<SettingChangeListener>> ite = listeners.iterator();
        while (ite.hasNext()) {
            WeakReference<SettingChangeListener> ref = ite.next();
            // Removes every entry for l, compared by identity, and also drops entries whose
            // referent was collected.
            if ((ref.get() == null) || (ref.get() == l))
                ite.remove();
        }
    }
}
