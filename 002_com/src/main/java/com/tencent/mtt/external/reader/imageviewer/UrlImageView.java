package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.ErrorPageFactory;
import com.tencent.mtt.external.read.ReadPictureDownloadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;

import java.io.InputStream;
import java.nio.charset.Charset;

public class UrlImageView extends BaseImageView implements ReadPictureDownloadManager.ReadPictureCallback {

    private String url = "";
    /**
     * URLs with this prefix are read from the app's assets once the prefix is cut off.
     */
    private String assetPrefix = "file:///android_asset/";
    /**
     * Passed unchanged to every download request, as is cacheEnabled.
     */
    private String extra = "";
    private boolean cacheEnabled = false;
    private boolean keepOriginal = false;
    private String title = null;

    /**
     * Shared browser image cache; load() fills it, and the cache paths and download callbacks read
     * from it.
     */
    private ImageCache imageCache = BrowserEngine.getInstance().getImageCache();

    public UrlImageView() {
        super();

        // Black shows behind the image; ReadUrlHelper then adds a 0.5 night mask to this view.
        setBackgroundColor(Color.BLACK);
        setFocusable(false);
        ReadUrlHelper.enableNightMask(this, 0.5f);
    }

    /**
     * Looks up this URL at the view's current size, which is 0 by 0 before layout. With no entry
     * nothing happens and the spinner stays. GIF bytes start animating at once. Otherwise bitmap
     * is set from decoded WebP bytes or from the entry's own bitmap, and the posted task shows it
     * or the error view.
     */
    private void loadFromCache() {
        byte[] rawBytes = null;
        ImageResult result = imageCache.lookup(url, getWidth(), getHeight(), false);
        if (result != null) {
            rawBytes = result.getBytes(url);
            if (CompatUtils.isGifBytes(rawBytes)) {
                loadGif(rawBytes);
                CompatUtils.startGif(gifDrawable);
            } else {
                if (rawBytes != null && BitmapUtils.isWebP(rawBytes)) {
                    bitmap = BitmapDecoder.decodeBytes(rawBytes, rawBytes.length, Bitmap.Config.ARGB_8888, 1.0f);
                }else {
                    bitmap = result.getBitmap();
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (bitmap != null) {
                            UrlImageView.this.showBitmap(bitmap);
                        } else {
                            UrlImageView.this.showError();
                        }
                    }
                });
            }
        }
    }

    /**
     * The prefix is found by ImageViewerWindow; without one, the error view is shown at once.
     * Decoding skips the prefix: for a 22-character prefix in a 100-character ASCII URL, 78
     * characters are decoded starting at offset 22. A Base64 failure or undecodable image data
     * also ends in the error view; success is shown on the main thread.
     */
    private void decodeBase64Url() {
        String prefix = ImageViewerWindow.extractBase64Prefix(url);
        if (prefix == null) {
            showImageView();
            showError();
        } else {
            byte[] buf = url.getBytes(Charset.forName("UTF-8"));
            byte[] data = null;
            try {
                data = Base64.decode(buf, prefix.length(), url.length() - prefix.length(), Base64.DEFAULT);
            } catch (Exception e) {
                showImageView();
                showError();
                return;
            }

            final Bitmap explicitBitmap = BitmapDecoder.decodeBytes(data);
            if (explicitBitmap != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = explicitBitmap;
                        showPendingBitmap();
                    }
                });
            } else {
                showImageView();
                showError();
            }
        }
    }

    private void loadAsset() {
        final Bitmap explicitBitmap = decodeAsset(url.substring(assetPrefix.length(), url.length()));
        handler.post(new Runnable() {

            @Override
            public void run() {
                bitmap = explicitBitmap;
                if (bitmap != null) {
                    UrlImageView.this.showBitmap(bitmap);
                } else {
                    UrlImageView.this.showError();
                }
            }
        });
    }

    private boolean isAssetPath(String url) {
        return url.startsWith(assetPrefix);
    }

    /**
     * Returns null if opening or decoding fails; the stream is closed either way.
     */
    private Bitmap decodeAsset(String path) {
        Bitmap b = null;
        InputStream in = null;
        try {
            in = BrowserFileHelper.openAssetStream(path);
            b = BitmapFactory.decodeStream(in);
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return b;
    }

    /**
     * Passes this view as the callback, so progress and data for the URL come back through the
     * methods below.
     */
    private void loadRemote() {
        ReadPictureDownloadManager.getInstance().sendDownloadRequest(url, this, extra, cacheEnabled, keepOriginal, title);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs for any finished URL; it hides the spinner and clears the error view but leaves the
     * image to onDownloadBytes.
     */
    @Override
    public void onDownloadFinished(String url) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                removeErrorView();
            }
        });
    }
    @Override
    public void onDownloadProgress(String _url, final int progress) {
        // Updates only for this view's URL and for non-negative progress. A spinner hidden by an
        // earlier error is shown again, for example after a retry.
        if (url.equals(_url) && progress >= 0) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (loadingView != null) {
                        if (loadingView.getVisibility() == View.GONE) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        loadingView.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Each call for this URL rereads the cache entry and redisplays it. Decoding runs on the
     * calling thread, and the final local ties each posted task to its own call's bitmap rather
     * than the shared field.
     */
    @Override
    public void onDownloadBytes(String _url, int offset, int size) {
        if (url.equals(_url)) {
            ImageResult result = imageCache.lookup(url, getWidth(), getHeight(), false);
            if (result != null) {

                byte[] rawBytes = result.getBytes(url);
                if (CompatUtils.isGifBytes(rawBytes)) {
                    loadGif(rawBytes);
                    CompatUtils.startGif(gifDrawable);
                } else {
                    final Bitmap currentBitmap;
                    if (rawBytes != null && BitmapUtils.isWebP(rawBytes)) {
                        currentBitmap = BitmapDecoder.decodeBytes(rawBytes, rawBytes.length, Bitmap.Config.ARGB_8888, 1.0f);
                    }else {
                        currentBitmap = result.getBitmap();
                    }

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showBitmap(currentBitmap);
                        }
                    });
                }
            }
        }
    }

    public void setKeepOriginal(boolean keepOriginal) {
        this.keepOriginal = keepOriginal;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void load() {
        // Shows the spinner first, then takes the first source that applies; only the remote route
        // finishes through callbacks.
        showLoading();
        if (ImageViewerWindow.isDataUrl(url)) {
            decodeBase64Url();
        } else {
            final byte[] fetched = BrowserFileHelper.fetchUrlBytes(url);
            if (fetched != null) {
                // Stored before decoding, so loadFromCache can rebuild the image later, as onDraw
                // does after recycling.
                imageCache.put(url, fetched);
                if (CompatUtils.isGifBytes(fetched)) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The GIF is created and started on the main thread; startGif
                            // registers this view for frames.
                            loadGif(fetched);
                            startGif();
                        }
                    });
                } else {
                    // Set on the field before posting; the task shows it or, when decoding
                    // returned null, the error view.
                    bitmap = BitmapDecoder.decodeBytes(fetched);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (bitmap != null) {
                                UrlImageView.this.showBitmap(bitmap);
                            } else {
                                UrlImageView.this.showError();
                            }
                        }
                    });
                }
            } else {
                // With no fetched bytes, it tries the cache entry first, then an asset, and
                // otherwise downloads.
                if (imageCache.contains(url)) {
                    loadFromCache();
                } else {
                    if (isAssetPath(url)) {
                        loadAsset();
                    } else {
                        loadRemote();
                    }
                }
            }
        }
    }

    /**
     * Error view type 0, with a retry that always downloads, whichever route failed, and only when
     * the URL is not empty.
     */
    @Override
    protected void showError() {
        showImageView();
        removeErrorView();
        errorView = ErrorPageFactory.createErrorView(0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    loadRemote();
                }

            }
        });
        addView(errorView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap currentBitmap = null;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            currentBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        // Reload from the cache when the shown bitmap is recycled
        if (currentBitmap != null && currentBitmap.isRecycled()) {
            // The recycled bitmap is detached before drawing; loadFromCache refills the view only
            // if the cache still holds this URL.
            imageView.setImageDrawable(null);
            loadFromCache();
        }
        super.onDraw(canvas);
    }

}
