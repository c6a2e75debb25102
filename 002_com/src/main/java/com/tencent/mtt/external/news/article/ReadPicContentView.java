/*
 * Shows one news picture as a full-screen browser page. The constructor copies the fields of a
 * ReadPicInfo, reports the view to ReadManager, and then looks for the image bytes in the cache.
 * With mode 1 it adds size parameters to the URL and reads by URL. With any other mode it reads a
 * local path from the cache directory. If that finds nothing, it retries with the image parameters
 * stripped. Cached bytes are decoded and shown; when no bytes are found at all, the view falls
 * back to loadImage. Most BrowserPage methods here do nothing or return false or null. The retry
 * listener and getShareBundle use the same docId and imageUrl the constructor set up.
 */
package com.tencent.mtt.external.news.article;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ImageViewerView;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserPage.SnapshotMode;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadMeta;
import com.tencent.mtt.external.read.ReadUrlHelper;

import java.util.ArrayList;

public class ReadPicContentView extends ImageViewerView implements BrowserPage
{
	private final String tag = "ReadPicContentViewNew";
	public int index = 0;
	public String qbUrl;
	public String docId;
	public String title;

	public String summary;
	public int order;
	Handler handler;
	/**
	 * Default read mode; the constructor always overwrites it with visitType.
	 */
	private int mode = 1;

	private ReadInstance readInstance;
	public String statChannel;

	public String getUrl()
	{
		return readInstance.getDisplayUrl();
	}

	public void stopLoading()
	{

	}

	public void removeSelectionView()
	{

	}

	public void back(boolean actionBackBack)
	{

	}

	public boolean isSelectMode()
	{
		return false;
	}

	public void loadUrl(String url)
	{
	}

	/**
	 * visitType picks how imageUrl is read from the cache. 1 treats it as a remote URL and adds
	 * size parameters. Any other value treats it as a local path.
	 */
	public ReadPicContentView(ReadPicInfo ss, Handler thandler, OnClickListener listener,
			String newssrc, int visitType, ReadInstance readInstance)
	{
		mode = visitType;

		showProgress = true;

		handler = thandler;
		this.readInstance = readInstance;

		if (ss != null)
		{
			this.index = ss.index;
			// docId is taken from the picture's channel field. reloadIfEmpty and getShareBundle
			// parse it as a long, so for those calls it must hold a decimal number.
			this.docId = ss.channel;
			this.order = ss.position;
			// A null or empty title is replaced by a string resource, so getTitle never returns
			// the raw empty value for a non-null ss.
			if (!TextUtils.isEmpty(ss.title))
				this.title = ss.title;
			else
				this.title = ResourceHelper.getStringById(R.string.a27);

			this.summary = ss.subtitle;

			ReadMeta entry = ss.entry;

			this.statChannel = ss.statChannel;
			if (entry != null)
			{
				// imageUrl is set only when an entry exists; otherwise it keeps whatever value the
				// superclass holds.
				imageUrl = entry.imageUrl;
			}

			this.qbUrl = ss.url;
		}

		ReadManager.reportContentView(this.readInstance, docId, false);

		// The sync setting is read per window here and read again in onImageLoadConfigChanged.
		enabled = ReadManager.isSyncEnabled(readInstance.windowId);
		this.imageView.setId(5);
		this.imageView.setOnClickListener(listener);

		byte[] bytes = null;

		// Mode 1 path: the full-picture size from ReadManager is appended before the cache lookup,
		// so the lookup key matches the size-tagged URL.
		if (mode == 1)
		{
			imageUrl = ReadUrlHelper.appendSizeParams(imageUrl,
					ReadManager.getInstance().createFullPicSize());
			bytes = BrowserFileHelper.readCacheBytesAt(imageUrl, readInstance.windowId);
		}
		else
		{
			// The empty check runs before startsWith, so a null imageUrl skips the local read and
			// goes straight to the fallback lookup.
			if (!TextUtils.isEmpty(imageUrl))
			{
				if (imageUrl.startsWith("file://"))
				{
					imageUrl = imageUrl.substring("file://".length());
				}

				bytes = BrowserFileHelper.readCacheBytesInDir(imageUrl, true,
						readInstance.windowId);
			}
		}

		// Second lookup, keyed by imageUrl after stripImageParams; it is used by both modes
		// whenever the first read found nothing.
		if (bytes == null)
		{
			bytes = BrowserFileHelper.readCacheBytesAt(
					ReadUrlHelper.stripImageParams(imageUrl), readInstance.windowId);
		}

		// If the bytes exist but fail to decode, nothing is shown and loadImage is not called
		// either.
		if (bytes != null)
		{
			Bitmap fgBitmap = BitmapDecoder.decode(bytes);
			if (fgBitmap != null)
			{
				showBitmap(fgBitmap);
			}
		}
		else
		{
			loadImage(false);
		}
	}

