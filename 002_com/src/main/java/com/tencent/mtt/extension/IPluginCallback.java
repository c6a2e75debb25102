/*
 * Declares the host services a plug-in reaches through one object: window and page queries,
 * opening addresses, dialogs, floating views, notifications, downloads, snapshots and usage
 * statistics. The nested listeners are how answers come back to the plug-in.
 */
package com.tencent.mtt.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.plugin.IPluginBase;

import java.util.ArrayList;
import java.util.List;

/** What a plug-in may ask of the browser that hosts it (PluginEngine): pages, windows, dialogs, notifications. */
public interface IPluginCallback {

    /** The button the user pressed in a plug-in's dialog. */
    interface DialogClickListener {
        /**
         * A dialog's outcome arrives through these three calls.
         */
        void onOK();

        void onCancel();

        void onOther();
    }

    /** Told when a page the plug-in opened is loaded. */
    interface OpenUrlListener {
    }

    /** Told when a floating widget's animation starts and ends. */
    interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    boolean addFloatView(View view, FrameLayout.LayoutParams params);

    boolean removeFloatView(View view);

    void clearNotifyBar();

    void closeDialog();

    void doShareImage(Bitmap bitmap);

    void download(ArrayList<PluginPojo.DownFileInfo> list, IDownloadClient client);

    void downloadUrl(ArrayList<PluginPojo.DownFileInfo> list, IDownloadClient client);

    List<Integer> getAllWindowID();

    int getBackgroundColor();

    Context getBrowserAppContext();

    String getBrowserInfo(String key);

    int getCurrentWindowID();

    String getDataPath(IPluginBase plugin);

    int getFontSizeGear();

    Bitmap getPageSnapshot(int type);

    /**
     * Takes a file path instead of returning a bitmap, and gives its outcome as a boolean.
     */
    boolean getSnapshotToFileSynchronously(String path, int captureMode);

    int getTextColor();

    String getWindowTitleByID(int windowId);

    boolean isCurrentWindowHome();

    void openUrl(String rawUrl, boolean noHistory);

    /**
     * OpenUrlListener declares no methods, so this overload differs from the one above only in the
     * listener object it passes along.
     */
    void openUrl(String rawUrl, boolean noHistory, OpenUrlListener listener);

    boolean refreshWindow(List<Integer> idList);

    void requestClose(IPluginBase plugin);

    void showAlertDialog(String msg, DialogClickListener listener);

    void showConfirmDialog(DialogClickListener listener);

    /**
     * The body comes as a message string with a needInput flag here, while the next overload takes
     * a ready-made view as the body.
     */
    void showDialog(String title, String msg, String button1, String button2, String button3,
                    DialogClickListener listener, boolean needInput);

    void showDialog(View view, String title, String button1, String button2, String button3, DialogClickListener listener);

    void showFilePathToaster(String msg, String title, String filePath, boolean installOnClick);

    void showFloatWidget(int aniDuration, Bitmap sourceView, Bitmap popupView, Point sourcePoint, Point destPoint,
                         AnimationListener listener, int compositeMode);

    Intent showNotifyBar(String url, String title, String ticker, String content, boolean sound, Bitmap icon,
                         boolean pullDown);

    /**
     * Same as the overload above with an extra fromWhere byte; both return an Intent.
     */
    Intent showNotifyBar(String url, String title, String ticker, String content, boolean sound, Bitmap icon,
                         boolean pullDown, byte fromWhere);

    void showToaster(String msg);

    /**
     * Three overloads: a free-text description, a numeric behavior id, or an id with a charge
     * state.
     */
    void userBehaviorStatistics(String statDesc);

    void userBehaviorStatistics(int behaviorId);

    void userBehaviorStatistics(int behaviorId, int chargeState);
}
