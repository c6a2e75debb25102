/*
 * Static helpers that wrap Android calls needing a given API level, open the contacts insert
 * screen, and test whether bytes or a file are a GIF. Most methods act directly on the object
 * passed in; those needing a context take it from BrowserEngine. Several catch exceptions and
 * report failure only through a boolean return, or not at all.
 */
package com.tencent.mtt.browser;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.ReflectUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.DelayedDialog;
import com.tencent.smtt.image.gif.GifDrawable;

import java.io.FileInputStream;

public class CompatUtils {

    /**
     * On SDK 8 or lower this returns an empty string rather than a path, so callers must treat ""
     * as no directory.
     */
    @TargetApi(9)
    public static String getNativeLibraryDir()
    {
        ApplicationInfo appInfo = BrowserEngine.getInstance().getContext().getApplicationInfo();
        // getNativeLibraryDir() [API Level = 9]
        return DeviceUtils2.getSdkVersion() > 8 ? appInfo.nativeLibraryDir : "";
    }

    @TargetApi(11)
    public static void enableActionModeOverlay(Activity activity)
    {

            // Android requires window features to be requested before the activity's content is
            // set, so this must run early in the activity's setup.
            activity.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

    }

    /**
     * 强制显示输入框
     * 
     * @param dialog
     * @param input
     */
    @SuppressWarnings("deprecation")
    @TargetApi(8)
    public static void showKeyboardOnShow(Dialog dialog, final View input)
    {
        // setOnShowListener()[API Level = 8]
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog)
            {

                // This replaces any show listener already set on the dialog. The keyboard is
                // requested only once the dialog is visible, with flag 0, for the input view
                // passed in.
                InputMethodManager inputMan = (InputMethodManager) input
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMan.showSoftInput(input, 0);
            }

        });
    }

    // 0x01000000: hardware acceleration window flag
    @TargetApi(11)
    public static void setNoLimitLayout(Window window)
    {
        // Value and mask are the same, so only that bit is turned on and every other window flag
        // is left as it was.
        window.setFlags(16777216, 16777216);
    }

    /**
     * A null callback is ignored silently; a null location is still passed on.
     */
    public static void deliverLocation(ValueCallback<Location> callback, Location location)
    {
        if (callback == null)
            return;
        
        callback.onReceiveValue(location);
    }

    /**
     * Same rule as deliverLocation: a null callback is ignored, and a null bundle is passed on.
     */
    public static void deliverBundle(ValueCallback<Bundle> callback, Bundle bundle)
    {
        if (callback == null)
            return;

        callback.onReceiveValue(bundle);
    }

    @TargetApi(8)
    public static void showHandlerDelayed(final DelayedDialog dialog)
    {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // The handler is read when the dialog shows, not when the listener is set; if it
                // is null then, nothing is sent. Otherwise message 0 is delivered 200 ms after
                // showing.
                Handler delayHandler = dialog.handler;

                if (delayHandler != null)
                {
                    delayHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        });
    }

    public static void startGif(GifDrawable drawable)
    {
        drawable.start();
    }

    /**
     * Opens the contacts insert screen with the number filled in. NEW_TASK is needed because the
     * engine context need not be an activity. Any failure to start, such as no app handling the
     * intent, is swallowed.
     */
    @TargetApi(5)
    public static void insertPhoneContact(String tel)
    {
        Intent contactIntent = new Intent(android.content.Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, tel);
        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            Context context = BrowserEngine.getInstance().getContext();
            if (context != null)
            {
                context.startActivity(contactIntent);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns true when view is null as well; returns false only when setting the flag throws.
     */
    @TargetApi(14)
    public static boolean hideNavigation(View view)
    {
        if (view != null)
        {
            try
            {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            }
            catch (Exception e)
            {
                return false;
            }
        }

        return true;
    }

    @TargetApi(8)
    public static boolean isGifBytes(byte[] bytes)
    {
        if (bytes == null)
        {
            return false;
        }
        // A null array has already given false without calling GifDrawable.
        return GifDrawable.isGif(bytes);

    }

    @TargetApi(9)
    public static StorageManager getStorageManager()
    {
        Context context = BrowserEngine.getInstance().getContext();

            return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

    }
    public static void stopGif(GifDrawable drawable)
    {
        drawable.stop();
    }

    @TargetApi(5)
    public static void insertEmailContact(String email)
    {
        Intent contactIntent = new Intent(android.content.Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);
        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            Context context = BrowserEngine.getInstance().getContext();
            if (context != null)
            {
                context.startActivity(contactIntent);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns false when there is no action bar, or when either reflective call or hide() throws;
     * a throw from a reflective call skips the hide.
     */
    @TargetApi(11)
    public static boolean hideActionBar(Activity activity)
    {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null)
        {
            return false;
        }

        try
        {

            ReflectUtils.invokeMethod(actionBar, "setTabsShowAtBottom",
                    new Class<?>[] { Boolean.class }, Boolean.valueOf(true));

            ReflectUtils.invokeMethod(actionBar, "setActionBarViewCollapsable",
                    new Class<?>[] { Boolean.class }, Boolean.valueOf(true));

            actionBar.hide();
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Any exception, including one from a null activity or window, turns into false.
     */
    @TargetApi(14)
    public static boolean hideSystemUi(Activity activity)
    {
        boolean result = true;

        try
        {
            Window window = activity.getWindow();
            View view = window.getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }
    
    /**
     * 判断是否为Gif文件
     * 
     * @param filePath 文件路径
     * @return 布尔值－是否为Gif文件
     */
    public static boolean isGifFile(String filePath) {
        // Reads the first three bytes and checks them against the GIF signature "GIF". Any failure
        // to open, read or close the file gives false. An empty file reads -1 and a two-byte file
        // reads 2, and both give false.
        boolean res = false;

        FileInputStream is = null;
        byte[] header = new byte[3];
        int len = 0;
        try {
            is = new FileInputStream(filePath);
            len = is.read(header);
        } catch (Exception e) {
            return res;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    // Returning from finally discards the read result, so a close failure reports
                    // false even for a real GIF.
                    return res;
                }
            }

        }
        if (3 == len) // read gif in file header
        {
            byte x1 = header[0];
            byte x2 = header[1];
            byte x3 = header[2];
            if (x1 == 'G' && x2 == 'I' && x3 == 'F') {
                res = true;
            }
        }
        return res;
    }

}
