package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.tencent.common.utils.FileUtils;

import java.io.File;

/** Taking a photo with the camera app. */
public class CameraHelper {
    private static File sPhotoFile;

    /** The file the next photo goes to, in the browser's picture folder; null without storage. */
    public static synchronized File getPhotoFile() {
        File dir = FileUtils.hasSDcard() ? FileUtils.createDir(FileUtils.getQQBrowserDir(), "pictures") : null;
        sPhotoFile = dir == null ? null : new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        return sPhotoFile;
    }

    /** The device has a camera and an app that takes pictures. */
    public static boolean isCameraAvailable(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(pm) != null;
    }
}
