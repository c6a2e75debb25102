/*
 * Shows a web image in a themed image view, with a placeholder until a usable bitmap exists.
 * loadImage sets url and backupUrl and tries the image cache; onDraw then calls requestLoad, which
 * sends an ImageRequest to a shared background thread that loads from the cache or the
 * decodeBitmap hook. On a miss the main thread starts an HttpFetchTask for backupUrl; its bytes
 * are cached and decoded in the background, and the main thread shows the bitmap only if url still
 * matches. Every drawable is wrapped in a StateListDrawable that applies disabled, pressed and
 * night mask effects.
 */
package com.tencent.mtt.base.ui.iconlabel;

import MTT.STFlowData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.lang.ref.WeakReference;

public class WebImageView extends QBImageView2
{

    /**
     * When false, the placeholder is shown and onDraw issues no requests, even if a bitmap is
     * held.
     */
    protected boolean loadEnabled = true;

    protected Bitmap bitmap = null;

    /**
     * Time of the last requestLoad that went through; used by the two-second throttle and reset to
     * 0 by cancelLoad.
     */
    private long lastLoadTime = 0;

    /**
     * Stays -1 until setDefaultResId; while it is 0 or below, switchSkin replaces the placeholder
     * with the day or night color.
     */
    private int resourceId = -1;

    private static int defaultDayColor = ResourceHelper.getColor(R.color.qqmarket_webimg_default_day_bkg);

    private static int defaultNightColor = ResourceHelper.getColor(R.color.qqmarket_webimg_default_night_bkg);

    protected Drawable defaultDrawable = null;

    /**
     * url is the cache key and backupUrl the URL fetched from the network; both start empty and
     * change only in loadImage.
     */
    String url = "";

    String backupUrl = "";

    protected ImageCache imageCache = BrowserEngine.getInstance().getImageCache();

    /**
     * Carries one load between threads: url is matched by the main thread on success, backupUrl on
     * a miss or failure, and bitmap holds the result.
     */
    private static class ImageRequest
    {
        public String backupUrl = "";

        public String url = "";

        public Bitmap bitmap = null;
    };

    /**
     * Failed fetches since the last cancelLoad; requestLoad stops once it reaches 2.
     */
    private int retryCount = 0;

    /**
     * Selects which flow report onTaskCompleted sends (for 2 or 3) and, at 100, adds a Q-GUID
     * header to the fetch.
     */
    public byte loadType = -1;

    com.tencent.mtt.base.task.TaskManager taskManager = com.tencent.mtt.base.task.TaskManager.getInstance();

    WorkHandler workerHandler = new WorkHandler();

    MainHandler mainHandler = new MainHandler();

    /**
     * The fetch started for backupUrl, kept so a duplicate is not started and so cancelLoad can
     * stop it; cleared by a matching result or failure and by cancelLoad.
     */
    com.tencent.mtt.base.task.HttpFetchTask pendingTask = null;

    boolean destroyed = false;

    /**
     * Held weakly; cancelLoad reaches the callback through it to mark it cancelled.
     */
    WeakReference<LoadCallback> pendingListener = null;

    /**
     * Shader path used when a gradient or rounded corners are set: applyShader fills paint, and
     * onDraw draws rect with it instead of the normal image drawing.
     */
    private BitmapShader bitmapShader;
    private RectF rect;
    private Paint paint;
    private boolean hasGradient;
    private int gradientStartColor, gradientEndColor;
    private LinearGradient gradient;
    private float gradientStop;
    private boolean rounded;
    private float cornerRx, cornerRy;

    public static int nightColorFilter = 0x80000000;

    public static float imageScale = 1.0F;

    private String maskColorId = ViewBackgroundHelper.NONE;

    /**
     * Integer.MAX_VALUE is the sentinel for no mask; any other value is applied over the image
     * with SRC_ATOP.
     */
    private int maskColor = Integer.MAX_VALUE;

    protected BitmapDrawable bitmapDrawable = null;

    /**
     * The drawable last passed to setImageDrawable, before wrapping; draw compares it with
     * defaultDrawable.
     */
    protected Drawable currentDrawable = null;
    
    /**
     * When true, loadImage skips the cache lookup and background results pass through
     * processBitmap.
     */
    private boolean cacheBypass = false;

