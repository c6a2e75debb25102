/*
 * Builds a horizontal row of a platform folder icon, a single-line title and a trailing arrow;
 * setPlatform and setBookmark fill it in after construction. The row itself is neither clickable
 * nor long-clickable.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class FolderItemView extends SkinLinearLayout {
	ThemeTextView titleView;
	Bookmark bookmark;
	Context context;
	QBImageView2 iconView;
	QBImageView2 arrowView;
	public static final String TAG = FolderItemView.class.getSimpleName();
	/**
	 * setPlatform switches on this to pick the icon: PC and APP share one image and PAD has its
	 * own.
	 */
	static public enum PlatformType {

		PC,

		PAD,

		APP;
	}

	public FolderItemView(Context context) {
		super(context);
		this.context = context;
		// -1 is MATCH_PARENT; orientation 0 is horizontal and gravity 16 centres children
		// vertically.
		setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		setOrientation(0);
		setBaselineAligned(false);
		int padding = ResourceHelper.getDimensionPixelSize(R.dimen.se);
		setPadding(padding, 0, padding, 0);
		setGravity(16);
		setClickable(false);
		setLongClickable(false);
		initViews();
	}

	private void initViews() {
		this.iconView = new QBImageView2(this.context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
		iconParams.rightMargin = ResourceHelper
				.getDimensionPixelSize(R.dimen.sn);
		this.iconView.setLayoutParams(iconParams);
		this.iconView.setUseMaskForNightMode(true);
		addView(this.iconView);

		this.titleView = new ThemeTextView(this.context);
		// Weight 1 gives the title all the width left between icon and arrow, so a long title ends
		// in an ellipsis instead of pushing the arrow out.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -1, 1.0F);
		this.titleView.setLayoutParams(titleParams);
		// 16 | 3 means centred vertically and aligned left.
		this.titleView.setGravity(16 | 3);
		this.titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));

		this.titleView.setTextColorNormalIds("theme_bookmark_item_text_normal");
		this.titleView.setLines(1);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		this.titleView.setHorizontallyScrolling(true);
		addView(this.titleView);

		this.arrowView = new QBImageView2(this.context);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(-2, -2);
		this.arrowView.setLayoutParams(arrowParams);
		this.arrowView.setImageNormalIds("theme_item_arrow_normal");
		addView(this.arrowView);
	}

	/**
	 * Does nothing when iconView is null.
	 */
	public void setPlatform(PlatformType platform) {
		if (this.iconView != null)
			switch (platform) {
			
				case PC:
				case APP:
					this.iconView
							.setImageNormalIds("list_pc_plat_folder_icon_disable");
					break;
				case PAD:
					this.iconView
							.setImageNormalIds("list_pad_plat_folder_icon_disable");
					break;
				default:
					break;
			}
	}

	/**
	 * The bookmark is stored even when null. The title text changes only for a non-null bookmark
	 * with a non-empty title; otherwise the row keeps whatever text it showed before.
	 */
	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
		if ((bookmark != null) && (!TextUtils.isEmpty(bookmark.title)))
			this.titleView.setText(bookmark.title);
	}
}
