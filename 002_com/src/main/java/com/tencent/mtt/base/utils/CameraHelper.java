package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.common.utils.FileUtils;

import java.io.File;

/** Taking a photo with the camera app. */
public class CameraHelper {
    private static File sPhotoFile;

    /** The file the last photo taken went to (request 103); null before one. */
    public static synchronized File getPhotoFile() {
        return sPhotoFile;
    }

    /**
     * Starts the camera app (request 103) for a photo into a new file of the browser's picture folder; false, starting
     * nothing, when the device has no camera and app that takes pictures, or no storage.
     */
    public static synchronized boolean isCameraAvailable(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = FileUtils.hasSDcard() ? FileUtils.createDir(FileUtils.getQQBrowserDir(), "pictures") : null;
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) || intent.resolveActivity(pm) == null || dir == null) {
            return false;
        }
        sPhotoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        activity.startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sPhotoFile)), 103);
        return true;
    }
}
