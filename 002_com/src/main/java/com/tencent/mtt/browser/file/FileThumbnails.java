/*
 * Static helpers that read, make and store file thumbnail bitmaps. getThumbnail looks up a decoded
 * bitmap in the browser's image cache, loadThumbnail decodes one from the file according to its
 * type, and saveThumbnail PNG-encodes a bitmap into that same cache under a caller-supplied key.
 * buildCacheKey joins modification time, path and size, so a changed file or another size yields
 * another key.
 */
package com.tencent.mtt.browser.file;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FileThumbnails
{
  /**
   * Returns null for an empty path, a missing cache or a bitmap that BitmapUtils reports as
   * unavailable; the path itself is the lookup key together with w and h.
   */
  public static Bitmap getThumbnail(String path, int w, int h)
  {
    if (!TextUtils.isEmpty(path))
    {
      ImageCache imageCache = BrowserEngine.getInstance().getImageCache();
      if (imageCache != null)
      {
        ImageResult imageResult = imageCache.getImage(path.toString(), w, h);
        Bitmap bm = imageResult != null ? imageResult.getBitmap() : null;
        if (BitmapUtils.isAvailable(bm))
          return bm;
      }
    }
    return null;
  }

  /**
   * Example: a file at /a/b.png last modified at 1000, with w=64 and h=64, gives
   * "1000/a/b.png6464". A null file gives "", which saveThumbnail rejects.
   */
  public static String buildCacheKey(File file, int w, int h)
  {
    if (file == null)
      return "";
    String input = file.getAbsolutePath();
    return new StringBuilder().append(file.lastModified()).append(input).append(w).append(h).toString();
  }

  /**
   * path must not be null. Types are checked in order document, video, image; any other type
   * returns null. The image branch ignores sizeInfo.
   */
  public static Bitmap loadThumbnail(String path, ImageSizeInfo sizeInfo)
  {
    Bitmap bm = null;
    File file = new File(path);
    if (BrowserFileHelper.isDocumentFile(path))
    {
      if (sizeInfo == null)
        sizeInfo = new ImageSizeInfo(FileGridLayout.getItemWidth(), FileGridLayout.getItemWidth());
      bm = BitmapDecoder.decodeThumbnail(file, sizeInfo.width, sizeInfo.height);
    }
    else if (BrowserFileHelper.isVideoFile(path))
    {
      if (sizeInfo == null)
        sizeInfo = BaseFileItemView.getDefaultThumbSize();
      bm = BitmapDecoder.decodeVideoThumbnail(file, sizeInfo.width, sizeInfo.height);
    }
    else if (BrowserFileHelper.isImageFile(path))
    {
      try
      {
        bm = BrowserFileHelper.loadTempImage(file.getName(), file.getParent());
        // If the image doesn't decode, the archive icon is used, but only when it is a BitmapDrawable.
        if (bm == null)
        {
          Drawable d = PackageUtils.getArchiveIcon(BrowserEngine.getInstance().getContext(), path);
          if ((d instanceof BitmapDrawable))
            bm = ((BitmapDrawable)d).getBitmap();
        }
      }
      catch (OutOfMemoryError e)
      {
      }
    }
    return bm;
  }

  /**
   * Returns false for an empty key, an unavailable bitmap, a missing cache, or any exception while
   * encoding or storing.
   */
  public static boolean saveThumbnail(String key, Bitmap bm)
  {
    boolean success = false;
    if ((TextUtils.isEmpty(key)) || (!BitmapUtils.isAvailable(bm)))
      return success;
    ImageCache imageCache = BrowserEngine.getInstance().getImageCache();
    if (imageCache != null)
    {
      try
      {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        imageCache.put(key, os.toByteArray());
        success = true;
      }
      catch (Exception e)
      {
      }
    }
    return success;
  }

  public static abstract interface ThumbnailCallback
  {
    public abstract void putBinding(String path, FileThumbnails.ThumbnailEntry entry);
  }

  public static class ThumbnailEntry
  {
    String path = null;
    Bitmap bitmap = null;
    int width = 0;
    int height = 0;
  }
}
