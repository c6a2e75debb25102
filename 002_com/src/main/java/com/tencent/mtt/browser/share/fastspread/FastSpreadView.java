/*
 * Builds the fast-spread panel content for one of three scenes and routes its button clicks to
 * FastSpreadManager. layoutForScene passes the title and button texts to setup and gives the
 * buttons ids. It then adds an icon row and text rows to the content container and sets the row
 * height from imageSize. It must run before the view is sized, because onSizeChanged resizes the
 * container it creates. onClick dispatches on those button ids to close the panel, add a device,
 * resume sending or confirm, and it closes the panel through the inherited listener.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileThumbnails;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;

public class FastSpreadView extends FastSpreadView3 implements View.OnClickListener
{
	/**
	 * Pixel size that initContentHeight copies into contentHeight.
	 */
	private final int iconSize = ResourceHelper.getDimensionPixelOffset(R.dimen.ae0);
	QBImageView2 imageView;
	ThemeTextView titleView2;
	IQRCodeExtension qrExtension = null;
	private int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.adz);
	private int sideMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6r);
	/**
	 * Height of the icon row, chosen per scene and by the thumbnail logic. It is applied to
	 * container at the end of layoutForScene and again on every resize.
	 */
	private int imageSize;
	Context context;
	private int contentHeight;
	private ShareInfo spreadInfo;
	private SkinLinearLayout rootLayout;
	/**
	 * Run by the id-7 button after the panel is dismissed; while it is null, that click only
	 * dismisses.
	 */
	private FastSpreadCallback confirmCallback = null;
	
	
	SkinLinearLayout container;

	/**
	 * Keeps the share data for layoutForScene and onClick; a null title is replaced by the default
	 * string resource.
	 */
	public FastSpreadView(Context context, ShareInfo shareInfo, String title)
	{
		super(context);
		this.context = context;
		this.spreadInfo = shareInfo;
		
		if (title == null)
			title = ResourceHelper.getStringById(R.string.aew);
		
		title2 = title;
	}

	/**
	 * Title passed to setup in every scene.
	 */
	private String title2;
	
	// 内容高度取图标尺寸
	private void initContentHeight()
	{
		contentHeight = this.iconSize;

	}

	// 禁止快传
	private void disableRightButton()
	{
		rightButton.setEnabled(false);

	}

	/**
	 * 按场景布局：
	 * 
	 * 1 确认连接
	 * 2 显示待传文件信息(名称、大小、错误信息等)
	 * 其他 扫码传送
	 */
	public void layoutForScene(int scene)
	{
		initContentHeight();
		rootLayout = this.getContentContainer();
		container = new SkinLinearLayout(context);
		container.setGravity(Gravity.CENTER);
		// Outside the day skin the icon row is drawn at half opacity.
		if (!BrowserEngine.getInstance().getSettings().isDaySkin())
		{
			ViewAlphaHelper.setAlpha(container, 0.5f);
		}
		else
		{
			ViewAlphaHelper.setAlpha(container, 1.0f);
		}

		imageView = new QBImageView2(this.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		// The icon row is added first, so it sits above every text row added afterwards.
		rootLayout.addView(container);
		Bitmap bmp = null;

		switch (scene)
		{
		 
			case 1:// confirm

				setup(this.title2, false, null, ResourceHelper.getStringById(R.string.afh), null,
						ResourceHelper.getStringById(R.string.be));

				// These ids route clicks in onClick: 6 resumes sending and 1 closes the panel.
				rightButton.setId(6);
				leftButton.setId(1);

				this.onStateChanged(false, false);
				bmp = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.fast_spread_confirm);

				imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7m);
				ThemeTextView connectionSuccess = createTextView(ResourceHelper
						.getStringById(R.string.afq),
						ResourceHelper.getDimensionPixelOffset(R.dimen.ae0),
						ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 
						-1, ResourceHelper.getDimensionPixelOffset(R.dimen.a6r));
				rootLayout.addView(connectionSuccess);
				break;

			case 2:// file info
			{
				setup(title2, false, null, ResourceHelper.getStringById(R.string.afi), null,
						ResourceHelper.getStringById(R.string.be));

				// Id 7 dismisses the panel and then runs confirmCallback.
				rightButton.setId(7);
				leftButton.setId(1);
				this.onStateChanged(false, true);

				// A thumbnail from the share info is shown at size a7z. Without one, the code
				// below tries to get an image from the file itself.
				bmp = spreadInfo.getThumbnail();

				if (bmp != null)
					imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7z);

				String title = spreadInfo.getTitle();
				String detail = null;
				String errorDetail = null;
				if (spreadInfo.getSrcPath() != null)
				{
					File srcFile = new File(spreadInfo.getSrcPath());

					// The size limit applies only while the spread manager reports state 0. For
					// example, a 15 MiB file is 15,728,640 bytes, which is more than 10 * 1024 *
					// 1024 = 10,485,760, so the error text is added and the confirm button is
					// disabled.
					if (FastSpreadManager.getInstance().spreadManager().getState() == 0
							&& BrowserFileHelper.getFileSize(srcFile, (byte) 0) > 10 * 1024 * 1024)
					{
						errorDetail = ResourceHelper.getStringById(R.string.afs);
						this.disableRightButton();

					}

					// Without a thumbnail, a file whose type index maps to a bitmap gets a loaded
					// thumbnail: image files use size a7m and others a7z. If loading fails, the
					// type icon is used at size a7m. When no type bitmap exists, bmp stays null
					// and the placeholder further down is used.
					if (bmp == null
							&& ResourceHelper.getBitmapById(BrowserFileHelper
									.getFileTypeIndex(spreadInfo.getSrcPath())) != null)
					{
					 
						bmp = FileThumbnails.loadThumbnail(spreadInfo.getSrcPath(), (ImageSizeInfo) null);

						if (bmp == null)
						{
							bmp = ResourceHelper.getBitmapById(BrowserFileHelper
									.getFileTypeIndex(spreadInfo.getSrcPath()));
							
							imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7m);
						} else
						{
							if (BrowserFileHelper.isImageFile(spreadInfo.getSrcPath()))
								imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7m);
							else
								imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7z);
						}
					}
					
					// For a local file, the file name and its formatted size replace the share
					// title.
					title = srcFile.getName();
					detail = StringUtils.getFileSizeString(BrowserFileHelper.getFileSize(
							srcFile, (byte) 0));

				}
				
				// The title is limited to two lines and is clickable, but its id is left unset, so
				// a tap reaches the default case in onClick.
				titleView2 = createTextView(title, ResourceHelper
						.getDimensionPixelOffset(R.dimen.ae0), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 2,
						ResourceHelper.getDimensionPixelOffset(R.dimen.a6r));
				titleView2.setClickable(true);
				titleView2.setOnClickListener(this);
				
				rootLayout.addView(titleView2);

				if (detail != null)
				{
					ThemeTextView detailView = createTextView(detail, ResourceHelper
							.getDimensionPixelOffset(R.dimen.ae0), 
							ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3), 1,
							ResourceHelper.getDimensionPixelOffset(R.dimen.a6r));
					// createTextView already set the top margin to a6r; this replaces it with a6g
					// for the size line.
					ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) detailView
							.getLayoutParams();
					layoutParam.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6g);
					rootLayout.addView(detailView);

				}

				if (errorDetail != null)
				{
					ThemeTextView errorView = createTextView(errorDetail, ResourceHelper
							.getDimensionPixelOffset(R.dimen.ae0), ResourceHelper
							.getColor(com.tencent.mtt.R.color.theme_common_color_c1), -1,
							ResourceHelper.getDimensionPixelOffset(R.dimen.a6g));
					rootLayout.addView(errorView);
				}

			}
				break;

			// Any other scene value asks the user to scan a code, and the right button gets id 3,
			// which adds a device.
			default:// need qr
				
				setup(title2, false, null, ResourceHelper.getStringById(R.string.afg), null,
						ResourceHelper.getStringById(R.string.be));

				rightButton.setId(3);
				leftButton.setId(1);

				onStateChanged(false, false);
				bmp = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.fast_spread_scan);

				imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7m);

				ThemeTextView tipView1 = createTextView(ResourceHelper
						.getStringById(R.string.afn), ResourceHelper
						.getDimensionPixelOffset(R.dimen.adz), ResourceHelper
						.getColor(com.tencent.mtt.R.color.theme_common_color_a1), -1, ResourceHelper
						.getDimensionPixelOffset(R.dimen.a6r));
				ThemeTextView tipView2 = createTextView(ResourceHelper
						.getStringById(R.string.afo), ResourceHelper
						.getDimensionPixelOffset(R.dimen.adz), ResourceHelper
						.getColor(com.tencent.mtt.R.color.theme_common_color_a1), -1, ResourceHelper
						.getDimensionPixelOffset(R.dimen.a6d));
				tipView1.setGravity(Gravity.CENTER);
				rootLayout.addView(tipView1);
				rootLayout.addView(tipView2);
				break;
		}

		// In night mode the bitmap is drawn at alpha 127 of 255, about half opacity; otherwise it
		// is fully opaque.
		if (bmp != null)
		{

			BitmapDrawable bd = new BitmapDrawable(bmp);
			if (BrowserEngine.getInstance().getLoader().isNightMode())
			{
				bd.setAlpha(127);
			} else
				bd.setAlpha(255);

			imageView.setImageDrawable(bd);
			container.addView(imageView);
		} else
		{
			// With no bitmap, a plain square of size a7z is shown instead, coloured according to
			// the day or night skin, and the row height follows that size.
			imageSize = ResourceHelper.getDimensionPixelOffset(R.dimen.a7z);
			QBImageView2 img = new QBImageView2(this.getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
			int color = !BrowserEngine.getInstance().getSettings().isDaySkin() ? -14803414
					: -1184017;
			img.setBackgroundDrawable(new ColorDrawable(color));
			container.addView(img);
		}
		// The row height is imageSize, set here and set again in onSizeChanged.
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(-1, imageSize);
		container.setLayoutParams(containerParam);
		this.setButtonListener(this);

	}

	/**
	 * Makes a centred, full-width text row with side margins a6x and a top margin of margin. A
	 * maxline of -1 leaves the line count free; any other value fixes the row to that many lines,
	 * and cut text ends with an ellipsis.
	 */
	private ThemeTextView createTextView(String hintText, int textSize, int textColor, int maxline,
			int margin)
	{
		ThemeTextView tipView1 = new ThemeTextView(this.getContext());
		LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(-1, -2);
		tipView1.setGravity(Gravity.CENTER);
		contentParam.topMargin = margin;
		contentParam.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6x);
		contentParam.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6x);
		if (maxline != -1)
			tipView1.setLines(maxline);
		tipView1.setEllipsize(TextUtils.TruncateAt.END);
		tipView1.setLineSpacing(ResourceHelper.getDimensionPixelOffset(R.dimen.a6a), 1);
		tipView1.setText(hintText);

		tipView1.setTextColor(textColor);
		tipView1.setTextSize(textSize);
		tipView1.setLayoutParams(contentParam);

		return tipView1;
	}

	@Override
	public void onClick(View v)
	{
		// Ids are the ones layoutForScene gave the buttons. Each handled branch dismisses through
		// listener when it is set. Id 1 also tells the manager the panel closed; id 3 first adds a
		// device for the share item and reports a stat; ids 5 and 6 resume sending, and only 5
		// reports a stat.
		switch (v.getId())
		{
			case 1:
				if (listener != null)
					listener.dismiss();
				FastSpreadManager.getInstance().notifyClosed();
				break;
			case 3:
				FastSpreadManager.getInstance().addDevice(spreadInfo);

				if (listener != null)
					listener.dismiss();
				StatManager3.getInstance().reportBehaviorOnce("N406");
				break;
			case 5:
				FastSpreadManager.getInstance().spreadManager().resumeSending();
				StatManager3.getInstance().reportBehaviorOnce("N425");
				if (listener != null)
					listener.dismiss();
				break;
			case 6:
				FastSpreadManager.getInstance().spreadManager().resumeSending();
				if (listener != null) 
					listener.dismiss();
				break;
			case 7:
				if (listener != null)
					listener.dismiss();
				if (confirmCallback != null) 
					confirmCallback.onConfirm();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Reapplies the container height from imageSize after a resize. container exists only once
		// layoutForScene has run.
		container.setLayoutParams(new LinearLayout.LayoutParams(-1, imageSize));
	}
	
	/**
	 * Hook run when the user confirms sending a file in scene 2.
	 */
	public interface FastSpreadCallback
	{
		public void onConfirm ();
	}
}
