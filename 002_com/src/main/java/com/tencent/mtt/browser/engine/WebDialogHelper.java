/*
 * Shows two confirmation dialogs on FunctionWindowManager's current activity and routes each
 * possible outcome to exactly one answer. For a form resubmission, the answer is sending one of
 * the two Messages the caller supplied. For a bad certificate, the answer goes through
 * SslErrorHandlerWrapper, which passes only the first decision to the web core's handler. In both
 * dialogs the positive button means go ahead, while the negative button, a cancel, or having no
 * usable activity all pick the refusing outcome.
 */
package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/** The questions a page's load puts to the user: send a form again, and go on past a bad certificate. */
public class WebDialogHelper {

    /** The page's certificate decision, made once. */
    public static class SslErrorHandlerWrapper {
        private final SslErrorHandler handler;
        /**
         * Set before proceed or cancel runs, so a later decision for the same error reaches the
         * handler no more than once.
         */
        private boolean decided;

        public SslErrorHandlerWrapper(SslErrorHandler handler) {
            this.handler = handler;
        }

        /**
         * Synchronized so that decisions from different threads cannot both get past the flag; the
         * handler must not be null.
         */
        public synchronized void decide(boolean proceed) {
            if (decided) {
                return;
            }
            decided = true;
            if (proceed) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    /** What was wrong with the certificate. */
    public static class SslErrorWrapper {
        /**
         * May be null; the getters then return null and -1 instead of throwing.
         */
        private final SslError error;

        public SslErrorWrapper(SslError error) {
            this.error = error;
        }

        public String getUrl() {
            return error == null ? null : error.getUrl();
        }

        public int getPrimaryError() {
            // -1 only when no error object is wrapped.
            return error == null ? -1 : error.getPrimaryError();
        }
    }

    /**
     * Looked up at each call, so a dialog goes to whichever activity is current at that moment;
     * both callers handle a null result.
     */
    private static Activity activity() {
        return FunctionWindowManager.getInstance().getCurrentActivity();
    }

    /** Asks whether to send the form again; without an activity it is not sent. */
    public static void showFormResubmissionDialog(final Message dontResend, final Message resend) {
        Activity activity = activity();
        if (activity == null || activity.isFinishing()) {
            // With no dialog possible, the caller still gets an answer: not resending.
            dontResend.sendToTarget();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(ResourceHelper.getStringById(R.string.web_form_resubmission))
                .setPositiveButton(ResourceHelper.getStringById(R.string.bv), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button and the cancel listener send exactly one of the two
                        // messages, so the caller always hears back once per dialog shown.
                        resend.sendToTarget();
                    }
                })
                .setNegativeButton(ResourceHelper.getStringById(R.string.be), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontResend.sendToTarget();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dontResend.sendToTarget();
                    }
                })
                .show();
    }

    /** Asks whether to open the page despite its certificate; without an activity the load stops. */
    public static void showSslErrorDialog(Object page, final SslErrorHandlerWrapper handler, SslErrorWrapper error) {
        Activity activity = activity();
        // A finishing activity cannot host the dialog, so it counts as none and the load is
        // cancelled.
        if (activity == null || activity.isFinishing()) {
            handler.decide(false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(ResourceHelper.getString(R.string.web_ssl_error, error.getUrl()))
                .setPositiveButton(ResourceHelper.getStringById(R.string.bv), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.decide(true);
                    }
                })
                .setNegativeButton(ResourceHelper.getStringById(R.string.be), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.decide(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing without a choice cancels the load, like the negative button.
                        handler.decide(false);
                    }
                })
                .show();
    }
}
