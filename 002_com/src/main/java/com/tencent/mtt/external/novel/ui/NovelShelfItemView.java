/*
 * Lays out one book cell for the shelf grid as a vertical stack: cover, a title of up to two
 * lines, progress text, a hint that starts hidden, and a weighted filler. Cell dimensions come
 * from static helpers: the width is a third of the shorter screen side, the cover is 3:4 inside
 * it, and the height is the sum of fixed parts. The static size fields are computed once when the
 * class loads, so they keep those resource values from then on. bindItem takes the NovelBook from
 * the adapter's item info and shows the title and progress only for type 0 books. refreshProgress
 * reads the book's progress from the bookshelf engine.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class NovelShelfItemView extends SkinLinearLayout implements NovelShelfAdapter.ShelfItem
{
	private BookShelfItemView coverView = null;
	private ThemeTextView titleText = null;
	private ThemeTextView percentText = null;
	private ThemeTextView hintText = null;

	/**
	 * Stays null until bindItem runs; refreshProgress does nothing while it is null.
	 */
	private NovelBook item = null;

	// 外部视图间隔
	private static final int itemGap =(int) ResourceHelper.getDimension(R.dimen.afc);
	// 标题大小
	private static final int titleTextSize = (int) ResourceHelper.getDimension(R.dimen.hi);
	// 标题高度
	private static final int titleHeight = measureTextHeight(R.dimen.af8, titleTextSize, 2);
	// 上端间距
	private static final int topGap = (int) ResourceHelper.getDimension(R.dimen.afb);
	// 百分比大小
	private static final int percentTextSize = (int) ResourceHelper.getDimension(R.dimen.hf);
	// 百分比高度
	private static final int textHeight = StringUtils.getStringHeight(ResourceHelper.getDimension(R.dimen.hh));

	/**
	 * A non-zero styleFlag hides the title and progress text, but bindItem sets both again from
	 * the book type.
	 */
	public NovelShelfItemView(Context context, int styleFlag) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		this.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));

		coverView = new BookShelfItemView(getContext(), getCoverWidth(), getCoverHeight(), false);
		// The cover does not take clicks, long clicks, or focus itself.
		coverView.setClickable(false);
		coverView.setLongClickable(false);
		coverView.setFocusable(false);
		// Copies the size the cover view set for itself into LinearLayout params, so margins and
		// gravity can be added.
		LinearLayout.LayoutParams coverlp = new LinearLayout.LayoutParams(coverView.getLayoutParams());
		coverlp.weight = 0;
		coverlp.gravity = Gravity.TOP | Gravity.LEFT;
		// Centers the cover horizontally, allowing for its extra width; for example, an item width
		// of 360, extra width of 10 and a cover width of 330 give (360+10-330)/2 = 20.
		coverlp.leftMargin = (getItemWidth() + BookShelfItemView.getExtraWidth() - coverlp.width) / 2;
		// Subtracting the extra height lets the cover's extra area use part of the top gap.
		coverlp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.afh) - BookShelfItemView.getExtraHeight();
		coverlp.bottomMargin = itemGap;
		addView(coverView, coverlp);

		titleText = new ThemeTextView(getContext());
		titleText.setTextColorNormalPressIds("novel_nav_item_text_normal", "novel_nav_item_text_pressed");
		titleText.setTextSize(titleTextSize);
		titleText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Two lines with an end ellipsis match the two lines reserved in titleHeight.
		titleText.setMaxLines(2);
		titleText.setClickable(false);
		titleText.setFocusable(false);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.afi), 0, ResourceHelper.getDimensionPixelSize(R.dimen.afi), 0);
		addView(titleText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

		percentText = new ThemeTextView(getContext());
		percentText.setTextSize(percentTextSize);
		percentText.setTextColorNormalIds("novel_nav_bookshelf_grid_item_precent_normal");
		percentText.setClickable(false);
		percentText.setFocusable(false);
		percentText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams percentlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, textHeight, 0);
		// Replaces MATCH_PARENT with the width of the digits at this text size; the center gravity
		// keeps it in the middle.
		percentlp.width = SerialProgress.measureDigitWidth(percentTextSize);
		percentlp.topMargin = topGap;
		percentlp.gravity = Gravity.CENTER;
		addView(percentText, percentlp);
		
		hintText = new ThemeTextView(getContext());
		hintText.setText(ResourceHelper.getStringById(R.string.ap1));
		hintText.setTextColorNormalIds("theme_common_color_a3");
		hintText.setTextSize(ResourceHelper.getDimension(R.dimen.hn));
		hintText.setClickable(false);
		hintText.setLongClickable(false);
		hintText.setFocusable(false);
		hintText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		hintText.setVisibility(GONE);
		addView(hintText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.afs), 0));

		// 下面这个View用于撑开不同高度的Item
		View fakeview = new View(getContext());
		fakeview.setClickable(false);
		fakeview.setFocusable(false);
		// The weight-1 filler takes up any leftover height, so the fixed children stay at the top
		// when the cell is taller than needed.
		addView(fakeview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

		if (styleFlag != 0) {
			titleText.setVisibility(GONE);
			percentText.setVisibility(GONE);
		}
	}

	/**
	 * Returns the larger of the base dimension and count line heights; for example, a base of 40,
	 * a line height of 24 and a count of 2 give 48. It uses a throwaway view on the engine
	 * context, so that context must exist when the static fields initialize.
	 */
	private static int measureTextHeight(int base, int size, int count) {
		int h = (int) ResourceHelper.getDimension(base);
		ThemeTextView textView = new ThemeTextView(BrowserEngine.getInstance().getContext());
		textView.setTextSize(size);
		int lineHeight = textView.getLineHeight();
		return Math.max(h, lineHeight * count);
	}

	/**
	 * Using the shorter side keeps the width the same across rotation; for example, 1080x1920
	 * gives 360.
	 */
	public static int getItemWidth() {
		int size = Math.min(DeviceUtils2.getScreenWidth(),
				DeviceUtils2.getScreenHeight());
		return size / 3;
	}

	public static int getItemHeight() {
		// Adds the cover height to the cover's top offset, the gaps, the reserved title height and
		// the progress height.
		return getCoverHeight() + ResourceHelper.getDimensionPixelSize(R.dimen.afh) + itemGap + topGap + titleHeight + textHeight;
	}

	public static int getMinItemHeight() {
		// Same as the item height, but a fixed dimension replaces the cover and its offset.
		return itemGap + topGap + titleHeight + textHeight + ResourceHelper.getDimensionPixelSize(R.dimen.afj);
	}

	private static int getCoverWidth() {
		return getItemWidth() - ResourceHelper.getDimensionPixelSize(R.dimen.afi) * 2;
	}

	private static int getCoverHeight() {
		// Width over 0.75 gives a 3:4 cover, and the cast truncates; for example, a width of 300
		// gives 400.
		return (int) (getCoverWidth() / 0.75);
	}

	@Override
	public void setBadgeCount(int count) {
		coverView.setBadgeCount(count);
	}

	@Override
	public void bindItem(EditableAdapter.ItemInfo itemInfo) {
		NovelBook novel = (NovelBook) itemInfo.data;
		item = novel;

		// Books of type 0 show the title and progress; books of any other type show only the
		// cover.
		boolean localBook = (novel.type == 0);
		setClickable(false);
		coverView.bindBook(novel);
		titleText.setText(item.name);
		titleText.setVisibility(localBook ? VISIBLE : GONE);
		// The new title may change the line count, so the layout is requested again.
		titleText.requestLayout();
		titleText.invalidate();
		percentText.setVisibility(localBook ? VISIBLE : GONE);
		refreshProgress();
	}

	public void setHidden(boolean hidden) {
		// INVISIBLE rather than GONE keeps the cell's space in the grid.
		setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		invalidate();
	}

	@Override
	public void setEditable(boolean editable) {
		// The flag is assigned without a redraw, so it shows the next time the cover draws.
		coverView.showLogo = editable;
	}

	@Override
	public void refreshProgress() {
		if (item == null || percentText == null)
			return;
		// Looks up the progress by bookId on every call; a null result clears the text, and
		// otherwise the text is built against the book's totalSerials.
		SerialProgress sp = NovelBookshelfEngine.getInstance().getBookPayState(item.bookId);
		if (sp == null) {
			percentText.setText("");
		} else {
			percentText.setText(sp.getProgressText(item.totalSerials));
		}
	}

	@Override
	public NovelBook getNovel() {
		return item;
	}

}
