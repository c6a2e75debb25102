/*
 * Image view for article list cells that loads its pictures from the read cache of the article's
 * browser window instead of fetching them directly. The sync setting of that window switches
 * loading on or off, both at construction and whenever applyShader runs. decodeBitmap turns cached
 * bytes into a bitmap through the shared image cache.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.mtt.R;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.external.read.ReadUrlListener;

public class ArticleImageView extends WebImageView
{
	private ReadInstance article = null;
	private ReadUrlListener pendingCallback;

	public ArticleImageView(Context context, ReadInstance article)
	{
		super(context);

		loadType = 2;

		this.article = article;
        // The article must be non-null here, because its windowId selects the sync setting that
        // gates loading.
        loadEnabled = ReadManager.isSyncEnabled(this.article.windowId);

		setDefaultResId(R.drawable.read_pic_noimage_cell_bkg);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onBitmapLoaded(String url, Bitmap bitmap)
	{
		super.onBitmapLoaded(url, bitmap);
		if (pendingCallback != null)
		{
			pendingCallback.onUrlChanged(url);
			pendingCallback = null;
		}
	}

	@Override
	protected Bitmap decodeBitmap(String pic_url, String local_path)
	{
		Bitmap bmp = null;
		byte[] bytes = BrowserFileHelper.readCacheBytesAt(pic_url, article.windowId);

		// fall back to the cached copy stored under the url without image parameters
		if (bytes == null)
		{
			bytes = BrowserFileHelper.readCacheBytesAt(ReadUrlHelper.stripImageParams(pic_url), article.windowId);
		}

		if (bytes != null)
		{
			// Bytes found under the stripped url are still stored under the original pic_url, so
			// the next lookup for this url hits directly. When neither read finds bytes, the
			// method returns null.
			imageCache.put(pic_url, bytes);
			bmp = imageCache.get(pic_url).getBitmap();
		}

		return bmp;
	}

	@Override
	public void incrementRetry(String url)
	{
		super.incrementRetry(url);
		if (pendingCallback != null)
		{
			pendingCallback.onUrlChanged(url);
			pendingCallback = null;
		}
	}

	public void applyShader()
	{
        // Re-reads the window's sync setting, so a later layout change picks up the current value
        // rather than the one seen at construction.
        setLoadEnabled(ReadManager.isSyncEnabled(article.windowId));
	}

}
