/*
 * Keeps a duplicate-free list of Releasable listeners; additions happen at once on the caller's
 * thread, and removals are posted to the main thread to run 100 ms later.
 */
package com.tencent.mtt.base.resource;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class SkinListenerManager {
    private Handler handler = new Handler(Looper.getMainLooper());
    ArrayList<Releasable> releasables = new ArrayList<Releasable>();

    public void removeListener(final Releasable listener) {
        // Because removal is delayed, a listener removed and then re-added within 100 ms is still
        // removed when the task runs, since addListener saw it present and added nothing.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listener != null && releasables.size() > 0 && releasables.contains(listener))
                    releasables.remove(listener);
            }
        }, 100);
    }

    public void addListener(Releasable listener) {
        if (listener != null) {
            if (releasables.contains(listener))
                return;

            releasables.add(listener);
        }
    }
}
