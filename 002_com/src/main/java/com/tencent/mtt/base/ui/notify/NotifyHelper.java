/*
 * Static shortcuts that pop a NotifyToast with a message and an optional highlighted click text,
 * and wire the toast's click to an action. The actions are opening function window 102, opening a
 * file in the file browser, opening a URL in a tab, or showing a saved file's folder. Every click
 * handler ends with NotifyToast.hideWindow, which detaches the shared toast view and clears its
 * state. showMessageOpen and showMessageDelayed post their work to the main looper. The other
 * methods build the toast on the calling thread and rely on NotifyToast.show to post the actual
 * display.
 */
package com.tencent.mtt.base.ui.notify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParamFactory;

import java.io.File;

public class NotifyHelper {

    public static void showMessage(String message)
    {
        // Prefixes the message with a fixed resource string. No click text or listener is given,
        // so this toast does not accept touches.
        String add = ResourceHelper.getStringById(R.string.hq);
        // 3000 is above the 0 and 1 codes that NotifyToast reserves, so it is taken as
        // milliseconds.
        new NotifyToast(add + message, "", 3000).show();
    }

    public static void showMessageOpen(final String message, final String clickMessage)
    {
        Handler mainHanlder = new Handler(Looper.getMainLooper());

        mainHanlder.post(new Runnable() {
            @Override
            public void run() {
                // The full-width comma separates the white message from the blue click text in the
                // combined line.
                final NotifyToast toast = new NotifyToast(message + "，", clickMessage, 3000);
                toast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts window 102 only when it is not already active, so a repeated
                        // click does not open it twice; the toast is hidden either way.
                        if (!FunctionWindowManager.getInstance().isActiveWindow(102)) {
                            FunctionWindowManager.getInstance().startFunctionWindow(102);
                        }

                        toast.hideWindow();
                    }

                });
                toast.show();
            }
        });
    }

    public static void showMessageDelayed(final String message, final String clickMessage, final int dur) {
        Handler mainHanlder = new Handler(Looper.getMainLooper());

        mainHanlder.post(new Runnable() {
            @Override
            public void run() {
                // Same as showMessageOpen, but with a caller-chosen duration. A value of 0 or 1
                // selects NotifyToast's short or long default, and a negative value keeps whatever
                // shared duration was set before.
                final NotifyToast toast = new NotifyToast(message + "，", clickMessage, dur);
                toast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!FunctionWindowManager.getInstance().isActiveWindow(102)) {
                            FunctionWindowManager.getInstance().startFunctionWindow(102);
                        }

                        toast.hideWindow();
                    }

                });
                toast.show();
            }
        });
    }

    public static void showFileMessage(String message, final String path, final String name, boolean installed)
    {
        String str = ResourceHelper.getStringById(R.string.q1) + "，";
        // Both parts of the text come from string resources, and the click text is shown in blue
        // after the comma.
        final NotifyToast toast = new NotifyToast(str, ResourceHelper.getStringById(R.string.q3), 3000);

        toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FunctionWindowManager.getInstance().isActiveWindow(105)) {
                    // The statistic and the file-browser launch happen only when window 105 is not
                    // already active; the toast is hidden in both cases.
                    StatCollector.getInstance().recordAction(464);
                    // Points the file browser at directory plus separator plus name; for example,
                    // path "/sdcard/dl" and name "a.apk" give "/sdcard/dl/a.apk".
                    Bundle bundle = FileBrowserWindow.createParamBundle(
                            FilePageParamFactory.createPathPageParams(path + File.separator + name),
                            false, 0);
                    // Launched through an intent on the engine's context, not through
                    // FunctionWindowManager as in showFileSaved.
                    Intent intent = new Intent("com.android.browserirob.action.VIEW");
                    intent.setData(Uri.parse("qb://filesystem"));
                    intent.putExtras(bundle);
                    BrowserEngine.getInstance().getContext().startActivity(intent);
                }
                toast.hideWindow();
            }

        });
        toast.show();
    }

    public static void showLinkMessage(String linkTitle, String message, String url)
    {
        // Delegates with a 3000 ms duration.
        showLinkMessage(linkTitle, message, url, 3000);
    }

    public static void showLinkMessage(final String linkTitle, final String message, final String url, int duration)
    {

        final NotifyToast toast = new NotifyToast(linkTitle + "，", message, duration);
        toast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records the click under a fixed behavior key before opening the URL in a tab.
                StatManager3.getInstance().reportBehaviorOnce("collect_look");
                BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 0);
                toast.hideWindow();
            }

        });
        toast.show();
    }

    public static void showFileSaved(final String path)
    {
        String title = ResourceHelper.getStringById(R.string.yo);
        String click = ResourceHelper.getStringById(R.string.yp);
        final NotifyToast toast = new NotifyToast(title + "，", click, 3000);
        toast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike showFileMessage, this opens window 105 directly with the path bundle and
                // does not check whether that window is already active.
                Bundle bundle = FileBrowserWindow.createParamBundle(
                        FilePageParamFactory.createPathPageParam(path, true),
                        true);
                bundle.putInt("filefromwhere", 13);
                FunctionWindowManager.getInstance().openFunctionWindow(105, bundle);
                toast.hideWindow();
            }

        });
        toast.show();
    }
    public static void showMessageSimple(String message, String title, String url, boolean isRetry)
    {
        // Shows only the message, for 3000 ms, with no click text and no listener.
        NotifyToast toast = new NotifyToast(message, "", 3000);
        toast.show();
    }
}
