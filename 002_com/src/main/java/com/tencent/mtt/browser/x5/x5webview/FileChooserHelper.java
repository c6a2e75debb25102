/*
 * Serves a web page's file input request. It reads the accept type and capture source, then
 * registers a callback with the browser file manager that turns picked paths into Uris for the
 * page. Finally it starts a camera, camcorder, recorder or generic content activity under request
 * codes 104 to 107. An empty capture string skips the activities and shows the file manager's own
 * picker instead. The camera route stores its output file in the shared static
 * X5WebViewPaths.photoPath, which is cleared to null before every activity-based request.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.callback.FilePickCallback;

import java.io.File;

public class FileChooserHelper {
    @TargetApi(8)
    private static Intent createCameraIntent() {
        Intent intentImgCap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int curApiVersion = 0;
        try {
            // Build.VERSION.SDK is a string. If it cannot be parsed, the level falls back to 0,
            // which takes the pre-8 branch below.
            curApiVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            curApiVersion = 0;
        }

        File dcimDir = null;
        // API 8 and later use the public DCIM directory. Older levels build the path as the
        // storage root plus "/DCIM".
        if (curApiVersion >= 8) {
            dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dcimDir = new File(dcimDir.getAbsolutePath() + File.separator + "qbxbrowser_pic");
        }

        if (curApiVersion < 8) {
            File sdRoot = Environment.getExternalStorageDirectory();
            dcimDir = new File(sdRoot.getAbsolutePath() + "/DCIM");
            dcimDir = new File(dcimDir.getAbsolutePath() + File.separator + "qbxbrowser_pic");
        }
        // The folder is created up front so the camera app has a place to write the file.
        if (!dcimDir.exists())
            dcimDir.mkdirs();

        // For example, this gives ".../DCIM/qbxbrowser_pic/<millis>.jpg", and every call produces
        // a new file name.
        X5WebViewPaths.photoPath = dcimDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        intentImgCap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(X5WebViewPaths.photoPath)));
        return intentImgCap;
    }

    /**
     * acceptType must be non-null unless capture is exactly the empty string, because it is
     * searched and split below.
     */
    public static void openFileChooser(Context ctx, final ValueCallback<Uri[]> callback, String acceptType, String capture, boolean multipleFile) {
        String type;
        String mediaSource = "";
        // equalsIgnoreCase("") matches only the empty string, and it sends the request straight to
        // the file manager's picker.
        if (capture != null && capture.equalsIgnoreCase("")) {
            requestFiles(callback, true, multipleFile, acceptType);
            return;
        }
        if (-1 == acceptType.indexOf(";")) {
            type = acceptType;
            if (capture != null) {
                mediaSource = capture;
            }
        } else {
            String[] pairs = acceptType.split(";");
            type = pairs[0];
            for (String p : pairs) {
                String[] kvPair = p.split("=");
                if (kvPair.length == 2 && "capture".equals(kvPair[0])) {
                    mediaSource = kvPair[1];
                }
            }
        }
        X5WebViewPaths.photoPath = null;
        Activity currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();

        // Without an SD card or a current activity, a message dialog is shown. The callback then
        // receives null, so the page is not left waiting.
        if (!FileUtils.hasSDcard() || currentActivity == null) {
            (new DialogBuilder()).setTitle((String) null).setMessage(R.string.mp).setButton1(R.string.bd, CommonDialog.ButtonType.GREEN).show();
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        // The callback is registered before the activity starts, so the activity's result has a
        // callback to reach.
        requestFiles(callback, false, multipleFile, acceptType);
        // Only these three exact type and source pairs start a capture activity. Every other
        // combination opens the generic content picker.
        if (type.equals("image/*") && mediaSource.equals("camera")) {
            Intent intentCameraImg = createCameraIntent();
            currentActivity.startActivityForResult(intentCameraImg, 104);

        } else if (type.equals("video/*") && mediaSource.equals("camcorder")) {
            Intent intentVideo = createVideoIntent();
            currentActivity.startActivityForResult(intentVideo, 106);

        } else if (type.equals("audio/*") && mediaSource.equals("microphone")) {
            Intent intentAudio = createAudioIntent();
            currentActivity.startActivityForResult(intentAudio, 105);

        } else {
            Intent i = createFileIntent();
            currentActivity.startActivityForResult(i, 107);
        }
    }

    private static void requestFiles(final ValueCallback<Uri[]> callback, boolean isFromCamara, boolean multipleFile, String acceptType) {
        FilePickCallback innerCallbackMulti = new FilePickCallback() {
            @Override
            public void onFilesPicked(String[] filePaths) {
                // The picked paths are forwarded unchanged to deliverResults, which converts them
                // for the page.
                deliverResults(callback, filePaths);
            }
        };

        // The file manager delivers the pick to the callback once. Without the chooser (an empty capture
        // attribute) it shows its own picker; otherwise it waits for the activity started here (104-107).
        if (isFromCamara) {
            BrowserEngine.getInstance().getFileManager().showFilePicker(innerCallbackMulti,
                    acceptType != null && acceptType.startsWith("image"), acceptType);
        } else {
            BrowserEngine.getInstance().getFileManager().setCallback(innerCallbackMulti);
        }
    }

    /**
     * A null or empty path array reaches the page as a null Uri array, and null entries stay null.
     * For example, {"/a.jpg", null} becomes {Uri("/a.jpg"), null}. Nothing happens when callback
     * is null.
     */
    static void deliverResults(ValueCallback<Uri[]> callback, String[] filePaths) {
        if (callback != null) {
            Uri[] uris = null;
            if (filePaths != null && filePaths.length > 0) {
                uris = new Uri[filePaths.length];
                for (int i = 0; i < uris.length; ++i) {
                    if (filePaths[i] != null)
                        uris[i] = Uri.parse(filePaths[i]);
                    else
                        uris[i] = null;
                }
            }
            callback.onReceiveValue(uris);
        }
    }

    private static Intent createVideoIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private static Intent createAudioIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    private static Intent createFileIntent() {
        Intent cIntent = new Intent(Intent.ACTION_GET_CONTENT);
        cIntent.setType("*/*");
        return cIntent;
    }
}