    // Runs on the shared background thread: loads from cache or decodes, then posts the result to the main thread
    private class WorkHandler extends Handler
    {
        public WorkHandler()
        {
            // Every instance's handler runs on the one shared looper, so loads from all views are
            // handled one at a time.
            super(getWorkHandler().getLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            Message message = null;
            ImageResult imageResult = null;

            switch (msg.what)
            {
                case 0:
                    if (msg.obj instanceof ImageRequest)
                    {
                        ImageRequest request = (ImageRequest) msg.obj;
                        // Any throwable here is swallowed and nothing is posted, so the
                        // placeholder stays until a later requestLoad.
                        try
                        {
                            Bitmap bitmap = null;
                            String url = request.url;
                            // With an empty url the cache is skipped and the decodeBitmap hook is
                            // asked instead.
                            if (!TextUtils.isEmpty(url))
                            {
                                imageResult = imageCache.load(url);
                            }
                            if (imageResult != null)
                            {
                                request.bitmap = imageResult.getBitmap();
                            }
                            else
                            {
                                bitmap = decodeBitmap(url, request.backupUrl);
                                if (bitmap != null)
                                {
                                    request.bitmap = bitmap;
                                }
                            }

                            // A usable bitmap goes to the main thread as what 0; otherwise what 2
                            // asks the main thread to fetch backupUrl.
                            if (BitmapUtils.isAvailable(request.bitmap))
                            {
                            	if(cacheBypass)
                            		request.bitmap = processBitmap(request.bitmap);
                                message = mainHandler.obtainMessage(0);
                                message.obj = request;
                                message.sendToTarget();
                            }
                            else
                            {
                                message = mainHandler.obtainMessage(2);
                                message.obj = request;
                                message.sendToTarget();
                            }
                        }
                        catch (Throwable e)
                        {
                        }
                    }
                    break;
                case 1:
                    if (msg.obj instanceof HttpFetchTask)
                    {
                        HttpFetchTask task = (HttpFetchTask) msg.obj;
                        // The raw response bytes are put in the cache and read back through load,
                        // so decoding happens here on the background thread.
                        byte[] data = task.getResponseBytes();
                        ImageRequest request = null;
                        // The attachment is the request sent from the main thread; without it, a
                        // request is rebuilt with the task URL as both url and backupUrl.
                        if (task.attachment instanceof ImageRequest)
                        {
                            request = (ImageRequest) task.attachment;
                        }
                        else
                        {
                            String url = task.getUrl();
                            request = new ImageRequest();
                            request.url = url;
                            request.backupUrl = url;
                        }
                        // The cache key is url, or backupUrl when url is empty; e.g. after
                        // setImageUrl(u) the bytes are stored under u.
                        String cacheKey = request.url;
                        if (TextUtils.isEmpty(cacheKey))
                        {
                            cacheKey = request.backupUrl;
                        }
                        imageCache.put(cacheKey, data);
                        ImageResult ir = imageCache.load(cacheKey);
                        if (ir != null)
                        {
                            request.bitmap = ir.getBitmap();

                            if (BitmapUtils.isAvailable(request.bitmap))
                            {
                            	if(cacheBypass)
                            		request.bitmap = processBitmap(request.bitmap);
                                message = mainHandler.obtainMessage(0);
                                message.obj = request;
                                message.sendToTarget();

                                // onBitmapReady runs on the background thread, after the result
                                // has been posted.
                                onBitmapReady(request.url, request.bitmap);
                                break;
                            }
                        }

                        // Reached when the bytes gave no usable bitmap; what 1 is the failure
                        // path.
                        message = mainHandler.obtainMessage(1);
                        message.obj = request;
                        message.sendToTarget();

                    }
                    break;
            }
        }
    }

