package com.tencent.mtt.base.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decodes a picture file off the main thread and shows it in an image view.
 */
public class ImageViewLoader {

    /** Latest request per view; only that request may set the view's picture. */
    private static final Map<ImageDisplayView, Object> sLatestRequest =
            Collections.synchronizedMap(new WeakHashMap<ImageDisplayView, Object>());

    public interface LoadCallback {
        void onLoadStarted();

        /** Called on the main thread once the view shows the picture, or failed to. */
        void onLoadFinished();
    }

    /**
     * Starts loading path into view; options may be null. A file that cannot be decoded leaves the
     * view empty.
     */
    public static void loadImage(final ImageDisplayView view, final String path, final BitmapFactory.Options options,
                                 final LoadCallback callback) {
        if (callback != null) {
            callback.onLoadStarted();
        }
        final Object token = new Object();
        sLatestRequest.put(view, token);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("ImageViewLoader") {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e) {
                    // too large to show: the view stays empty
                }
                final Bitmap bitmap = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sLatestRequest.get(view) == token) {
                            view.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            callback.onLoadFinished();
                        }
                    }
                });
            }
        }.start();
    }
}
