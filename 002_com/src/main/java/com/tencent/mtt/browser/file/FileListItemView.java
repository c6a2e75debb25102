/*
 * Shows one file or folder from an FSFileInfo as a list row, filling the title and a secondary
 * line from numeric field codes that getFieldText turns into text. bind points a reused row at a
 * new item and its thumbnail entry, and cancels the previous load. startThumbnailLoad then asks
 * ThumbnailManager for an image; the result comes back through onThumbnailLoaded or onLoadFailed
 * and is applied on the main thread. A loaded bitmap is kept in the thumbnail entry and shared
 * through the load listener, so buildThumbnail can show it again without another load.
 * loadExtraInfo works out a version state in a background task and messages the handler, which
 * redraws the text.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.TaskExecutor;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.FileIcons;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.Date;

public class FileListItemView extends BaseFileItemView<FSFileInfo>
  implements ThumbnailManager.ThumbnailCallback
{
	protected QBImageView2 hintIcon;
	private static final String lastReadLabel = ResourceHelper.getStringById(R.string.xf);
	protected ThemeTextView primaryText = null;

	protected ThemeTextView secondaryText = null;
	private static final int titleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
	private static final int subtitleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
	private int subtitleTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.eq);
	protected int subtitleColor;
	/**
	 * The object identity of this entry marks the current binding, and onThumbnailLoaded drops
	 * results meant for an earlier entry. The entry also holds the path to load and any bitmap
	 * already loaded.
	 */
	private FileThumbnails.ThumbnailEntry thumbnailInfo = null;
	/**
	 * At 0, thumbnails load at this row's own thumbnail size; any other value loads them at the
	 * shared default size.
	 */
	protected byte sizeMode = 1;
	public boolean compact = false;

	public boolean largeLayout = false;

	public boolean wideLayout = false;

	protected ThumbnailManager.ThumbnailLoadTask pendingRequest = null;

	private FileThumbnails.ThumbnailCallback loadListener = null;

	/**
	 * The field code for the main line, passed to getFieldText; code 1 gives the file name.
	 */
	protected byte titleType = 1;

	/**
	 * Field codes for the secondary line. If this is non-null when buildTitle runs, the two-line
	 * layout is built.
	 */
	protected byte[] titleFields = null;

	/**
	 * Used instead of titleFields for the secondary line while displayMode is 2.
	 */
	protected byte[] subtitleFields = null;
	protected boolean enabled = true;

	public FileListItemView(Context context, int displayMode)
	{
		super(context, displayMode);
	}

	private String getLastReadText()
	{
		// Reads a millisecond timestamp stored as a string under "lastReadTime" in the item's
		// Bundle extras. The result is the label, the first day label for that day's offset, three
		// spaces and the time as HH:mm. With no Bundle or an empty value, it returns an empty
		// string.
		if ((this.item.extras != null) && ((this.item.extras instanceof Bundle)))
		{
			String time = ((Bundle)this.item.extras).getString("lastReadTime");
			if (!TextUtils.isEmpty(time))
			{
				Long l = Long.valueOf(time);
				String[] arrayOfString = ChannelInfo.getDayLabels(ChannelInfo.getDayOffset(l.longValue()));
				String str = ChannelInfo.formatTime(l.longValue(), "HH:mm");
				return lastReadLabel + arrayOfString[0] + "   " + str;
			}
		}
		return "";
	}

	@Override
	protected void initSizes()
	{
		// Runs inside setupItem, so largeLayout and wideLayout must already be set. When both are
		// set, wideLayout's thumbWidth wins because it is assigned later.
		super.initSizes();
		this.subtitleColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_history_url_text_normal);
		if (this.largeLayout)
		{
			this.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.tg);
			this.thumbWidth = ResourceHelper.getDimensionPixelSize(R.dimen.th);
		}
		if (this.wideLayout)
		{
			this.itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.tb);
			this.thumbWidth = ResourceHelper.getDimensionPixelSize(R.dimen.td);
			this.thumbHeight = ResourceHelper.getDimensionPixelSize(R.dimen.tf);
		}
	}

	public void setTitleType(byte titleType)
	{
		this.titleType = titleType;
		updateText();
	}

	/**
	 * The loader's flag is inverted for setThumbnail, so the fade-in runs only when fromCache
	 * is false. pendingRequest is cleared right away, before the posted UI update runs, so a new
	 * load can be started.
	 */
	@Override
	public void onThumbnailLoaded(final Bitmap bitmap, final ImageSizeInfo size, final boolean fromCache)
	{
		final FileThumbnails.ThumbnailEntry entry = this.thumbnailInfo;
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// bind replaces thumbnailInfo. A result that arrives after the row has been bound
				// to another file therefore stops here and does not show the wrong image.
				if (entry != thumbnailInfo)
					return;
				setThumbnail(bitmap, !fromCache, size);
				// Storing the bitmap and size lets buildThumbnail restore it without another load.
				// putBinding shares it under the file path.
				thumbnailInfo.bitmap = bitmap;
				thumbnailInfo.width = size.width;
				thumbnailInfo.height = size.height;
				if ((loadListener != null) && (item != null))
				{
					loadListener.putBinding(item.filePath, thumbnailInfo);
				}
			}
		});
		this.pendingRequest = null;
	}

	@Override
	public void setThumbnail(Bitmap bitmap, boolean animate, ImageSizeInfo sizeInfo)
	{
		if ((bitmap != null) && (bitmap != this.thumbBitmap))
			super.setThumbnail(bitmap, animate, sizeInfo);
	}

	@Override
	public void setItem(FSFileInfo fileInfo)
	{
		super.setItem(fileInfo);
		updateText();
	}

	public void bind(FSFileInfo fsFileInfo, int displayMode, FileThumbnails.ThumbnailEntry thumbnailEntry, boolean compact, boolean largeLayout, boolean wideLayout)
	{
		// setItem runs first because setThumbnailInfo reads the item when no entry is passed.
		// thumbBitmap is cleared so setThumbnail accepts a bitmap even if it is the one this row
		// showed before. The layout flags are only stored here; initSizes reads them during
		// setupItem.
		setItem(fsFileInfo);
		this.displayMode = displayMode;
		setTitle(fsFileInfo.fileName);
		this.compact = compact;
		this.largeLayout = largeLayout;
		this.wideLayout = wideLayout;
		this.thumbBitmap = null;
		setThumbnailInfo(thumbnailEntry);
		cancelThumbnailLoad();
	}

	public void setLoadListener(FileThumbnails.ThumbnailCallback loadListener)
	{
		this.loadListener = loadListener;
	}

	public void setThumbnailInfo(FileThumbnails.ThumbnailEntry thumbnailInfo)
	{
		// A null entry is replaced with a fresh one, and only a file gets a path. A folder keeps a
		// null path, so startThumbnailLoad shows the folder icon instead of loading.
		this.thumbnailInfo = thumbnailInfo;
		if (this.thumbnailInfo == null)
		{
			this.thumbnailInfo = new FileThumbnails.ThumbnailEntry();
			if (!this.item.isDirectory)
			{
				this.thumbnailInfo.path = this.item.filePath;
			}
		}
	}

	public void setCompact(boolean compact)
	{
		this.compact = compact;
	}
	public void setTitleFields(byte...fields)
	{
		this.titleFields = fields;
		updateText();
	}

	protected String getFieldText(byte field)
	{
		String str = null;
		// Each code maps to one piece of text about the item. Unknown codes give null, and
		// formatFields skips null results.
		switch (field)
		{
			case 1:
				str = this.item.fileName;
         break;
			case 2:
				str = ChannelInfo.formatDate(new Date(this.item.modifiedTime), "yyyy-MM-dd");
				break;
			case 3:
				str = StringUtils.getFileSizeString(this.item.size);
				break;
			case 4:
				// The number of entries in fileTree, or 0 when it is null, followed by a resource
				// string.
				str = (this.item.fileTree == null ? 0 : this.item.fileTree.size()) + ResourceHelper.getStringById(R.string.y3);
				break;
			case 5:
				str = this.item.summary;
				break;
			case 6:
				str = this.item.versionState;
				break;
			case 7:
				str = "V" + this.item.versionName;
				break;
			case 8:
				 // Gives text only when versionState is "1", which loadExtraInfo may set;
				 // otherwise the result is null.
				 if (String.valueOf(1).equals(this.item.versionState))
					 str = ResourceHelper.getStringById(R.string.np);
				break;
			case 9:
				str = ResourceHelper.getStringById(R.string.x3);
				break;
			case 10:
				str = ResourceHelper.getStringById(R.string.y4) + (this.item.fileTree == null ? 0 : this.item.fileTree.size()) + ResourceHelper.getStringById(R.string.y5);
				break;
			case 11:
				// Shows the hint icon beside the secondary line instead of returning text.
				// hintIcon is created only in the two-line layout that buildTitle builds.
				this.hintIcon.setVisibility(View.VISIBLE);
				requestLayout();
				postInvalidate();
				break;
			case 12:
				str = getLastReadText();
				break;
			default:
				break;
		}
		return str;
	}
	public void updateText()
	{
		// The main line goes to titleText when the single-line title was built, otherwise to
		// primaryText. The secondary line uses subtitleFields when displayMode is 2 and they are
		// set, and titleFields otherwise. When the chosen fields are null, the secondary line
		// keeps its old text.
		if (this.titleText != null)
			this.titleText.setText(getFieldText(this.titleType));
		else if (this.primaryText != null)
			this.primaryText.setText(getFieldText(this.titleType));
		if (this.secondaryText != null)
		{
			if ((this.displayMode == 2) && (this.subtitleFields != null))
				this.secondaryText.setText(formatFields(this.subtitleFields));
			else if (this.titleFields != null)
				this.secondaryText.setText(formatFields(this.titleFields));
		}
	}
	public void setEnabledState(boolean enabled)
	{
		this.enabled = enabled;
		// A disabled row is drawn at half alpha; the arrow is left at its own alpha.
		float f = 1.0F;
		if (!this.enabled)
			f = 0.5F;
		if (this.thumbView != null)
			ViewAlphaHelper.setAlpha(this.thumbView, f);
		if (this.titleText != null)
			ViewAlphaHelper.setAlpha(this.titleText, f);
		if (this.primaryText != null)
			ViewAlphaHelper.setAlpha(this.primaryText, f);
		if (this.secondaryText != null)
			ViewAlphaHelper.setAlpha(this.secondaryText, f);
	}
	public void setSubtitleFields(byte...fields)
	{
		this.subtitleFields = fields;
		updateText();
	}

	protected String formatFields(byte[] fields)
	{
		String str = null;
		// A null or empty array gives null. Each non-null text is followed by three spaces, and
		// trim removes the last ones. For example, codes {3, 8} with versionState not "1" give
		// only the size text, because code 8 returns null.
		if ((fields != null) && (fields.length > 0))
		{
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < fields.length; i++)
			{
				String text = getFieldText(fields[i]);
				if (text != null)
					builder.append(text).append("   ");
			}
			str = builder.toString().trim();
		}
		return str;
	}
	@Override
	public void buildThumbnail() {
		super.buildThumbnail();
		// Only wide rows paint the thumbnail background. A bitmap left in the entry by an earlier
		// load is shown without a fade, unless it has been recycled; otherwise an empty box gets
		// the background color.
		this.hasBackground = this.wideLayout;
		if ((this.thumbnailInfo != null) && (this.thumbnailInfo.bitmap != null) && (!this.thumbnailInfo.bitmap.isRecycled()))
		{
			super.setThumbnail(this.thumbnailInfo.bitmap, false, new ImageSizeInfo(this.thumbnailInfo.width, this.thumbnailInfo.height));
		} else if (this.hasBackground) {
			this.thumbContainer.setBackgroundColor(this.backgroundColor);
		}
	}
	public void setSizeMode(byte sizeMode)
	{
		this.sizeMode = sizeMode;
	}

	@Override
	public void buildTitle()
	{
		// titleFields must be set before setupItem for this branch. It builds a vertical column
		// with primaryText above a row holding hintIcon, hidden until code 11 is shown, and
		// secondaryText. The column takes slot 2, where the plain title would go. titleText stays
		// null, so updateText writes the main line to primaryText.
		if (this.titleFields == null)
		{
			super.buildTitle();
		}
		else
		{
			this.primaryText = new ThemeTextView(getContext());
			this.primaryText.setTextSize(titleTextSize);
			this.primaryText.setTextColorName(this.titleStyle);
			this.primaryText.setMaxLines(2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
			layoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.tj);
			this.primaryText.setLayoutParams(layoutParams);
			this.primaryText.setClickable(false);
			QBListItemContent itemContent = new QBListItemContent(getContext());
			itemContent.setPadding(0, 0, 0, 0);
			layoutParams = new LinearLayout.LayoutParams(-2, -2);
			layoutParams.topMargin = this.subtitleTopMargin;
			itemContent.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
			this.hintIcon = new QBImageView2(getContext());
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.a6k),
					ResourceHelper.getDimensionPixelSize(R.dimen.a6k));
			linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6i);
			this.hintIcon.setLayoutParams(linearLayoutParams);
			this.hintIcon.setBackgroundNormalPressIntIds(com.tencent.mtt.R.drawable.video_episode_hint_icon, 0, ViewBackgroundHelper.NONE);
			hintIcon.setVisibility(View.GONE);
			hintIcon.setUseMaskForNightMode(true);
			itemContent.addChild(hintIcon,1);
			this.secondaryText = new ThemeTextView(getContext());
			this.secondaryText.setTextSize(subtitleTextSize);
			this.secondaryText.setTextColor(this.subtitleColor);
			layoutParams = new LinearLayout.LayoutParams(-1, -2);
			this.secondaryText.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
			itemContent.addChild(this.secondaryText,2);
			SkinLinearLayout linearLayout = new SkinLinearLayout(getContext());
			linearLayout.setOrientation(1);
			layoutParams = new LinearLayout.LayoutParams(-1, -2);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
			linearLayout.setClickable(false);
			linearLayout.addView(this.primaryText);
			linearLayout.addView(itemContent);
			addChild(linearLayout,2);
		}
	}
	public void expandLayout()
	{
		// Switches the secondary line to subtitleFields. In a compact row, the title's right
		// margin changes and the arrow is hidden. collapseLayout puts back the margin that
		// buildTitle used and shows the arrow again.
		this.displayMode = 2;
		updateText();
		if (this.compact)
		{
			LinearLayout.LayoutParams layoutParams;
			if (this.primaryText != null)
			{
				layoutParams = (LinearLayout.LayoutParams)this.primaryText.getLayoutParams();
				if (layoutParams != null)
					layoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.se);
			}
			if (this.arrowView != null)
				this.arrowView.setVisibility(View.GONE);
		}
		setEnabledState(this.enabled);
	}
	public void collapseLayout()
	{
		this.displayMode = 1;
		updateText();
		if (this.compact)
		{
			LinearLayout.LayoutParams layoutParams;
			if (this.primaryText != null)
			{
				layoutParams = (LinearLayout.LayoutParams)this.primaryText.getLayoutParams();
				if (layoutParams != null)
					layoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.tj);
			}
			if (this.arrowView != null)
				this.arrowView.setVisibility(View.VISIBLE);
		}
		setEnabledState(this.enabled);
	}
	public void loadDefaultIcon()
	{
		// With no item the generic icon is used, for a folder the folder icon, and for a file the
		// icon that matches the type of its name. The icon is sized with a fresh thumbnail size
		// and shown without a fade.
		Bitmap icon = ResourceHelper.getBitmapById(this.item == null ? FileIcons.IconType.FILE_ICON_OTHER.resId : ((this.item.isDirectory) ? com.tencent.mtt.R.drawable.filesystem_icon_folder : BrowserFileHelper.getFileTypeIndex(this.item.fileName)));
		if (icon != null)
			setThumbnail(icon, false, BrowserFileHelper.createThumbnailSizeInfo());
	}

	public FSFileInfo getFileInfo()
	{
		return this.item;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean bool = true;
		switch (msg.what)
		{
		// Sent by loadExtraInfo after versionState is set. Because handler uses the main looper,
		// the text is redrawn on the UI thread.
		case 0:
			updateText();
			requestLayout();
			invalidate();
			break;
		default:
			bool = false;
		}
		return bool;
	}
	public void startThumbnailLoad()
	{
		// A load still in progress or a missing item blocks a new request. thumbnailInfo must be
		// set first, through bind or setThumbnailInfo. A null path shows the default icon at once,
		// with no request.
		if ((this.pendingRequest == null) && (this.item != null))
		{
			if (this.thumbnailInfo.path == null)
			{
				loadDefaultIcon();
			}
			else
			{
				// sizeMode 0 asks for this row's own thumbnail size from initSizes; any other mode
				// asks for the size shared by every row.
				int width = this.sizeMode == 0 ? this.thumbWidth : getDefaultThumbSize().width;
				int height = this.sizeMode == 0 ? this.thumbHeight : getDefaultThumbSize().height;
				this.pendingRequest = ThumbnailManager.getInstance().loadThumbnail(this.thumbnailInfo.path, width, height, this);
			}
		}
	}
	public void cancelThumbnailLoad()
	{
		if (this.pendingRequest != null)
		{
			ThumbnailManager.getInstance().removeTask(this.pendingRequest);
			// Clearing the field lets startThumbnailLoad issue a new request for the next item.
			this.pendingRequest = null;
		}
	}
	@Override
	public void onLoadFailed()
	{
		// Posted to the main-thread handler, the same way a successful load is applied.
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadDefaultIcon();
			}
		});
	}

	public void loadExtraInfo()
	{
		// Runs only for image files whose versionState is still null; once the task has set it,
		// later calls skip the item. The task is submitted through ThumbnailManager. It stores the
		// compareArchiveVersion result as text for field codes 6 and 8, then sends message 0 so
		// the text is redrawn.
		if ((this.item != null) && (this.item.versionState == null) && (BrowserFileHelper.isImageFile(this.item.fileName)))
			ThumbnailManager.getInstance().submitTask(new TaskExecutor.Task()
			{
				@Override
				public void execute()
				{
					if (FileListItemView.this.item != null)
					{
						FileListItemView.this.item.versionState = (PackageUtils.compareArchiveVersion(BrowserEngine.getInstance().getContext(), FileListItemView.this.item.filePath) + "");
						FileListItemView.this.handler.obtainMessage(0).sendToTarget();
					}
				}

				@Override
				public void cancel()
				{
				}
			});
	}
}
