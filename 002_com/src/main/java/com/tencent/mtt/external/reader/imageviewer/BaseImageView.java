/*
 * Base page for the image viewer: a relative layout that stacks a full-size ImageDisplayView under
 * a LoadingView, plus an error view that subclasses add in showError. Subclasses such as
 * LocalImageView and UrlImageView override load() and showError(). showBitmap always posts its
 * work to a main-looper handler, so worker threads may call it. GIF frames arrive through
 * onFrameRendered, travel as message 0 and are shown the same way. In night mode the drawable's
 * alpha is 127 instead of 255.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.image.ImageDisplayView;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.smtt.image.gif.GifDrawable;

public class BaseImageView extends QBRelativeLayout implements GifDrawable.FrameCallback {

	/**
	 * Alpha used in night mode, about half of the fully opaque 255.
	 */
	static int imageAlpha = 127;
	protected ImageDisplayView imageView;

	private final int placeholder = 0;

	protected SkinLinearLayout errorView;
	protected LoadingView loadingView;
	protected GifDrawable gifDrawable = null;
	/**
	 * True between showLoading and showImageView.
	 */
	protected boolean loading = false;

	/**
	 * Image waiting to be shown by showPendingBitmap; subclasses set it, often from worker
	 * threads.
	 */
	protected Bitmap bitmap = null;
	protected byte[] rawBytes = null;
	/**
	 * Bound to the main looper so view updates posted from any thread run on the UI thread.
	 */
	protected Handler handler = null;

	public BaseImageView() {
		super(BrowserEngine.getInstance().getContext());

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message 0, a rendered GIF frame, is handled; other codes and non-bitmap
				// payloads are dropped.
				switch(msg.what) {
				case 0:
					if (msg.obj instanceof Bitmap) {
						Bitmap bitmap = (Bitmap) msg.obj;
						BaseImageView.this.showBitmap(bitmap);
					}
				}
			}
		};

		imageView = new ImageDisplayView(BrowserEngine.getInstance().getContext());
		// Dims the image view itself once, at construction; switchSkin later adjusts the drawable
		// instead.
		if(BrowserEngine.getInstance().getLoader().isNightMode()){
			imageView.setDisplayAlpha(imageAlpha);
		}
		RelativeLayout.LayoutParams ripl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(ripl);
		addView(imageView);

	    loadingView = new LoadingView(BrowserEngine.getInstance().getContext(), LoadingView.LoadingViewMode.ImageTopTextBottom, true);
	    loadingView.setText(ResourceHelper.getStringById(R.string.aj9));
	    loadingView.setTextColor("white");
	    loadingView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.white));
	    loadingView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.e2) * 4);
	    loadingView.setImage(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal));
	    loadingView.setImageMargin(ResourceHelper.getDimensionPixelSize(R.dimen.u5));
	    loadingView.setProgress(0);
	    // The spinner is built already started but hidden; showLoading makes it visible.
	    loadingView.start();
	    loadingView.setVisibility(View.INVISIBLE);

	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.FILL_PARENT,
	            RelativeLayout.LayoutParams.FILL_PARENT);
        loadingView.setLayoutParams(lp);
        addView(loadingView);
	}

	/**
	 * Posts even when called on the main thread, so the swap runs after the current work. It hides
	 * the spinner, removes any error view and wraps the bitmap in a new BitmapDrawable whose alpha
	 * follows the reader's night mode.
	 */
	public void showBitmap(final Bitmap newBitmap) {
	    handler.post(new Runnable() {
	        @Override
	        public void run() {
	            imageView.setVisibility(View.VISIBLE);
	            showImageView();
	            removeErrorView();
	            Drawable drawable = new BitmapDrawable(BrowserEngine.getInstance().getContext().getResources(), newBitmap);
	            if(ReadManager.getInstance().isNightModeOn() && drawable != null){
	                drawable.setAlpha(imageAlpha);
	            }
	            imageView.setImageDrawable(drawable);
	            imageView.invalidate();
	        }
	    });
	}

	/**
	 * Sends clicks to the inner image view, which covers the page, rather than to this layout.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		imageView.setOnClickListener(l);
	}

	/**
	 * Registers this view as the frame callback but does not start playback; callers start it
	 * through CompatUtils.startGif or startGif.
	 */
	protected void loadGif(String path) {
		gifDrawable = new GifDrawable(path);
		gifDrawable.registCallback(this);
	}
	protected void loadGif(byte[] bytes) {
		gifDrawable = new GifDrawable(bytes);
		gifDrawable.registCallback(this);
	}

	@Override
	public void onFrameRendered(Bitmap bitmap) {
		Message m = new Message();
		m.what = 0;
		m.obj = bitmap;
		handler.sendMessage(m);
	}
	/**
	 * Uses GONE rather than INVISIBLE so the spinner stops taking layout space; its animation is
	 * stopped too.
	 */
	protected void showImageView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView.stop();
		}
		imageView.setVisibility(View.VISIBLE);
		loading = false;
	}

	/**
	 * Empty here; each subclass supplies its own loading route.
	 */
	public void load() {

	}

	/**
	 * Any error view is removed first so it never sits over the spinner.
	 */
	protected void showLoading() {
		removeErrorView();
		loadingView.setVisibility(View.VISIBLE);
		loadingView.start();
		loading = true;
	}
	/**
	 * Does nothing in the base class; subclasses build their own error view.
	 */
	protected void showError() {
	}
	protected void removeErrorView() {
		if (errorView != null) {
			removeView(errorView);
			errorView = null;
		}
	}
	/**
	 * Does nothing until a GIF has been loaded; it re-registers this view as the frame callback
	 * before starting playback.
	 */
	public void startGif() {
		if (gifDrawable != null) {
			gifDrawable.registCallback(this);
			CompatUtils.startGif(gifDrawable);
		}
	}

	/**
	 * A null bitmap, for example after a failed decode, turns into the error view.
	 */
	void showPendingBitmap() {
		if (bitmap != null) {
			showBitmap(bitmap);
		} else {
			showError();
		}
	}

	/**
	 * Reads what is on screen, so during a GIF it returns the last frame shown; a non-bitmap
	 * drawable, or no drawable, gives null.
	 */
	public Bitmap getDisplayedBitmap() {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}

	/**
	 * Resets alpha on the current drawable only: 127 at night, fully opaque 255 otherwise.
	 */
	@Override
	public void switchSkin() {
	    super.switchSkin();
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			Drawable d = imageView.getDrawable();
			if (d != null)
				d.setAlpha(imageAlpha);
		}
		else {
			Drawable d = imageView.getDrawable();
			if (d != null)
				d.setAlpha(255);
		}
	}

}