    private class MainHandler extends Handler
    {
        public MainHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Once destroyed is set, all results and fetch requests are dropped.
            if (destroyed)
            {
                return;
            }
            switch (msg.what)
            {
                case 0:
                    if (msg.obj instanceof ImageRequest)
                    {
                        ImageRequest request = (ImageRequest) msg.obj;
                        // A result for a url that loadImage has since replaced is ignored, so a
                        // slow old load never overwrites a newer image.
                        if (TextUtils.equals(request.url, url))
                        {
                            onBitmapLoaded(request.url, request.bitmap);
                            pendingTask = null;
                        }
                    }
                    break;
                case 1:
                    if (msg.obj instanceof ImageRequest)
                    {
                        ImageRequest request = (ImageRequest) msg.obj;
                        if (TextUtils.equals(request.backupUrl, backupUrl))
                        {
                            // Each failure counts toward the limit of two checked in requestLoad.
                            incrementRetry(request.backupUrl);
                            pendingTask = null;
                        }
                    }
                    break;
                case 2:
                    if (msg.obj instanceof ImageRequest)
                    {
                        ImageRequest request = (ImageRequest) msg.obj;
                        // Misses for an older backupUrl are ignored.
                        if (!TextUtils.equals(backupUrl, request.backupUrl))
                            break;
                        if (!TextUtils.isEmpty(backupUrl))
                        {
                            // A new fetch starts only when no live fetch for the same URL exists;
                            // requestLoad can run again after two seconds while a slow fetch is
                            // still in flight, and this check keeps that from starting a
                            // duplicate.
                            if (pendingTask == null || pendingTask.isCancelled()
                                    || !TextUtils.equals(pendingTask.getUrl(), request.backupUrl))
                            {
                                LoadCallback listener = new LoadCallback();
                                pendingListener = new WeakReference<LoadCallback>(listener);
                                pendingTask = new HttpFetchTask(request.backupUrl, listener);
                                pendingTask.attachment = request;
                                if(loadType == 100)
                                {
                                    pendingTask.getRequest().addHeader("Q-GUID", BrowserEngine.getInstance().getWupFactory().getGuid());
                                }
                                taskManager.execute((NetTask) pendingTask);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static Handler workHandler = null;

    /**
     * Created on first use and shared by every instance; synchronized so two views built at once
     * do not start two threads.
     */
    public static synchronized Handler getWorkHandler()
    {
        if (workHandler == null)
        {
            HandlerThread thread = new HandlerThread("QBWebImageViewWorkHandler");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    /**
     * Null is not ready; a BitmapDrawable is ready only with a usable bitmap; any other drawable,
     * such as the color placeholder, counts as ready.
     */
    private boolean isDrawableReady(Drawable drawable)
    {
        if (drawable == null)
            return false;
        if (drawable instanceof BitmapDrawable)
        {
            return BitmapUtils.isAvailable(((BitmapDrawable) drawable).getBitmap());
        }
        else
            return true;
    }
    
    /**
     * Called from the pre-draw listener after each setImageDrawable. The bitmap comes from the
     * drawable itself or, for the state-list wrapper, from its current child.
     */
    private void applyShader()
    {
        Drawable drawable = getDrawable();
        if(drawable != null)
        {
            BitmapDrawable bmpDrawable = null;
            if(drawable instanceof BitmapDrawable)
            {
                bmpDrawable = (BitmapDrawable) drawable;
            }
            else if(drawable instanceof StateListDrawable)
            {
                Drawable targetDrawable = ((StateListDrawable)drawable).getCurrent();
                if(targetDrawable instanceof BitmapDrawable)
                {
                    bmpDrawable = (BitmapDrawable) targetDrawable;
                }
            }
            if ( bmpDrawable != null && bmpDrawable.getBitmap() != null )
            {
                if(hasGradient || rounded)
                {
                    // The bitmap is clamped at its edges; with a gradient, the gradient is
                    // composed over it with SRC_ATOP, so it only covers pixels of the image.
                    bitmapShader = new BitmapShader(bmpDrawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    rect = new RectF(0,0,getWidth(),getHeight());
                    Shader shader = bitmapShader;
                    if (hasGradient)
                    {
                        // Vertical over the view height; e.g. stop 0.5 keeps the start color down
                        // to mid-height, then blends to the end color at the bottom.
                        gradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{gradientStartColor, gradientEndColor}, new float[]{gradientStop, 1.0f}, Shader.TileMode.CLAMP);
                        shader = new ComposeShader(bitmapShader, gradient, PorterDuff.Mode.SRC_ATOP);
                    }
                    paint.setShader(shader);
                }
                applyColorFilter();
            }
        }
    }

    /**
     * On the shader path the mask goes on paint; otherwise it goes on the state-list wrapper,
     * which only setImageDrawable creates.
     */
    private void applyColorFilter()
    {
        if (hasGradient || rounded)
        {
            if(maskColor != Integer.MAX_VALUE)
            {
                paint.setColorFilter(new PorterDuffColorFilter(maskColor, Mode.SRC_ATOP));
            }
            else
            {
                paint.setColorFilter(null);
            }
        }
        else 
        {
            if(stateDrawable != null)
            {
                if(maskColor == Integer.MAX_VALUE)
                {
                    stateDrawable.clearColorFilter();
                }
                else
                {
                    stateDrawable.setColorFilter(maskColor, Mode.SRC_ATOP);
                }
            }

        }

    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        currentDrawable  = drawable;
        // Every drawable, the placeholder and null included, is wrapped: disabled sets alpha to
        // 128, pressed adds the color named by maskColorId, and other states apply maskColor or
        // clear the filter.
        stateDrawable = new StateListDrawable()
        {
            int alpha = 255;

            @Override
            protected boolean onStateChange(int[] states)
            {
                // The stored alpha is restored first, so leaving the disabled state undoes the
                // 128.
                super.setAlpha(alpha);
                if (states != null && states.length > 0
                        && StateSet.stateSetMatches(ViewBackgroundHelper.STATE_DISABLED, (int[]) states))
                {
                    super.setAlpha(128);
                }
                else if (states != null && states.length > 0
                        && StateSet.stateSetMatches(ViewBackgroundHelper.STATE_PRESSED_ENABLED, (int[]) states))
                {
                    if(!maskColorId.equals(ViewBackgroundHelper.NONE))
                    {
                        if(maskColor == Integer.MAX_VALUE)
                        {
                            setColorFilter(ResourceHelper.getColor(maskColorId), Mode.SRC_ATOP);
                        }
                        else
                        {
                            {
                                // Combine the night mask with the pressed mask
                                float d = 1.0f - Color.alpha(maskColor) / 255.0f;
                                // d and s are the parts of each mask that let the image through,
                                // and the result alpha is 1 - d*s; e.g. mask alphas 128 and 64
                                // give d≈0.498, s≈0.749 and an alpha of about 160.
                                float s = 1.0f - Color.alpha(ResourceHelper.getColor(maskColorId)) / 255.0f;
                                int color = Color.argb((int) ((1.0f - (d*s)) * 255.0f),
                                        Color.red(ResourceHelper.getColor(maskColorId)) + (int) (Color.red(maskColor) * s),
                                        Color.green(ResourceHelper.getColor(maskColorId)) + (int) (Color.green(maskColor) * s),
                                        Color.blue((ResourceHelper.getColor(maskColorId))) + (int) (Color.blue(maskColor) * s));
                                setColorFilter(color, Mode.SRC_ATOP);
                            }   
                        }
                    }
                }
                else
                {
                    if(maskColor == Integer.MAX_VALUE)
                    {
                        clearColorFilter();
                    }
                    else
                    {
                        setColorFilter(maskColor, Mode.SRC_ATOP);
                    }
                }
                return super.onStateChange(states);
            }

            @Override
            public void setAlpha(int alpha)
            {
                super.setAlpha(alpha);
                // Keeps the caller's alpha so onStateChange can restore it.
                this.alpha = alpha;
            }
        };

        // An empty state set matches every state, so this one drawable shows in all of them.
        stateDrawable.addState(new int[] {}, drawable);
        {
            // The current maskColor is applied at once, not only on the next state change.
            if(maskColor == Integer.MAX_VALUE)
            {
                stateDrawable.clearColorFilter();
            }
            else
            {
                stateDrawable.setColorFilter(maskColor, Mode.SRC_ATOP);
            }
        }
        // Removed before adding so repeated calls leave one listener; the listener removes itself
        // after one run.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        superSetImageDrawable(stateDrawable);
    }

    /**
     * Does nothing: night masking in this view goes through maskColor and applyColorFilter.
     */
    @Override
    protected void reFreshNightModeMask()
    {
    }

    /**
     * Rebuilds the shader on the next pre-draw, when the new drawable is in place and the size is
     * known, then unregisters itself.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            applyShader();
            getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };

    /**
     * A positive resource id also keeps switchSkin from swapping this placeholder for a color.
     */
    public void setDefaultResId(int resId)
    {
        this.resourceId = resId;
        defaultDrawable = new BitmapDrawable(ResourceHelper.getBitmapById(resourceId));
        if (shouldShowDefault())
            showDefaultDrawable();
    }

    public void refreshDefaultDrawable()
    {
        // Picks the placeholder color by night mode and shows it only when no usable bitmap is
        // being shown.
        if (BrowserEngine.getInstance().getLoader().isNightMode())
        {
            defaultDrawable = new ColorDrawable(defaultNightColor);
        }
        else
        {
            defaultDrawable = new ColorDrawable(defaultDayColor);
        }

        if (shouldShowDefault())
            showDefaultDrawable();
    }

    /**
     * Only stores the values; the shader is built at the next pre-draw after setImageDrawable.
     */
    public void setGradient(int start, int end, float stop)
    {
        gradientStartColor = start;
        gradientEndColor = end;
        gradientStop = stop;
        hasGradient = true;
    }

    public WebImageView(Context context)
    {
        super(context);
        rect = new RectF();
        paint = new Paint();
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starts with the night mask if the night skin is active.
        if(BrowserEngine.getInstance().getSettings().getSkinName().equals("night_mode"))
        {
            maskColor = nightColorFilter;
        }
        else
        {
            maskColor = Integer.MAX_VALUE;
        }
        applyColorFilter();
    }
    

    /**
     * Shows a bitmap directly, without the cache or url; requestLoad then does nothing because a
     * usable bitmap is held.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        if (BitmapUtils.isAvailable(this.bitmap))
        {
            bitmapDrawable = new BitmapDrawable(getContext().getResources(), this.bitmap);
            showBitmap(false);
        }
    }

    public void setImageUrl(String url)
    {
        loadImage(url, url);
    }

    /** A suggestion's summary is its icon's URL. */
    public void setSummary(String url)
    {
        setImageUrl(url);
    }

    public void setIconRes(int resId)
    {
        setBitmap(ResourceHelper.getBitmapById(resId));
    }
    
    /**
     * Only a bitmap for the current url is taken; a usable one is shown when loading is enabled,
     * otherwise the placeholder is.
     */
    public void onBitmapLoaded(String url, Bitmap bitmap)
    {
        if (TextUtils.equals(url, this.url))
        {
            boolean avail = false;
            this.bitmap = bitmap;
            avail = BitmapUtils.isAvailable(this.bitmap);
            if (avail)
            {
                bitmapDrawable = new BitmapDrawable(this.bitmap);
            }

            if (loadEnabled && avail)
            {
                showBitmap(true);
            }
            else
            {
                showDefaultDrawable();
            }
        }
    }

    public void loadImage(String url, String backupUrl)
    {
        // The same pair is a no-op, so binding it again keeps the shown image and any running
        // fetch.
        if (TextUtils.equals(url, this.url) && TextUtils.equals(backupUrl, this.backupUrl))
            return;
        // Work for the old URL is cancelled and the retry count and throttle are reset before the
        // fields change.
        cancelLoad();
        this.backupUrl = backupUrl;
        this.url = url;

        this.bitmap = null;
        this.bitmapDrawable = null;

        // A usable hit from imageCache.get shows at once; otherwise the placeholder shows and the
        // next onDraw starts the background path.
        if (!cacheBypass && loadEnabled && !TextUtils.isEmpty(this.url))
        {
            ImageResult imageResult = imageCache.get(this.url);
            if (imageResult != null)
            {
                this.bitmap = imageResult.getBitmap();
                if (BitmapUtils.isAvailable(this.bitmap))
                {
                    bitmapDrawable = new BitmapDrawable(this.bitmap);
                    showBitmap(false);
                    return;
                }
            }
        }

        showDefaultDrawable();
    }

    public void setCacheBypass(boolean yes)
    {
        this.cacheBypass = yes;
    }

    /**
     * Identity hook, applied on the background thread only when cacheBypass is set.
     */
    protected Bitmap processBitmap(Bitmap bmp)
    {
    	return bmp;
    }
    
    /**
     * Hook for subclasses; a null result sends the request on to the network fetch of backupUrl.
     */
    protected Bitmap decodeBitmap(String url, String backupUrl)
    {
        return null;
    }

    protected void showDefaultDrawable()
    {
        setImageDrawable(defaultDrawable);
    }

    /**
     * Each failure raises the count that requestLoad checks; cancelLoad resets it.
     */
    public void incrementRetry(String backupUrl)
    {
        retryCount++;
    }

    /**
     * Hook called on the background thread after a fetched image is decoded.
     */
    public void onBitmapReady(String url, Bitmap bitmap)
    {
    }


    /**
     * Shows bitmapDrawable through setImageDrawable, which wraps it with the state and mask
     * handling.
     */
    protected void showBitmap(boolean fade)
    {
            if (!fade)
            {
                setImageDrawable(bitmapDrawable);
            }
            else
            {
                setImageDrawable(bitmapDrawable);
            }
    }

    /**
     * Called from every onDraw, so it throttles itself: e.g. after a request at t=10000 ms, calls
     * up to t=12000 return, and one at 12001 sends a new request.
     */
    public void requestLoad()
    {
        long now = System.currentTimeMillis();
        // At most two retries, at least two seconds apart
        if (retryCount >= 2 || now - lastLoadTime <= 2 * 1000 || BitmapUtils.isAvailable(bitmap))
            return;
        lastLoadTime = now;
        // A queued request not yet handled is dropped, so the worker handles only the newest.
        workerHandler.removeMessages(0);

        Message message = workerHandler.obtainMessage(0);
        ImageRequest request = new ImageRequest();
        request.url = url;
        request.backupUrl = backupUrl;
        message.obj = request;
        message.sendToTarget();
    }

    public void setLoadEnabled(boolean enabled)
    {
        // The field changes last, so this sees the old value: enabling with a usable bitmap shows
        // it only if loading was off; disabling, or having no bitmap, shows the placeholder.
        if (enabled && BitmapUtils.isAvailable(bitmap))
        {
            if (loadEnabled != enabled)
                showBitmap(true);
        }
        else
        {
            showDefaultDrawable();
        }
        loadEnabled = enabled;
    }

    public boolean shouldShowDefault()
    {
        if (!loadEnabled || bitmap == null || !BitmapUtils.isAvailable(bitmap))
        {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Before each draw with loading on and no usable bitmap, the placeholder is shown, or
        // nothing if the placeholder is a BitmapDrawable without a usable bitmap; with loading off
        // only the second case applies.
        if (loadEnabled)
        {
            if (!BitmapUtils.isAvailable(bitmap))
            {
                if (!isDrawableReady(defaultDrawable))
                {
                    setImageDrawable(null);
                }
                else if (currentDrawable != defaultDrawable)
                {
                    showDefaultDrawable();
                }
            }
        }
        else if (!isDrawableReady(defaultDrawable))
        {
            setImageDrawable(null);
        }

        // A RuntimeException from the parent's draw is swallowed, so this frame is skipped and the
        // error goes no further.
        try
        {
            super.draw(canvas);
        }
        catch (RuntimeException e)
        {
        }
    }

    public void cancelLoad()
    {
        // Only queued requests (worker what 0) and queued fetch starts (main what 2) are removed;
        // results already posted are dropped later by the url checks on the main thread.
        workerHandler.removeMessages(0);
        mainHandler.removeMessages(2);

        retryCount = 0;
        lastLoadTime = 0;
        if (pendingTask != null)
        {
            if (pendingListener != null)
            {
                LoadCallback callback = pendingListener.get();
                // Only marks the callback; the flag ends up in the flow stats key.
                if (callback != null)
                    callback.cancelled = true;
            }
            taskManager.cancelFetch(pendingTask);
            pendingTask = null;
        }
    }

    /**
     * startTime and startNetType are taken when the callback is created, just before its fetch
     * starts.
     */
    private class LoadCallback extends com.tencent.mtt.base.task.DefaultTaskListener
    {
        boolean cancelled = false;

        long startTime = System.currentTimeMillis();

        int startNetType = BrowserEngine.getInstance().getCurrentStatus();

        @Override
        public void onTaskCompleted(NetTask task)
        {
            super.onTaskCompleted(task);
            taskManager.detachTask(task);

            // The task goes to the background thread as what 1 to be cached and decoded.
            Message msg = workerHandler.obtainMessage(1);
            msg.obj = task;
            msg.sendToTarget();
            switch (loadType)
            {
                case 2:
                    MetricsManager.getInstance().reportFlow(Apn.getApnName(task.getApn()), task.getTotalFlow(), null,
                            2);
                    break;
                case 3:
                    MetricsManager.getInstance().reportFlow(Apn.getApnName(task.getApn()), task.getTotalFlow(), null,
                            3);
                    break;
                default:
            }

            STFlowData data = new STFlowData();
            int netStatus = BrowserEngine.getInstance().getCurrentStatus();

            String host = UrlUtils.getHost(backupUrl);
            // Key e.g. QBWebImageView_0_3_false_ followed by the host of backupUrl, or by the
            // whole url when that host is empty.
            String flag = "QBWebImageView_" + startNetType + "_" + netStatus + "_" + cancelled + "_";

            if (TextUtils.isEmpty(host))
                data.key = flag + url;
            else
                data.key = flag + host;

            data.startTime = startTime;
            data.endTime = System.currentTimeMillis();

            // Statuses 0 and 3 are booked as wifi traffic, every other status as mobile.
            switch (netStatus)
            {
                case 0:
                case 3:
                    data.wifiRequestFlow = task.getRequestFlow();
                    data.wifiResponseFlow = task.getResponseFlow();
                    break;
                default:
                    data.mobileRequestFlow = task.getRequestFlow();
                    data.mobileResponseFlow = task.getResponseFlow();
                    break;
            }

            StatManager3.getInstance().reportFlowData(data);
        }

        @Override
        public void onTaskFailed(final NetTask task)
        {
            super.onTaskFailed(task);
            // Failure goes straight to the main thread as what 1; the request is rebuilt from the
            // task URL if the attachment is missing.
            if (task instanceof HttpFetchTask)
            {
                HttpFetchTask fetchTask = (HttpFetchTask) task;
                ImageRequest request = null;
                if (fetchTask.attachment instanceof ImageRequest)
                {
                    request = (ImageRequest) fetchTask.attachment;
                }
                else
                {
                    request = new ImageRequest();
                    request.backupUrl = task.getUrl();
                }
                Message message = mainHandler.obtainMessage(1);
                message.obj = request;
                message.sendToTarget();
            }
        }
    };
    
    @Override
	protected void onDraw(Canvas canvas) 
	{
		{
			// Each draw may start a load; requestLoad throttles and limits it.
			if(loadEnabled)
				requestLoad();

			// Rounded or gradient images are drawn through the shader paint over rect; otherwise
			// the normal image drawing runs.
			if (rounded)
			{
				canvas.drawRoundRect(rect, cornerRx,cornerRy, paint);
			}
			else if (hasGradient)
			{
				canvas.drawRect(rect,  paint);
			}
			else
			{
				super.onDraw(canvas);
			}
		}
			
	}

	@Override
	public void setImageMaskColorId(String name) 
	{
    	// Only stored; read when the wrapper enters the pressed state.
    	this.maskColorId = name;
	}
	
    @Override
    public void switchSkin()
    {
        // The placeholder is refreshed while the old maskColor is still set; the new mask reaches
        // the wrapper through applyColorFilter at the end.
        if (BrowserEngine.getInstance().getLoader().isNightMode())
        {
            if(resourceId <= 0)
            {
                defaultDrawable = new ColorDrawable(defaultNightColor);
            }

            if (shouldShowDefault())
            {
                showDefaultDrawable();
            }
            // The mask changes on SDK versions above 11, and on older ones only while the view is
            // visible.
            if(DeviceUtils2.getSdkVersion() > 11 || getVisibility() == VISIBLE)
            {
                maskColor = nightColorFilter;
            }
        }
        else
        {
            if(resourceId <= 0)
            {
                defaultDrawable = new ColorDrawable(defaultDayColor);
            }

            if (shouldShowDefault())
            {
                showDefaultDrawable();
            }
            if(DeviceUtils2.getSdkVersion() > 11 || getVisibility() == VISIBLE)
            {
                maskColor = Integer.MAX_VALUE;
            }
        }
        applyColorFilter();
        
    }

	@Override
	public void setEnabled(boolean enabled) 
	{
		superSetEnabled(enabled);
	}

	@Override
	public void setPressed(boolean pressed) 
	{
		superSetPressed(pressed);
	}

	@Override
	public void setSelected(boolean selected) 
	{
		superSetSelected(selected);
	}
	
	
	/**
	 * Wrapper made by setImageDrawable and handed to the parent; null before the first call.
	 */
	protected StateListDrawable stateDrawable;

}
