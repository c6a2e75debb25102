/*
 * Produces the bitmaps and image file a share needs, off the calling thread, and hands them back
 * through SharePicCallback. prepare copies ShareInfo fields into instance state and may load the
 * image URL synchronously. It then either snapshots the current page or goes straight to
 * generateThumbnails, whose worker thread finds a source bitmap, writes it to a temporary PNG
 * unless a local path exists, optionally scales two copies, and posts success or failure to the
 * Handler. The Handler drops results whose generation differs from prepareCount, calls the
 * callback at most once, then clears the bitmap fields.
 */
package com.tencent.mtt.browser.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.image.cache.ImageResult;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.webview.BrowserWebView;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.export.H5VideoTime;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class SharePicLoader {
    /**
     * Computed once when the class is loaded; every generated PNG goes into this folder under a
     * millisecond-timestamp name.
     */
    public static final String saveDir = BrowserFileHelper.getTempShareDir().getPath();
    Bitmap qrPic = null;
    String videoUrl;
    Bitmap minPic = null;
    Bitmap maxPic = null;
    String imagePath;
    String picUrl;
    /**
     * Set by the worker thread before it posts success and read by the Handler; clearBitmaps
     * leaves it untouched.
     */
    File imageFile = null;
    String defaultPicName;
    private int shareType;
    /**
     * Snapshot bounds in pixels; nothing in this class changes them.
     */
    private int maxWidth = 600;
    private int maxHeight = 600;
    int currentPlayTime = 0;
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the loader; callbacks arrive there, and that thread needs a Looper.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A result of an earlier prepare call is dropped: its callback was replaced.
            if (msg.arg1 != prepareCount)
                return;
            switch (msg.what)
            {
                case 0:
                    if (msg.obj instanceof HashMap)
                    {
                        HashMap dataMap = (HashMap) msg.obj;
                        minPic = (Bitmap) dataMap.get("minPic");
                        maxPic = (Bitmap) dataMap.get("maxPic");
                        qrPic = (Bitmap) dataMap.get("qrPic");
                        if (callback != null)
                        {
                            callback.onPicsReady(qrPic, minPic, maxPic, imageFile);
                            // Nulling the callback means a later message for the same generation
                            // cannot call it a second time.
                            callback = null;
                        }
                    }
                    break;
                case 1:
                    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ov),
                                                Toast.LENGTH_SHORT);
                    if (callback != null)
                    {
                        callback.onFailed();
                        callback = null;
                    }
                    break;
                default:
                    break;
            }

            // Runs after every delivered result, so the loader keeps no bitmap references. The
            // callback must hold on to what it was given.
            clearBitmaps();
        }
    };
    SharePicCallback callback;
    /**
     * Generation counter: prepare increments it and the worker tags its messages with the value it
     * saw at start, e.g. a result tagged 1 that arrives after a second prepare made it 2 is
     * ignored.
     */
    int prepareCount = 0;


    /**
     * When false the worker does not scale and passes on the minPic or maxPic field as it stands,
     * which is null once clearBitmaps has run.
     */
    boolean minScaled = false;
    boolean maxScaled = false;
    /**
     * With no host view and no current page this does nothing, so neither callback method is
     * called for that prepare.
     */
    private void captureSnapshot(ShareInfo info)
    {
        BrowserPage currentPage = null;
        if(info.getHostView() != null)
        {
            currentPage = info.getHostView();
        }
        else
        {
            currentPage = BrowserEngine.getInstance().getCurrentPage();
        }
        if (currentPage != null)
        {
            // Off Wi-Fi the snapshot uses half the field sizes: 300 instead of 600.
            int width = maxWidth;
            int height = maxHeight;
            if (!Apn.isWifiMode())
            {
                width = maxWidth / 2;
                height = maxHeight / 2;
            }
            // 2 for the home page, 1 for any other page
            int mode =
                    (currentPage.isHomePage()) ? 2
                            : 1;
            
            // Either branch stores the snapshot in qrPic; generateThumbnails then uses it as the
            // source and skips all loading.
            if(currentPage instanceof BrowserWebView)
            {
                qrPic = ((BrowserWebView)currentPage).captureBitmap(width,height,BrowserPage.SnapshotMode.RESPECT_WIDTH,mode);
            }
            else
            {
                // Pages other than a web view are snapshot and then scaled to the same bounds in
                // RGB_565, two bytes per pixel.
                qrPic = ColorUtils.scaleBitmap(currentPage.snapshotWholePage(width,
                    height,
                    BrowserPage.SnapshotMode.RESPECT_WIDTH,
                    mode),width,height,true,true,Bitmap.Config.RGB_565);
            }
            generateThumbnails();            
        }

    }

    private void generateThumbnails()
    {
        // Captured now so results carry this call's generation even if prepare runs again while
        // the thread works.
        final int count = prepareCount;
        Thread thread = new Thread("share_page_window")
        {
            @Override
            public void run()
            {
                // Fields are read once into locals because prepare or the Handler may change them
                // on another thread.
                Bitmap hqBitmap = qrPic;
                Bitmap thumbBitmap = minPic;
                Bitmap imageBitmap = maxPic;
                // Loading happens only without a usable bitmap. Sources are tried in order: local
                // path; then image URL (cache, loadImageFromUrl, direct HTTP download); then a
                // video frame, with a file-type icon as the last resort.
                if (hqBitmap == null || hqBitmap.isRecycled())
                {
                    try
                    {
                        if (!TextUtils.isEmpty(imagePath))
                        {
                            hqBitmap = decodeLocalFile(imagePath);
                        }
                        else if (!TextUtils.isEmpty(picUrl))
                        {
                            hqBitmap = loadFromCache(picUrl);
                            if (hqBitmap == null)
                            {
                                hqBitmap = BrowserFileHelper.loadImageFromUrl(picUrl);
                                if(hqBitmap == null)
                                {
                                  hqBitmap = downloadBitmap(picUrl);
                                }   
                            }
                        }
                        else if (!TextUtils.isEmpty(videoUrl))
                        {
                            IQbVideoManager videoManager =
                                    VideoPlayerManager.getInstance().getQbVideoManager();
                            if (videoManager != null)
                            {
                                hqBitmap = videoManager.getFrameAtTime(videoUrl, currentPlayTime, null);
                            }
                            if (hqBitmap == null)
                            {
                                hqBitmap = ResourceHelper.getBitmapById(BrowserFileHelper.getFileTypeIndex(defaultPicName));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        hqBitmap = null;
                    }
                }

                if (hqBitmap != null)
                {
                    // A local source is shared as the file itself; no copy is written.
                    if (!TextUtils.isEmpty(imagePath))
                    {
                        imageFile = new File(imagePath);
                        
                    }
                    else
                    {
                        String tmpPic = saveDir + "/" + System.currentTimeMillis() + ".png";
                        imageFile = saveBitmap(tmpPic,hqBitmap);
                        // A failed PNG write reports failure even though a bitmap was found.
                        if (imageFile == null)
                        {
                            handler.obtainMessage(1, count, 0).sendToTarget();
                            return;
                        }
                    }
                    
                    
                    int picWidth = hqBitmap.getWidth();
                    int picHeight = hqBitmap.getHeight();
                    /*
                     * use for thumb pic size
                     */
                    float scale = (float) Math.max(picWidth, picHeight) / 120;

                    /*
                     * use for scale pic size
                     */
                    int maxSize = Math.max(picWidth, picHeight);
                    // Example: a 1080×1920 bitmap gives scale 1920/120 = 16, so the thumbnail is
                    // 67×120. With a 1600-pixel screen, half is 800 and scale2 = 1920/800 = 2 by
                    // integer division, giving a 540×960 copy.
                    int screenHeight = BrowserEngine.getInstance().getScreenHeight() / 2;
                    // A zero screen height would divide by zero, so 1 is used; a picture smaller
                    // than half the screen gives 0, which is reset to 1 below, so the copy is
                    // never enlarged.
                    int scale2 = (screenHeight == 0) ? 1 : (int) (maxSize / screenHeight);
                    // scale is 0 only when both sides are 0; 1 avoids dividing by zero.
                    if (scale == 0f) {
                        scale = 1.0f;
                    }

                    try
                    {
                        if (scale2 == 0)
                        {
                            scale2 = 1;
                        }

                        if (minScaled)
                        {
                            thumbBitmap = Bitmap.createScaledBitmap(hqBitmap,
                                                                  (int) (picWidth / scale),
                                                                  (int) (picHeight / scale),
                                                                  true);
                        }
                        if(maxScaled)
                        {
                            imageBitmap = Bitmap.createScaledBitmap(hqBitmap,
                                                                      (int) (picWidth / scale2),
                                                                      (int) (picHeight / scale2),
                                                                      true);
                        }
                        
                    }
                    catch (Exception e)
                    {
                        imageBitmap = hqBitmap;
                        thumbBitmap = hqBitmap;
                    }
                    catch (OutOfMemoryError e)
                    {
                        imageBitmap = hqBitmap;
                        thumbBitmap = hqBitmap;
                    }

                    // Raw HashMap; the key strings must match the ones the Handler reads.
                    HashMap dataMap = new HashMap();
                    dataMap.put("minPic", thumbBitmap);
                    dataMap.put("maxPic", imageBitmap);
                    dataMap.put("qrPic", hqBitmap);
                    Message message = handler.obtainMessage();
                    message.obj = dataMap;
                    message.what = 0;
                    message.arg1 = count;
                    handler.sendMessage(message);
                }
                else
                {
                    // No source bitmap could be found: failure message tagged with the same
                    // generation.
                    handler.obtainMessage(1, count, 0).sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Plain HTTP fetch and decode; any Throwable, including a failed decode, yields null. The
     * finally block closes the stream again and disconnects.
     */
    Bitmap downloadBitmap(String url)
    {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try
        {
            URL bitmapUrl = new URL(url);
            conn = (HttpURLConnection) bitmapUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }

        catch (Throwable e)
        {

        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {

                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG, a lossless format for which the quality argument has no effect,
     * and returns the file, or null when the bitmap is null or any exception occurs.
     */
    File saveBitmap(String path,Bitmap bitmap)
    {
        File file = null;
        BufferedOutputStream bos = null;
        if (null != bitmap)
        {
            try
            {
                file = new File(path);
                file.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            }
            catch (Exception ex)
            {
                file = null;
            }
            finally
            {
                if (bos != null)
                {
                    try
                    {
                        bos.close();
                    }
                    catch (IOException e)
                    {

                    }
                }
            }
        }

        return file;
    }
    
    /**
     * Only drops references; nothing is recycled, so bitmaps already handed to a callback stay
     * valid.
     */
    void clearBitmaps()
    {
        minPic = null;
        maxPic = null;
        qrPic = null;
    }
    
    /**
     * Same as the four-argument form with both scale flags false.
     */
    public void prepare(ShareInfo info,SharePicCallback callback)
    {
        prepare(info,callback,false,false);
    }

    public void prepare(ShareInfo info,SharePicCallback callback,boolean minScaled,boolean maxScaled)
    {
        // A null info returns before prepareCount is incremented, so an earlier prepare still
        // delivers to its own callback.
        if(info == null)
            return;

        // Incrementing first invalidates any result still in flight; the new callback replaces the
        // old one, which will not be called.
        prepareCount++;
        this.callback = callback;
        this.minScaled = minScaled;
        this.maxScaled = maxScaled;
        // A thumbnail in the info becomes the source bitmap, so the worker skips loading.
        this.qrPic = info.getThumbnail();
        this.imagePath = info.getSrcPath();
        this.shareType = info.getType();
        this.picUrl = info.getImageUrl();
        this.videoUrl = info.getAppName();
        this.defaultPicName = info.getTitle();
        ArrayList<H5VideoTime> videoTime = info.getVideoTimes();
        // Only the first entry's play time is used, as the frame position for a video source.
        if (videoTime != null && videoTime.size() > 0 && videoTime.get(0) != null)
        {
            currentPlayTime = videoTime.get(0).mCurrentPlayTime;
        }

        if (!StringUtils.isEmpty(picUrl))
        {
            // Runs on the calling thread; a bitmap found here replaces the thumbnail as the
            // source.
            Bitmap picBitmap = BrowserFileHelper.loadImageFromUrl(picUrl);
            if (picBitmap != null)
            {
                this.qrPic = picBitmap;
            }
        }

        // The page snapshot is used only when the info offers no bitmap, path, video or image URL.
        if (this.qrPic == null && TextUtils.isEmpty(imagePath)
                && TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(picUrl))
        {
            captureSnapshot(info);
        }
        else
        {
            generateThumbnails();
        }

    }



    /**
     * Without an SD card a toast is shown and null is returned; the worker then sends failure,
     * which shows its own toast too. Running out of memory while decoding also gives null.
     */
    Bitmap decodeLocalFile(String path){
        Bitmap bitmap = null;
        try
        {
              if(!FileUtils.hasSDcard()){
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ow),
                                            Toast.LENGTH_SHORT);
              }
              else
              {
                 bitmap = BitmapFactory.decodeFile(path);
              }
        }
        catch (OutOfMemoryError e)
        {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * Null when the engine has no image cache or the URL has no cached entry.
     */
    Bitmap loadFromCache(String url)
    {
        Bitmap cache = null;
        ImageResult result = null;
        if(BrowserEngine.getInstance().getImageCache() != null)
        {
            result = BrowserEngine.getInstance().getImageCache().getCachedImage(url);
        }
        if(result != null)
        {
            cache = result.getBitmap();
        }
        return cache;
    }
    
    /**
     * For each prepare at most one of these is called, on the Handler's thread; after a scaling
     * error minPic and maxPic are the same bitmap as qrPic.
     */
    public static interface SharePicCallback
    {
        public void onPicsReady(Bitmap qrPic,Bitmap minPic,Bitmap maxPic,File imageFile);
        public void onFailed();
    }
}
