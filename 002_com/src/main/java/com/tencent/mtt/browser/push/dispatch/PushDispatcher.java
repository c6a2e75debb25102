package com.tencent.mtt.browser.push.dispatch;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.PushMessage;
import com.tencent.mtt.external.lightapp.LightAppManager2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PushDispatcher {

    private Set<PushListener> listeners = null;
    private PushDbStore store = null;

    public PushDispatcher() {
        store = new PushDbStore();
    }

    /**
     * Dispatch the push message
     *
     * @param msg dispatching message
     * @return the inserted row id for a stored message, -1 if nothing was inserted
     *         or the app id is in the range 100..999, otherwise 0
     */
    public int dispatch(PushMessage msg) {
        int result = 0;

        // Checked first, so a video app id in 100..999 is still stored.
        if (BrowserEngine.getInstance().getVideoProxy().isVideoAppId(msg.appId)) {
            result = store.saveMessage(msg);

        } else if (msg.appId >= 100 && msg.appId <= 999) {
            result = -1;

        } else {
            // Messages for other ids are not stored and result stays 0. Only when the app is not
            // loaded is the push data told, with false.
            if (!LightAppManager2.getInstance().checkAppLoaded(msg.appId)) {
                BrowserEngine.getInstance().getPushData().markPushHandled(msg.appId, false);
            }
        }

        return result;
    }

    /**
     * Load all push message from db
     */
    public ArrayList<PushMessage> loadMessages() {
        return store.loadMessages();
    }

    /**
     * Delete push message with app id
     * per app only have a push message persist
     *
     * @param appId app id
     */
    public void deleteByAppId(int appId) {
        store.deleteByAppId(appId);
    }

    /**
     * Add the push listener
     *
     * @param listener push listener
     */
    public void addListener(PushListener listener) {
        // Created lazily without locking. Being a HashSet, a listener added twice is called once,
        // and call order is unspecified.
        if (listeners == null) {
            listeners = new HashSet<PushListener>(1);
        }
        listeners.add(listener);
    }

    /**
     * Delete stored push messages that carry a user id
     */
    public void clearMessages() {
        store.deleteWithUid();
    }

    /**
     * Notify all push listeners
     *
     * @param msg push message
     */
    public void notifyListeners(PushMessage msg) {
        if (listeners != null) {
            // onPush must not add listeners: changing the set during this loop throws
            // ConcurrentModificationException.
            for (PushListener listener : listeners) {
                listener.onPush(msg);
            }
        }
    }
}
