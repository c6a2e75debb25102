/*
 * Handles UI requests from the web view core. Entering and leaving fullscreen adds or removes
 * window flag 2048 on the main activity. runOnUiThread hands runnables to a main-looper Handler as
 * message 4. The colour and date pickers open on the current activity and report the user's choice
 * through the given ValueCallback.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.ColorPickerDialog;
import com.tencent.mtt.base.ui.dialog.DateTimePickerDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.export.internal.QBClient;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.export.internal.interfaces.IUIClientBase;

public class WebUiClient extends QBClient implements Handler.Callback, IUIClientBase {
    private Handler mainHandler = null;

    public WebUiClient(WebViewWizard forward) {
        super(forward);

        // The handler is bound to the main looper with this class as its callback, so posted work
        // runs on the UI thread whichever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void enterFullscreen() {
        // When there is no main activity or it has no window, nothing changes.
        if (FunctionWindowManager.getInstance().getMainActivity() != null
                && FunctionWindowManager.getInstance().getMainActivity().getWindow() != null) {
            BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(FunctionWindowManager.getInstance().getMainActivity().getWindow(),
                    2048);
        }
    }

    @Override
    public void exitFullscreen() {
        if (FunctionWindowManager.getInstance().getMainActivity() != null
                && FunctionWindowManager.getInstance().getMainActivity().getWindow() != null) {
            BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(FunctionWindowManager.getInstance().getMainActivity().getWindow(),
                    2048);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 4 runs anything. Every other message is still marked as handled, because
        // the method returns true.
        switch (msg.what) {
            case 4:
                Runnable run = (Runnable) msg.obj;
                run.run();
                break;
        }

        return true;
    }

    @Override
    public void runOnUiThread(Runnable r) {
        // The runnable is always queued, even when the caller is already on the main thread, so it
        // runs later rather than inline.
        Message msg = this.mainHandler.obtainMessage(4);
        msg.obj = r;
        this.mainHandler.sendMessage(msg);
    }

    @Override
    @TargetApi(7)
    public void showColorDialog(final ValueCallback<Integer> callback, int initColor) {
        Activity ctx = FunctionWindowManager.getInstance().getCurrentActivity();
        // Without a current activity, no dialog is shown and the callback is never called.
        if (ctx != null) {
            ColorPickerDialog dialog = new ColorPickerDialog(ctx, new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    callback.onReceiveValue(Integer.valueOf(color));
                }
            }, initColor);
            dialog.show();
        }
    }

    @Override
    @TargetApi(7)
    public void showDateDialog(final ValueCallback<String> callback, int mode) {
        Activity ctx = FunctionWindowManager.getInstance().getCurrentActivity();
        if (ctx != null) {
            DateTimePickerDialog dialog = new DateTimePickerDialog();
            // mode is used as an ordinal of DateTimeMode, so a value outside its range throws
            // ArrayIndexOutOfBoundsException.
            dialog.setMode(DateTimePickerDialog.DateTimeMode.values()[mode]);
            dialog.setCallback(callback);
            dialog.show(ctx);
        }
    }
}
