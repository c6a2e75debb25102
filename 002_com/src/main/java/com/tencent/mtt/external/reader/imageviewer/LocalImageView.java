/*
 * Shows an image from a local file path and picks a loading route by its content. GIFs play
 * through GifDrawable, WebP files are read whole and decoded, and PNG and JPEG on SDK 11 or later
 * go to ImageViewLoader, which ends in onLoadFinished. Anything else is decoded on a worker
 * thread. setPath must come before load(), and failures show error view 1.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.ui.image.ImageViewLoader;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.external.news.article.ErrorPageFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class LocalImageView extends BaseImageView implements ImageViewLoader.LoadCallback  {

	
	private String path = "";
	
	public LocalImageView() {
		super();
	}
	/**
	 * Shows the given bitmap through the same pending path a decode uses, so null yields the error
	 * view.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		showLoading();
		showPendingBitmap();
	}
	public void setPath(String p) {
		path = p;
	}
	@Override
	public void onLoadStarted() {
	}

	/**
	 * ImageViewLoader has already set the image; only the spinner needs hiding.
	 */
	@Override
	public void onLoadFinished() {
		showImageView();
	}
	
	public String getPath() {
		return path;
	}
	
	public void loadWithImageLoader() {
		ImageViewLoader.loadImage(imageView, path, null, this);
	}
	
	@Override
	public void load() {
		showLoading();
		if(CompatUtils.isGifFile(path)){
			loadGif(path);
			CompatUtils.startGif(gifDrawable);
		}  else if (BitmapUtils.isWebP(path)) {
			FileInputStream fis = null;
			int available = 0;
			byte[] rawBytes = null;
			try {
				fis = new FileInputStream(path);
				// The stream's available() count is used as the file size for a single buffer.
				available = fis.available();
				rawBytes = new byte[available];
				fis.read(rawBytes);
			} catch (Exception e) {
				showError();
				return;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			// An OutOfMemoryError leaves bitmap as it was, so showPendingBitmap shows the error
			// view unless an earlier bitmap is still held.
			try {
				bitmap = BitmapDecoder.decodeBytes(rawBytes, available, Bitmap.Config.ARGB_8888, 1.0f);
			} catch (OutOfMemoryError e) {
			}
			handler.post(new Runnable() {
                
                @Override
                public void run() {
                    showPendingBitmap();
                }
            });
		} else {
			String ext = FileUtils.getFileExt(path);
			// The check ignores case, so photo.JPG on SDK 11 takes the loader path; GIF and WebP
			// were already handled above.
			if((ext.equalsIgnoreCase("png")||ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("jpeg")) && DeviceUtils.getSdkVersion()>=11){
				loadWithImageLoader();
			} else {
				Thread td = new Thread("ImageViewerView-localImage") {
					@Override
					public void run() {
						try {
							bitmap = BitmapFactory.decodeFile(path, BitmapUtils.newOptions());
							// Turns the decoded bitmap to match the file's EXIF orientation.
							bitmap = BitmapDecoder.rotateByExif(path, bitmap);
							handler.post(new Runnable() {

								@Override
								public void run() {
									showPendingBitmap();
								}
							});
						} catch (OutOfMemoryError e) {
							// Running out of memory during decode is reported as the error view on
							// the main thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									showError();
								}
							});
						}
					}
				};
				td.start();
			}
		}
	}
	/**
	 * Hides the spinner and replaces any previous error view, so repeated failures do not stack
	 * views.
	 */
	@Override
	public void showError() {
		showImageView();
		removeErrorView();
		errorView = ErrorPageFactory.createErrorView(1, null);
		addView(errorView);
	}

}
