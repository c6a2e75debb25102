/*
 * Shows one remote image with loading, progress and retry states, and splits the work between a
 * private worker thread and the main-thread uiHandler. loadImage sends code 1 to the worker, which
 * fetches the bytes, caches them and decodes them. If the fetch or the decode fails, it hands the
 * URL to ReadPictureDownloadManager. That manager calls back through the ReadPictureCallback
 * methods, which post UI codes. Those codes lead to showImageView and reloadIfEmpty, which sends
 * worker code 0 to loadFromCache whenever the image view holds no live bitmap. destroy() must run
 * last: it blocks later callbacks, cancels the download, releases image data and quits the worker.
 */
package com.tencent.mtt.base.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.ErrorPageFactory;
import com.tencent.mtt.external.read.ReadPictureDownloadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.external.reader.imageviewer.BaseImageView;
import com.tencent.smtt.image.gif.GifDrawable;

public class ImageViewerView extends BaseImageView implements ReadPictureDownloadManager.ReadPictureCallback, GifDrawable.FrameCallback {


	private final String viewTag = "ImageViewerView";


    public final byte STATE_IDLE			= 0;
    public final byte STATE_LOADING		= 1;
    public final byte STATE_ERROR		= 3;
    public final byte STATE_LOADED		= 5;
    public final byte STATE_CANCELLED	= 6;

	/**
	 * An empty value means there is nothing to load. It is read on the worker thread as well as
	 * the UI thread.
	 */
	public String imageUrl = "";
    public String referer = "";
    public boolean useDefaultImage = false;
    /**
     * While this is true, onDraw does not call reloadIfEmpty. Once it is cleared, every draw
     * checks again and rereads the cache if the displayed bitmap is gone or recycled.
     */
    protected boolean needsRedraw = true;
    private boolean destroyed;
	public boolean enabled = true;
    public int loadState;
	public boolean showProgress = false;
    /**
     * Holds the bitmap decoded on the worker after showBitmap2, so it stays referenced until
     * release().
     */
    Bitmap bitmap2 = null;
    public boolean useOriginal = false;
    public String extraParam = null;
    protected ImageCache imageCache;

