/*
 * Turns a site's location request into a yes-or-no dialog and reports the choice through
 * CallbackWrapper, which lets the page's callback fire at most once. The dialog is built on the
 * activity that is passed in. Each outcome maps to an allow flag and a remember flag: either
 * button remembers the choice, while a cancel or a missing activity refuses without remembering.
 */
package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Asks the user whether a site may know where the device is; the answer goes to the page and is remembered. */
public class GeolocationPromptHelper {

    /** The page's callback, answered once. */
    public static class CallbackWrapper {
        private final GeolocationPermissionsCallback callback;
        /**
         * Set before the callback runs, so a second answer for the same request is dropped; with a
         * null callback it stays false and every answer does nothing.
         */
        private boolean answered;

        public CallbackWrapper(GeolocationPermissionsCallback callback) {
            this.callback = callback;
        }

        /**
         * Synchronized so that two threads answering at once cannot both pass the check.
         */
        public synchronized void answer(String origin, boolean allow, boolean remember) {
            if (!answered && callback != null) {
                answered = true;
                callback.invoke(origin, allow, remember);
            }
        }
    }

    /** Shows the question; without an activity the site is refused for now. */
    public static void showPrompt(Activity activity, final String origin, final CallbackWrapper callback) {
        // A dialog needs a live activity window, so a finishing activity is treated like no
        // activity.
        if (activity == null || activity.isFinishing()) {
            callback.answer(origin, false, false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(ResourceHelper.getString(R.string.web_geolocation_prompt, origin))
                .setPositiveButton(ResourceHelper.getStringById(R.string.bv), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.answer(origin, true, true);
                    }
                })
                .setNegativeButton(ResourceHelper.getStringById(R.string.be), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refuse and remember; only the cancel path below refuses without
                        // remembering.
                        callback.answer(origin, false, true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back key or outside touch: same result as having no activity.
                        callback.answer(origin, false, false);
                    }
                })
                .show();
    }
}
