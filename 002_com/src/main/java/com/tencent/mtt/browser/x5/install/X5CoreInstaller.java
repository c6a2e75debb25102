/*
 * Wraps X5CoreManager in one shared object and turns the manager's boolean install result into a
 * success or failure callback.
 */
package com.tencent.mtt.browser.x5.install;

import android.content.Context;

import com.tencent.mtt.browser.x5.core.X5CoreManager;

/** Installs a downloaded X5 core and tells the caller how it went. */
public class X5CoreInstaller {

    public interface InstallCallback {
        void onInstallSuccess();

        void onInstallFailed();
    }

    private static X5CoreInstaller instance;
    private final X5CoreManager manager;

    private X5CoreInstaller(Context context) {
        this.manager = X5CoreManager.getInstance(context);
    }

    /**
     * The first caller's context fixes the manager; contexts passed later are ignored.
     */
    public static synchronized X5CoreInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new X5CoreInstaller(context);
        }
        return instance;
    }

    /**
     * Only the dex and the library are checked, so core.properties may be absent.
     */
    public boolean isInstalled() {
        return manager.isAvailable();
    }

    /** Installs the staged core on the calling thread. */
    public void install(InstallCallback callback) {
        boolean ok = manager.installCore();
        // With a null callback the install still runs, and its result is dropped.
        if (callback != null) {
            if (ok) {
                callback.onInstallSuccess();
            } else {
                callback.onInstallFailed();
            }
        }
    }
}