	/**
	 * UI codes: 0 shows the image view again; 1 does the same and then swaps any error view for a
	 * retry placeholder; 3 shows loading; 5 sets progress from arg1; 6 shows the Bitmap in obj.
	 */
	protected Handler uiHandler = new Handler(Looper.getMainLooper())
    {
		@Override
		public void handleMessage(Message msg)
        {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					showImageView();
					break;
                case 1:
                	showImageView();
                	checkPress();
                	break;
				case 3:
					showLoading();
					break;
				case 5:
                    int percent = msg.arg1;
					if( loadingView != null )
					{
						// The progress view is made visible on the first update, because an
						// earlier showImageView may have hidden it.
						if( loadingView.getVisibility() == GONE )
							loadingView.setVisibility(VISIBLE);
						loadingView.setProgress(percent);
					}
					break;
				case 6:
					Bitmap bitmap = (Bitmap) msg.obj;
					showBitmap(bitmap);
					break;
			}
		}
    };

    // Messages handled by the worker thread
    final byte MSG_LOAD_FROM_CACHE = 0;
    final byte MSG_FETCH = 1;
    final byte MSG_QUIT = 2;
    boolean hasBitmap = false;
    private boolean decodeScheduled = false;

	public ImageViewerView()
    {
		imageCache = BrowserEngine.getInstance().getImageCache();
        
        setBackgroundColor(Color.BLACK);
        setFocusable(false);

        ReadUrlHelper.enableNightMask(this, 0.5f);

        // Each view owns one background thread, and only code 2, sent by destroy(), ends its
        // looper.
        workerThread = new HandlerThread("ImageViewerView-Worker");
        workerThread.start();
        // Worker codes: 0 reads from the cache through loadFromCache(), 1 fetches the bytes for imageUrl,
        // 2 quits.
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch(msg.what)
                {
                    case 0:
                    	loadFromCache();
                        break;
                    case 1:
                    	{
                    		// Fetched bytes are cached first so later loadFromCache() calls find them.
                    		// GIF bytes on SDK above 7 go whole to the UI thread; all other bytes
                    		// are decoded here, off the UI thread.
                    		final byte[] bytes = BrowserFileHelper.fetchUrlBytes(imageUrl);
                    		if (bytes != null)
							{
                                imageCache.putBytes(imageUrl, bytes);
                                
                                if (DeviceUtils2.getSdkVersion() >7 && CompatUtils.isGifBytes(bytes))
                                {
                                	uiHandler.post(new Runnable(){
										@Override
										public void run() {
											setImageBytes(bytes);											
										}
                                	});
                                }
                                else
                                {
                                	final Bitmap bitmap = BitmapDecoder.decode(bytes);

                                    if (bitmap != null)
									{
                                        uiHandler.post(new Runnable() {

                                        	@Override
                                            public void run() {
                                        		showBitmap2(bitmap);
                                            }
                                        });
									}
                                    else
									{
                                        // Bytes that cannot be decoded here go to the download
                                        // manager instead.
                                        requestDownload();
									}
                                }
							}
                    		else if (imageCache.contains(imageUrl))
							{
                    			needsRedraw = false;
                     	        postInvalidate();
							}
                    		else
							{
                                requestDownload();
							}
                    	}
                        break;

                    case 2:
                        if (workerThread.getLooper() != null) {
                        	workerThread.getLooper().quit();
                        }
                }
            }
        };
    }
    
    /**
     * Sends worker code 0 when the image view has nothing usable: no drawable, a drawable that is
     * not a BitmapDrawable, or a recycled bitmap. A disabled view never reloads.
     */
    private void reloadIfEmpty()
    {
    	if(enabled)
    	{
	        Drawable d = imageView.getDrawable();
	        
	        Bitmap bm= null;
	        
	        if (d instanceof BitmapDrawable)
	        {
	        	bm = ((BitmapDrawable)d).getBitmap();	        	
	        }
	        
	        if (bm == null || bm.isRecycled() || d == null)
	        {
	        	workerHandler.sendEmptyMessage(0);
	        }
    	}
    }

    /**
     * Runs on the worker thread and returns quietly when the cache has no result sized to the
     * view. On SDK above 7, GIF bytes are loaded and started at most once per view, guarded by
     * decodeScheduled. WebP bytes are decoded at ARGB_8888 and scale 1.0, and other images use the
     * cache's bitmap. That bitmap, which may be null, reaches the UI through code 6.
     */
    public void loadFromCache()
    {
        ImageResult r= imageCache.getImage(imageUrl, getWidth(), getHeight(), false);
        if (r== null)
        {
            return;
        }
        
        byte[] v= r.getBytes(imageUrl);

        if (DeviceUtils2.getSdkVersion() >7 && CompatUtils.isGifBytes(v))
        {
        	if(!decodeScheduled)
            {
            	decodeScheduled= true;
            	loadGif(v);
            	CompatUtils.startGif(gifDrawable);
            }
        }
        else
        {
        	Bitmap bitmap2 = null;
        	if(v != null && BitmapUtils.isWebP(v))
        	{
        		bitmap2= BitmapDecoder.decodeWithConfig(v, v.length, Bitmap.Config.ARGB_8888, 1.0f);
        	}
        	else
        	{
        		bitmap2= r.getBitmap();
        	}
        	
	        Message msg = new Message();
	        msg.what = 6;
	        msg.obj = bitmap2;
	        uiHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the UI thread with a bitmap decoded by the worker, and keeps it in the field until
     * release().
     */
    public void showBitmap2(Bitmap bitmap)
    {
    	this.bitmap2= bitmap;
		showBitmap(bitmap2);
        needsRedraw = false;	        
        invalidate();
    }

    HandlerThread workerThread;
	Handler workerHandler;

    @Override
    public void onDownloadFinished(String url)
    {
        // Only the current imageUrl counts, because the URL may have changed while the download
        // was pending. After destroy() the callback is ignored.
        if (imageUrl.equals(url) && !destroyed)
		{
			uiHandler.sendEmptyMessage(1);
		}
    }

    @Override
    public void onDownloadProgress(String url, int percent)
    {
    	if (imageUrl.equals(url))
		{
    		// A zero percent never reaches code 5, so it cannot make the progress view visible.
    		if( showProgress && percent > 0 )
    		{
    			Message msg = new Message();
    			msg.what = 5;
    			msg.arg1 = percent;
    			uiHandler.sendMessage(msg);
    		}
		}
    }

    @Override
    public void onDownloadBytes(String url, int percent, int supportSlice)
    {        
        // Partial data triggers code 0, which shows the image view again and rereads the cache if
        // the view is empty.
        if (imageUrl.equals(url) && !destroyed)
		{
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * With an empty URL, onlyWhenEmpty decides whether the loading view appears. Otherwise an
     * enabled view asks the worker to fetch, and a disabled view does nothing.
     */
    public void loadImage(boolean onlyWhenEmpty)
    {
    	if (TextUtils.isEmpty(imageUrl))
    	{
    		if( onlyWhenEmpty )
                uiHandler.sendEmptyMessage(3);
    		return;
    	}

    	if (enabled)
        {
            workerHandler.sendEmptyMessage(1);
        }
    }
	
	/**
	 * The worker posts this to the UI thread for GIF bytes. It keeps the raw bytes, then loads and
	 * starts them as a GIF.
	 */
	public void setImageBytes(byte[] buffer)
	{
		rawBytes = buffer;
		loadGif(buffer);
		startGif();
	}

    /**
     * Shows loading before queueing the request. This view is passed as the callback, so progress
     * and completion come back through its ReadPictureCallback methods.
     */
    protected void requestDownload()
    {
        uiHandler.sendEmptyMessage(3);
        ReadPictureDownloadManager.getInstance().sendDownloadRequest(imageUrl, this, referer, useDefaultImage, useOriginal, extraParam);
    }
    
    /**
     * Wraps the bitmap in a new BitmapDrawable built with the engine context's resources.
     * reloadIfEmpty later inspects that drawable.
     */
    @Override
    public void showBitmap(Bitmap bitmap)
	{
		loadingView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        needsRedraw = false;

        final Bitmap tmpbitmap=bitmap;
        imageView.setImageDrawable(new BitmapDrawable(BrowserEngine.getInstance().getContext().getResources(),tmpbitmap));
        invalidate();		
	}

    /**
     * With canCheckPress the error view gets the retry listener; otherwise it is built without a
     * listener. Every call adds a new view, so the previous errorView has to be removed first, as
     * checkPress does.
     */
    public void showPlaceholder(boolean canCheckPress)
	{
        if( canCheckPress )
            errorView = ErrorPageFactory.createErrorView(0,getRetryClickListener());
        else
            errorView = ErrorPageFactory.createErrorView(1,null);
        addView(errorView);
	}
	
	/**
	 * Setting destroyed first makes the posted showImageView and any queued callbacks skip
	 * reloading. Code 2 is sent last, so worker messages already queued still run before the
	 * looper quits.
	 */
	public void destroy()
	{
        destroyed = true;
        
        uiHandler.post(new Runnable() {
            public void run() {
                showImageView();
            }
        });
        
        if( !TextUtils.isEmpty(imageUrl) )
            ReadPictureDownloadManager.getInstance().cancelAndNotify(imageUrl, this);

        release();

		workerHandler.sendEmptyMessage(2);
	}

	/**
	 * Hides loading and replaces any existing error view with a retry placeholder. It runs on UI
	 * code 1, which onDownloadFinished sends.
	 */
	public void checkPress()
	{
		if( loadingView.getVisibility() == VISIBLE )
			loadingView.setVisibility(GONE);

		if( errorView != null )
        {
            removeView(errorView);
            errorView = null;
        }
        
        showPlaceholder(true);
	}
	
	@Override
	protected void showImageView()
    {
        if (loadingView != null)
        {
            loadingView.stopLoading();
            loadingView.setVisibility(GONE);
        }
        // After destroy() only the loading view is hidden, and no cache reload is queued.
        if (!destroyed)
        {
            needsRedraw = false;
            reloadIfEmpty();
        }
    }

    /**
     * Stops and frees the GIF and drops the references to the raw bytes and the worker-decoded
     * bitmap. Freeing the pixels themselves is left to the garbage collector.
     */
    public void release()
    {
        if (gifDrawable != null)
        {
            CompatUtils.stopGif(gifDrawable);
            gifDrawable.free();
        }

        if (rawBytes != null)
        {
            rawBytes = null;
        }
        
        if (bitmap2 != null)
        {
        	bitmap2 = null;
        }
        
        hasBitmap= false;
    }
	
	/**
	 * A retry asks the download manager to call back for the current URL and shows loading, even
	 * when the URL is empty.
	 */
	protected View.OnClickListener getRetryClickListener() {

		return new View.OnClickListener() {
			public void onClick(View v) {
				if( !TextUtils.isEmpty(imageUrl) )
					ReadPictureDownloadManager.getInstance().requestCallback(imageUrl, ImageViewerView.this);
				uiHandler.sendEmptyMessage(3);
			}
		};
	}

    @Override
    protected void onDraw(Canvas canvas) {

        // reloadIfEmpty runs only after needsRedraw has been cleared, so a drawable lost after
        // loading is fetched again on the next draw.
        if(!needsRedraw && imageUrl != null) {
        	reloadIfEmpty();
        }
        super.onDraw(canvas);
    }
    

	
	/**
	 * If enabled and the URL is not cached, it asks for a callback and shows loading. If the URL
	 * is cached, it only clears needsRedraw so the next draw reloads it. Disabling clears the
	 * displayed image.
	 */
	public void onImageLoadConfigChanged()
	{
		if (enabled)
		{
			if(!imageCache.contains(imageUrl))
		    {
		    	if(!StringUtils.isEmpty(imageUrl))
		    	{
					ReadPictureDownloadManager.getInstance().requestCallback(imageUrl, this);
		    	}
				showLoading();
		    }
		    else
		    {
		    	needsRedraw = false;
		    }
		}
		else
		{
			imageView.setImageDrawable(null);
		}
	}

    /**
     * The night mask is applied again to the loading and error views, which the base switchSkin
     * may not cover.
     */
    @Override
    public void switchSkin()
    {
        super.switchSkin();
        
        if( loadingView != null )
            ReadUrlHelper.enableNightMask(loadingView, 0.5f);
        
        if( errorView != null )
            ReadUrlHelper.enableNightMask(errorView, 0.5f);
    }
}