	/**
	 * Shorthand for the remote-URL mode (visitType 1).
	 */
	public ReadPicContentView(ReadPicInfo tss, Handler tuiHandler, OnClickListener tlistener,
			String channel, ReadInstance readInstance)
	{
		this(tss, tuiHandler, tlistener, channel, 1, readInstance);
	}

	@Override
	protected OnClickListener getRetryClickListener()
	{
		// When imageUrl is known, retry only reloads the image. Otherwise it shows the loading
		// state and asks the server for this article's content again.
		return new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (imageUrl != null)
					loadImage(true);
				else
				{
					// showLoading is posted to the handler, while reloadIfEmpty runs at once on
					// the caller's thread.
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							showLoading();
						}
					});
					reloadIfEmpty();
				}
			}
		};
	}

	/**
	 * Requests content for this single docId. When the instance is shown, the request uses the
	 * summary author and the inner stat channel, or the outer one if the inner is empty. Otherwise
	 * it uses the instance key and an empty channel.
	 */
	public void reloadIfEmpty()
	{
		ReadManager manager = ReadManager.getInstance();

		ArrayList<Long> params = new ArrayList<Long>();
		params.add(Long.parseLong(this.docId));

		if (readInstance.shown)
		{
			manager.requestNewsContentBatch(manager.getSummaryAuthor(this.docId), params,
					readInstance.instanceId, true,
					TextUtils.isEmpty(readInstance.innerStatChannel) ? readInstance.outerStatChannel
							: readInstance.innerStatChannel, readInstance.autoPlay);
		}
		else
		{
			manager.requestNewsContentBatch(readInstance.key, params, readInstance.instanceId,
					false, "", readInstance.autoPlay);
		}
	}

	public String getTitle()
	{
		return title;
	}

	public void active()
	{
	}

	public void deactive()
	{
	}

	public boolean canGoBack()
	{
		return false;
	}

	public boolean canGoForward()
	{
		return false;
	}

	public void forward()
	{
	}

	public void destroy()
	{
	}

	public String getRestoreUrl()
	{
		return "qb://ext/read";
	}

	public Picture snapshotWholePage(int width, int height, SnapshotMode mode, int color)
	{
		return null;
	}

	public Picture snapshotVisible(int width, int height, SnapshotMode mode, int color)
	{
		return null;
	}

	public void onSkinChanged()
	{
	}

	public void refreshSkin()
	{
	}

	/**
	 * Only params 2, 5 and 9 return true; every other value returns false.
	 */
	@Override
	public boolean can(int param)
	{
		boolean can = false;

		switch (param)
		{
			case 2:
			{
				can = true;
				break;
			}

			case 5:
			{
				can = true;
				break;
			}

			case 9:
			{
				can = true;
				break;
			}
		}

		return can;
	}

	public void reload()
	{
	}

	public void setWebViewClient(PageEventListener listenter)
	{
	}

	public void playAudio()
	{
	}

	public void pauseAudio()
	{
	}

	public boolean isHomePage()
	{
		return false;
	}

	public void onActivityResume()
	{
	}

	public void onActivityPause()
	{
	}

	public boolean needsGetureBackForwardAnimation(int inOrOut, boolean isMenuShow)
	{
		return false;
	}

	public boolean pageUp(boolean refreshMenu)
	{
		return false;
	}

	public boolean pageDown(boolean refreshMenu)
	{
		return false;
	}

	/** The picture shown now, or null while none is; the share dialog takes it as its thumbnail. */
	public Bitmap getSnapshot() {
		Drawable d = imageView.getDrawable();
		return d instanceof BitmapDrawable
				? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * The share info carries the picture URL as its url and the summary page as its page URL. The
	 * formatted title doubles as the description.
	 */
	public ShareInfo getShareBundle() {
		ShareInfo shareBundle = new ShareInfo(1);
		// Later overwritten: the chained setDisplayMode(3) below is the value that stays.
		shareBundle.setDisplayMode(2);

		ReadManager manager = ReadManager.getInstance();
		boolean withQbUrl = !TextUtils.isEmpty(qbUrl);
		String shareTitle = ResourceHelper.getString(R.string.op, new Object[] { getTitle() });
		// docId must parse as a long here; qbUrl only decides the boolean passed along.
		String pageUrl = manager.getSummaryUrl(Long.valueOf(docId), withQbUrl);

		shareBundle.setTitle(shareTitle).setUrl(imageUrl)
				.setSubType(4).setLimit(101)
				.setPageUrl(pageUrl).setDisplayMode(3);
		shareBundle.setDescription(shareTitle);

		if (!TextUtils.isEmpty(summary))
		{
			// The summary goes into the file-path field, and only when it is non-empty.
			shareBundle.setFilePath(summary);
		}
		return shareBundle;
	}

	@Override
	public void onImageLoadConfigChanged()
	{
		// enabled is refreshed before calling super, so the superclass handler sees the new
		// setting; invalidate then redraws with it.
		enabled = ReadManager.isSyncEnabled(readInstance.windowId);
		super.onImageLoadConfigChanged();
		invalidate();
	}

}
