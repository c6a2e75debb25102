/*
 * A WebImageView that keeps video thumbnails on disk. decodeBitmap first loads bytes through
 * VideoFileUtils into imageCache, and falls back to the superclass decode only when the cache has
 * nothing for the url. onBitmapReady posts a task to RoutineDaemon2 that writes each ready bitmap
 * back to disk.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.image.cache.ImageResult;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.video.browser.export.db.VideoFileUtils;

public class VideoPicCache extends WebImageView {

    public VideoPicCache(Context context) {
        super(context);
    }

    @Override
      protected Bitmap decodeBitmap(String url, String referUrl) {
          byte[] b = VideoFileUtils.loadVideoPicFromDisk(url, false);

          if (b != null) {
            this.imageCache.put(url, b);
          }

          // Also finds a result from an earlier load when the disk had none.
          ImageResult result = this.imageCache.get(url);

          if (result != null) {
            return result.getBitmap();
          }

          return super.decodeBitmap(url, referUrl);


      }

    @Override
    public void onBitmapReady(final String url, final Bitmap bitmap){
        super.onBitmapReady(url, bitmap);
        RoutineDaemon2.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // Skips empty urls and bitmaps that BitmapUtils reports as unusable.
                if (!TextUtils.isEmpty(url) && BitmapUtils.isAvailable(bitmap)) {
                    byte[] b = BitmapUtils.Bitmap2Bytes(bitmap);

                    VideoFileUtils.saveVideoPicFile(url, b);
                }
            }
        });
    }
}
