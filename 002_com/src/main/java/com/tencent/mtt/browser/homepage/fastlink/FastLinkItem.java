/*
 * A grid cell showing one fast-link account's icon and a single-line, end-ellipsized title.
 * bindItem shows the account's own icon when it has one. Otherwise it shows a shared default icon
 * and asks AccountIconCache to load the icon, which comes back through onIconLoaded and is applied
 * via post. The static sizes are read once when the class loads, and the adapter and container use
 * them to lay out cells.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

public class FastLinkItem extends QBImageTextView implements AccountIconListener
{
	public static int iconSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a6g);
	public static int titleSize = DimenRemapper.getRemappedDimen(R.dimen.a7s);
	/**
	 * Title height plus one iconSize margin above and one below: iconSize 20 and titleSize 60 give
	 * 100.
	 */
	public static int itemHeight = titleSize + iconSize * 2;
	public static int itemSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7j);
	/**
	 * Shared by all cells; getDefaultIcon rebuilds it once it has been recycled.
	 */
	private static Bitmap defaultIcon = null;
	private AccountInfo2 item = null;
	
	public FastLinkItem(Context context)
	{
		super(context, 3);
		setTextIds("theme_tos_home_fastlink_text_normal", "theme_tos_home_fastlink_text_presedd");
		
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.a6l));
		setImageSize(itemSize, itemSize);
		setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.a6f));
		
		imageView.setImageMaskColorId("theme_home_nav_image_pressed_mask");
		setUseMaskForNightMode(true);
	}
	
	/**
	 * Returns the cached copy while it is not recycled. Otherwise it loads the resource, keeps a
	 * mutable ARGB_8888 copy and recycles the source. If the resource is missing or recycled, or
	 * the copy runs out of memory, the previous value is returned, which may be null or recycled.
	 */
	public static Bitmap getDefaultIcon()
	{
		if (defaultIcon != null && defaultIcon.isRecycled() == false)
			return defaultIcon;
		
		Bitmap bmp = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_fastlink_default_icon);
		if (bmp == null || bmp.isRecycled() == true)
			return defaultIcon;
		
		try
		{
			defaultIcon = bmp.copy(Bitmap.Config.ARGB_8888, true);
			bmp.recycle();
		} catch (OutOfMemoryError err) {
		}

		return defaultIcon;
	}

	public void bindItem(AccountInfo2 item)
	{
		if (item != null)
		{
			this.item = item;

			// The default icon stays visible until the cache reports the loaded icon through
			// onIconLoaded.
			if (this.item.icon == null)
			{
				AccountIconCache.getInstance().loadIcon(this.item, this);
				setBitmap(FastLinkItem.getDefaultIcon());
			}
			else
			{
				setBitmap(this.item.icon);
			}

			this.setText(item.title);
		}
	}

	@Override
	public void onIconLoaded(final AccountInfo2 info, Bitmap bmp, int tag)
	{
		// Applies info.icon on the view's thread; when it is null the current bitmap stays, though
		// item is still replaced below.
		if (info.icon != null)
		{
			this.post(new Runnable()
			{
				public void run()
				{
					setBitmap(info.icon);
				}
			});
		}
		
		this.item = info;
	}

	@Override
	public void onItemChanged(AccountInfo2 info)
	{
	}

	@Override
	public void onItemDeleted(AccountInfo2 info)
	{

	}
}
