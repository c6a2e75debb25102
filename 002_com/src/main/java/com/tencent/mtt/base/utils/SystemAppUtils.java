package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.base.utils.mime.MimeTypeHelper;

import java.io.File;

/** Opening a file in another app of the device. */
public class SystemAppUtils {
    public static final int REQUEST_CODE = 0x5a5;

    /** Opens the file with the app the system picks; with chooser the user picks it. False when none can. */
    public static boolean openWithSystemApp(Activity activity, File file, boolean chooser) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mime = MimeTypeHelper.getInstance().getMimeType(file.getName());
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(chooser ? Intent.createChooser(intent, null) : intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Back from the other app: the page comes to the front again. */
    public static void onSystemAppResult(Activity activity) {
        activity.getWindow().getDecorView().requestFocus();
    }
}
