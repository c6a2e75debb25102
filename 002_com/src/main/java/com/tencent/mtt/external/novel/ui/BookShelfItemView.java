/*
 * Renders one bookshelf slot as a layered frame: a default cover, a loaded cover bitmap, a press
 * mask, title and author text, an optional logo and a count badge, all sized from a cover
 * drawable's intrinsic size read once per process. bindBook switches the slot between showing only
 * the add button and showing the book layers, fills in the text, and asks the shared
 * CoverImageLoader for the cover with this view as listener. onCoverLoaded accepts a bitmap only
 * if its book id and url still match the bound book, so a reused view ignores late results for an
 * earlier book. setCoverBitmap is where the slot switches between the real cover and the
 * text-on-default-cover look.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.CoverImageLoader;
import com.tencent.mtt.external.novel.engine.NovelCacheManager;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class BookShelfItemView extends QBFrameLayout implements
		CoverImageLoader.CoverImageListener {
	/**
	 * Intrinsic size of the theme icon background, or 50x50 if no lookup succeeds; it sets the
	 * extra margins around each cover and the badge size.
	 */
	static final Point coverSize;
	NovelBook bookInfo = null;
	QBImageView2 defaultCoverView = null;
	QBImageView2 addButtonView = null;
	QBImageView2 coverImageView = null;
	QBImageView2 coverMaskView = null;
	ThemeTextView titleView = null;
	QBImageTextView authorView = null;
	QBImageView2 logoView = null;
	QBImageView2 bottomMaskView = null;
	QBImageView2 badgeView = null;

	static final int padding = ResourceHelper
			.getDimensionPixelSize(R.dimen.afa);

	static {
		// Each lookup is tried only when the previous one returned null, and any Throwable leaves
		// the 50x50 default, so class initialisation does not fail here.
		Point defaultSize = new Point(50, 50);
		try {
			Drawable bg = ResourceHelper
					.getDrawable(com.tencent.mtt.R.drawable.theme_icon_new_bkg_normal);
			if (bg == null)
				bg = ResourceFacade.loadDrawable("theme_icon_new_bkg_normal");
			if (bg == null)
				bg = ResourceHelper
						.getDrawableByName("theme_icon_new_bkg_normal");
			if (bg != null) {
				defaultSize = new Point(bg.getIntrinsicWidth(),
						bg.getIntrinsicHeight());
			}
		} catch (Throwable e) {
		}
		coverSize = defaultSize;
	}

	/**
	 * Extra height above the cover: with a 50x50 coverSize and a padding of 4 px this is 25 - 12 =
	 * 13; a padding large against the icon size makes it negative.
	 */
	public static int getExtraHeight() {
		return coverSize.y / 2 - padding * 3;
	}

	/**
	 * Extra width to the right of the cover: half the icon width minus two paddings, e.g. 25 - 8 =
	 * 17 with the same numbers.
	 */
	public static int getExtraWidth() {
		return coverSize.x / 2 - padding * 2;
	}

	/**
	 * Night-mode flag shared by every item view; isNightMode refreshes it at most once per 200 ms,
	 * so binding many items does not query the tabs controller each time.
	 */
	static boolean nightMode = true;
	static long nightModeCheckTime = 0;

	static boolean isNightMode() {
		long now = System.currentTimeMillis();
		// A zero check time forces the first query; after that the cached value is reused until
		// 200 ms have passed.
		if (nightModeCheckTime == 0 || now - nightModeCheckTime >= 200) {
			nightMode = BrowserEngine.getInstance().getTabsController()
					.isNightMode();
			nightModeCheckTime = now;
		}
		return nightMode;
	}

	public BookShelfItemView(Context context, int contentWidth,
			int contentHeight, boolean addbtn) {
		super(context);
		int marginRight = ResourceHelper
				.getDimensionPixelSize(R.dimen.afd);
		int textPadding = ResourceHelper
				.getDimensionPixelSize(R.dimen.afe);

		// The item is the content size plus the extra margins, which leaves a strip at the top and
		// right where the cover is inset.
		setLayoutParams(new MarginLayoutParams(contentWidth + getExtraWidth(),
				contentHeight + getExtraHeight()));

		defaultCoverView = new QBImageView2(getContext());
		defaultCoverView.setBackgroundNormalIds(
				"novel_nav_shelf_default_fg_normal",
				ViewBackgroundHelper.NONE);
		defaultCoverView.setUseMaskForNightMode(true);
		addButtonView = new QBImageView2(getContext());
		addButtonView.setBackgroundNormalPressIds(
				"novel_nav_shelf_add_fg_normal",
				ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
				"novel_nav_shelf_item_bg_color_pressed");
		addButtonView.setUseMaskForNightMode(true);

		// cover image
		coverImageView = new QBImageView2(getContext());
		coverImageView.setVisibility(View.GONE);
		coverImageView.setUseMaskForNightMode(true);
		// coverMaskView
		coverMaskView = new QBImageView2(getContext());
		coverMaskView.setBackgroundNormalPressIds(
				"novel_nav_shelf_cover_bg_mask",
				ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
				"novel_nav_shelf_item_cover_color_pressed");
		// One LayoutParams instance is shared by the four cover layers added below, so they occupy
		// the same rectangle: inset from the top and right by the extra margins and from the
		// bottom by marginRight.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				contentWidth, FrameLayout.LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.setMargins(0, getExtraHeight(), getExtraWidth(), marginRight);

		final View[] views = { addButtonView, defaultCoverView, coverImageView,
				coverMaskView,
		};

		for (View v : views)
			this.addView(v, params);

		logoView = new QBImageView2(getContext());
		logoView.setBackgroundNormalIds("tencent_literature_logo",
				ViewBackgroundHelper.NONE);
		logoView.setVisibility(View.GONE);
		logoView.setUseMaskForNightMode(true);
		FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(
				112, 46, Gravity.BOTTOM | Gravity.RIGHT);
		logoParam.setMargins(params.leftMargin, 0, params.rightMargin,
				params.bottomMargin);
		logoView.setLayoutParams(logoParam);
		this.addView(logoView);

		// Moves the mask above the logo; the bottom mask, text and badge added afterwards still
		// draw over it.
		coverMaskView.bringToFront();

		bottomMaskView = new QBImageView2(getContext());
		bottomMaskView.setBackgroundNormalIds(
				"novel_nav_shelf_cover_bg_mask_bottom",
				ViewBackgroundHelper.NONE);
		// The bottom mask's height equals the cover's bottom margin, so it fills the strip below
		// the cover.
		FrameLayout.LayoutParams bParam = new FrameLayout.LayoutParams(
				contentWidth, marginRight, Gravity.BOTTOM);
		bParam.setMargins(params.leftMargin, 0, params.rightMargin, 0);
		this.addView(bottomMaskView, bParam);
		FrameLayout.LayoutParams param = params;
		titleView = new ThemeTextView(getContext());
		titleView.setTextColorKey("novel_nav_item_default_cover_owner_normal");
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(ResourceHelper
				.getDimensionPixelSize(addbtn ? R.dimen.hf
						: R.dimen.hi));

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ResourceHelper
						.getDimensionPixelSize(R.dimen.af8),
				Gravity.TOP);
		// The title starts at the cover's top inset plus an extra offset and is indented by
		// textPadding on both sides.
		params.setMargins(param.leftMargin + textPadding,
				param.topMargin
						+ ResourceHelper.getDimensionPixelSize(R.dimen.afc),
				param.rightMargin + textPadding, 0);
		this.addView(titleView, params);

		authorView = new QBImageTextView(getContext(), 2);

		authorView.setImageId("novel_nav_shelf_item_fg_owner");
		authorView.setUseMaskForNightMode(true);

		authorView.setTextId("novel_nav_item_default_cover_owner_normal");
		authorView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		authorView.setTextSize(ResourceHelper
				.getDimensionPixelSize(addbtn ? R.dimen.he
						: R.dimen.hf));

		authorView.setIconMargin(ResourceHelper
				.getDimensionPixelOffset(R.dimen.af5));

		// Only the add-button variant sets the author icon size; otherwise it is left unset here.
		if (addbtn) {
			int h = ResourceHelper
					.getDimensionPixelSize(R.dimen.afk);
			authorView.setImageSize(h, h);
		}

		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		params.setMargins(param.leftMargin, 0, param.rightMargin,
				marginRight + textPadding);

		this.addView(authorView, params);

		badgeView = new QBImageView2(getContext());
		// The badge box is twice the icon size and is anchored to the top-right of the whole item,
		// not of the cover.
		addView(badgeView, new FrameLayout.LayoutParams(coverSize.x * 2,
				coverSize.y * 2, Gravity.TOP | Gravity.RIGHT));
		updateLogoSize();
	}

	public void setBadgeCount(int badgeCount) {

		// Counts 1 to 20 are shown as digits and anything above 20 as an ellipsis; zero or a
		// negative count hides the badge.
		if (badgeCount > 0) {
			String countStr = "";
			if (badgeCount > 0 && badgeCount <= 20)
				countStr = "" + badgeCount;
			else
				countStr = "...";
			badgeView
					.setNeedtopRightIcon(true, countStr, 0, 0, 1);

		} else {
			badgeView.setNeedTopRightIcon(false);
		}

	}

	/**
	 * Wraps the cover bitmap so an exception thrown while drawing does not escape the draw pass;
	 * if the bitmap is then no longer available, the slot reverts to the default cover.
	 */
	class SafeBitmapDrawable extends BitmapDrawable {
		public SafeBitmapDrawable(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void draw(Canvas canvas) {
			try {
				super.draw(canvas);
			} catch (Exception ex) {
				Bitmap bitmap = getBitmap();
				if (!BitmapUtils.isAvailable(bitmap))
					setCoverBitmap(null);
			}
		}
	}

	/**
	 * Bitmaps that are unavailable, or 10 px or smaller on either side, count as no cover. The
	 * fallback branch reads bookInfo.owner, so a book must already be bound.
	 */
	void setCoverBitmap(Bitmap bitmap) {

		boolean avaiable = BitmapUtils.isAvailable(bitmap);

		if (avaiable) {
			avaiable = bitmap.getWidth() > 10 && bitmap.getHeight() > 10;
		}

		if (avaiable) {
			titleView.setVisibility(View.GONE);
			authorView.setVisibility(View.GONE);
			coverImageView.setImageDrawable(new SafeBitmapDrawable(bitmap));

			coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			coverImageView.setVisibility(View.VISIBLE);
			defaultCoverView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			authorView
					.setVisibility(TextUtils.isEmpty(bookInfo.owner) ? View.GONE
							: View.VISIBLE);

			coverImageView.setVisibility(View.GONE);
			coverImageView.setImageDrawable(null);
			defaultCoverView.setVisibility(View.VISIBLE);
		}
	}

	public boolean showLogo = false;

	
	/**
	 * Rebinding first cancels the previous book's load and removes its listener, so the old book's
	 * cover cannot arrive here. newCover stays true on the first bind or when the book id changes.
	 */
	public void bindBook(NovelBook book) {

		if (book == null)
			return;

		// Type 0 shows the book layers and hides the add button; any other type shows only the add
		// button and returns before the text or cover is touched.
		boolean buttonMode = book.type == 0;

		boolean nightModeOn = isNightMode();

		boolean newCover = true;

		CoverImageLoader coverImageLoader = NovelCacheManager.getInstance()
				.getOrCreateUuidFilter();

		if (bookInfo != null) {
			coverImageLoader.cancelLoad(bookInfo.bookId, (Object) this);
			coverImageLoader.removeListener(bookInfo.bookId, this);

			newCover = !StringUtils.isStringEqual(book.bookId,
					bookInfo.bookId);
		}

		bookInfo = book;

		addButtonView.setVisibility(buttonMode ? View.GONE : View.VISIBLE);

		// Every child except the add button toggles together, including the cover, logo and badge,
		// whose visibility later steps narrow down.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == addButtonView)
				continue;
			child.setVisibility(buttonMode ? View.VISIBLE : View.GONE);
		}

		if (!buttonMode) {
			return;
		}

		titleView.setText(this.bookInfo.name);
		titleView.requestLayout();

		authorView.setText(bookInfo.owner);
		authorView.setVisibility(TextUtils.isEmpty(bookInfo.owner) ? View.GONE
				: View.VISIBLE);
		authorView.requestLayout();
		// The logo appears only when showLogo was set before binding and the book's localStatus is
		// 18001.
		logoView.setVisibility(showLogo && book.localStatus == 18001 ? View.VISIBLE : View.GONE);
		// If the same book is rebound in night mode, its current cover bitmap stays on screen
		// until the load returns; in all other cases the default look is restored first.
		if (newCover || !nightModeOn) {
			setCoverBitmap(null);
		}

		// Covers are requested only when isNightMode reports true; otherwise the slot keeps the
		// default cover.
		if (nightModeOn) {
			coverImageLoader.loadCover(book.bookId, book.url, this,
					this);
		}

		requestLayout();
	}

	@Override
	public void onCoverLoaded(String bookId, String url, Bitmap bitmap) {
		// Both the id and the url must be non-empty and equal to the bound book's, so results for
		// an older binding or a changed url are dropped.
		if (bookInfo != null && !TextUtils.isEmpty(bookInfo.bookId)
				&& bookInfo.bookId.equals(bookId) && !TextUtils.isEmpty(bookInfo.url)
				&& bookInfo.url.equals(url)) {
			// If night mode is now off or the bitmap is unusable, this view stops listening for
			// the book and falls back to the default cover.
			if (!isNightMode() || !BitmapUtils.isAvailable(bitmap)) {
				CoverImageLoader coverImageLoader = NovelCacheManager
						.getInstance().getOrCreateUuidFilter();
				coverImageLoader.cancelLoad(bookInfo.bookId, (Object) this);
				coverImageLoader.removeListener(bookInfo.bookId, this);

				bitmap = null;
			}

			setCoverBitmap(bitmap);
		}
	}

	/**
	 * Sizes the logo to 60% of the cover width while keeping the drawable's aspect ratio:
	 * contentWidth 200 and a 112x46 drawable give 120 x 49 (120*46/112, truncated). It does
	 * nothing if either view lacks layout params or the logo has no background, and keeps 112x46
	 * when the drawable reports no intrinsic size.
	 */
	void updateLogoSize() {
		ViewGroup.LayoutParams cp = coverImageView.getLayoutParams();
		ViewGroup.LayoutParams lp = logoView.getLayoutParams();
		Drawable drawable = logoView.getBackground();
		if (cp == null || lp == null || drawable == null)
			return;

		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		if (w > 0 && h > 0) {
			lp.width = cp.width * 6 / 10;
			lp.height = lp.width * h / w;
			logoView.setLayoutParams(lp);
		}
	}

}
