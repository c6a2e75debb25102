/*
 * Builds a scrolling vertical menu from SkinLinearLayout rows that callers add, with optional
 * dividers between rows. A numeric style code from setMenuGravity picks the width, the starting
 * height, the divider look and the padding applied with a background. measureMenu lays the rows
 * out once, and remeasureMenu forces a new pass. Each pass removes all children, re-adds the
 * visible rows, and caps the height at the whole rows that fit in 90% of the size given to the
 * constructor. The resulting size is written into the view's layout params, which must already
 * exist.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class PopupMenu extends OrientedScrollView
{
	public static final Integer DEFAULT_MODE = Integer.valueOf(0);
	private ArrayList<SkinLinearLayout> items;
	private int scrollOffset = 0;
	/**
	 * Bounds the menu height: layoutChildren takes 90% of it.
	 */
	int maxWidth;
	int menuWidth;
	int menuHeight;
	private boolean built = false;
	/**
	 * 200 by default. Codes 200 and 203 to 208 start the height from the vertical padding; any
	 * other code uses a default width and two fixed dimensions.
	 */
	private int style = 200;
	private int paddingTop = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	private boolean showDividers = false;

	private ColorDrawable pressDrawable = new ColorDrawable(ResourceHelper
			.getColor(com.tencent.mtt.R.color.video_pop_menu_item_press));
	int topLineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.video_pop_line_color1);
	int bottomLineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.video_pop_line_color2);

	public PopupMenu(Context context, int width)
	{
		super(context);
		initMenu(width);
	}

	private void initMenu(int width)
	{
		items = new ArrayList<SkinLinearLayout>();
		maxWidth = width;
		setUseMaskForNightMode(true);

		setStartOverscrollEnabled(false);
		setEndOverscrollEnabled(false);
	}

	private void rebuildMenu()
	{

		// Removing every child first keeps repeated passes from adding rows and dividers twice.
		removeAllViews();

		// the menu width depends on the style code
		if (style == 200)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.yw);
			menuHeight = paddingTop + paddingBottom;
		}
		else if (style == 203)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.yw);
			menuHeight = paddingTop + paddingBottom;
		}
		else if (style == 204)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.yx);
			menuHeight = paddingTop + paddingBottom;
		}
		else if (style == 205)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.video_pop_menu_width);
			menuHeight = paddingTop + paddingBottom;
		}
		else if (style == 206)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.video_hd_pop_menu_width);
			menuHeight = paddingTop + paddingBottom;
		}
		else if (style == 207)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.a7x);
			menuHeight = paddingTop + paddingBottom;
		}
		else if (style == 208)
		{
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.a7v);
			menuHeight = paddingTop + paddingBottom;
		}
		else
		{
			// Reached by every code not listed above, including 202, which only changes padding.
			menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.yv);
			menuHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ru)
					+ ResourceHelper.getDimensionPixelSize(R.dimen.s8);
		}

		layoutChildren();
	}

	private void layoutChildren()
	{
		boolean isXpage = BrowserEngine.getInstance().getSettings().isXPage();
		int maxHeight = 0;
		ResourceHelper.getDimensionPixelSize(R.dimen.z3);
		int strokeHeight = ResourceHelper.getDimensionPixelSize(R.dimen.z2);

		boolean fit = false;
		if (items != null)
		{
			SkinLinearLayout tempItem;
			int size = items.size();
			fit = true;
			for (int i = 0; i < size; i++)
			{
				tempItem = items.get(i);
				// A hidden last row removes the divider added after the row before it, so the list
				// doesn't end with a line. A hidden row in the middle is skipped, leaving one
				// divider between its visible neighbours.
				if (tempItem.getVisibility() != View.VISIBLE)
				{
					if (i == size - 1 && i > 0 && showDividers && getChildCount() > 0)
					{
						removeViewAt(getChildCount() - 1);
					}
					
					continue;
				}
				
				if (style == 205)
				{
					this.setDrawScrollbar(false);
					tempItem.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
							ViewBackgroundHelper.NONE, "video_pop_menu_item_press");
				}
				int itemHeight = tempItem.getLayoutParams().height;
				// The cap comes from the first visible row's height. Example: maxWidth 1000, row
				// 100, stroke 2: 900 / 102 = 8 whole rows, times 102 = 816, plus padding or the
				// fixed dimensions.
				if (maxHeight == 0)
				{
					// whole rows that fit into 90% of the given size, plus the vertical padding
					if (style == 200)
					{
						if (isXpage)
						{
							maxHeight = (int) (maxWidth * 0.9) / (itemHeight + strokeHeight)
									* (itemHeight + strokeHeight) + paddingTop + paddingBottom;
						}
						else
						{
							maxHeight = (int) (maxWidth * 0.9) / (itemHeight + strokeHeight)
									* (itemHeight + strokeHeight)
									+ ResourceHelper.getDimensionPixelSize(R.dimen.yz)
									+ ResourceHelper.getDimensionPixelSize(R.dimen.z0);
						}
					}
					else
					{
						maxHeight = (int) (maxWidth * 0.9) / (itemHeight + strokeHeight) * (itemHeight + strokeHeight)
								+ ResourceHelper.getDimensionPixelSize(R.dimen.ru)
								+ ResourceHelper.getDimensionPixelSize(R.dimen.s8);
					}

				}
				if (fit)
				{
					// Rows and strokes are counted while they fit; the first that doesn't stops
					// growth and takes one stroke back. With the numbers above, zero padding and
					// 10 rows: 8 rows give 816, the ninth fails, and the height becomes 814. Rows
					// past the cap are still added.
					if (menuHeight + itemHeight + strokeHeight <= maxHeight)
					{
						menuHeight += itemHeight + strokeHeight;
					}
					else
					{
						fit = false;
						menuHeight = menuHeight - strokeHeight;// remove divider
					}
				}

				addView(tempItem);

				if (showDividers && i < size - 1)
				{
					// Divider two strokes tall: the top stroke in one line colour and the rest in
					// the other. Style 208 takes this branch, so only 207 reaches the video
					// divider key below.
					if (style == 205 || style == 206 || style == 208)
					{
						SkinnableView dividier = new SkinnableView(getContext()) {
							Paint p = new Paint();

							@Override
							protected void onDraw(android.graphics.Canvas canvas)
							{
								super.onDraw(canvas);

								p.setColor(topLineColor);
								canvas.drawRect(2, 0, menuWidth - 4, strokeHeight, p);

								p.setColor(bottomLineColor);
								canvas.drawRect(2, strokeHeight, menuWidth - 4, menuHeight, p);

							}

						};

						ViewGroup.LayoutParams dividierParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, strokeHeight * 2);
						dividier.setLayoutParams(dividierParams);
						dividier.setResourceKeys(ViewBackgroundHelper.NONE, "theme_common_color_a2");
						addView(dividier);
					}
					else
					{
						SkinnableView dividier = new SkinnableView(getContext());
						ViewGroup.LayoutParams dividierParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, strokeHeight);
						dividier.setLayoutParams(dividierParams);
						if (style == 207 || style == 208)
							dividier.setResourceKeys(ViewBackgroundHelper.NONE, "video_menu_divider");
						else
							dividier.setResourceKeys(ViewBackgroundHelper.NONE, "theme_popup_item_line_normal");
						addView(dividier);
					}
				}

			}
			
			// Written without a null check, so layout params must be set before measureMenu. items
			// is set at construction and never reassigned, so this block always runs.
			ViewGroup.LayoutParams param = getLayoutParams();
			param.width = menuWidth;
			param.height = menuHeight;
		}
	}

	public ArrayList<SkinLinearLayout> getItems()
	{
		return items;
	}

	public void setMenuGravity(int mode)
	{
		style = mode;
	}

	public void addItem(SkinLinearLayout item)
	{
		items.add(item);
	}

	/**
	 * Only the first call lays out; rows added later appear only after remeasureMenu clears built.
	 */
	public void measureMenu()
	{
		if (!built)
		{
			built = true;
			rebuildMenu();
		}
	}

	public void remeasureMenu()
	{
		built = false;
		measureMenu();
	}

	/**
	 * Zero until the first measure pass.
	 */
	public int getMenuWidth()
	{
		return menuWidth;
	}

	public int getMenuHeight()
	{
		return menuHeight;
	}

	/**
	 * Padding follows the style current when the background is set; a later setMenuGravity does
	 * not change it.
	 */
	@Override
	public void setBackgroundDrawable(Drawable drawable)
	{
		super.setBackgroundDrawable(drawable);

		if (style == 202)
		{
			setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.x5_option_menu_left_margin),
					ResourceHelper.getDimensionPixelSize(R.dimen.x5_option_menu_top_margin),
					ResourceHelper.getDimensionPixelSize(R.dimen.x5_option_menu_right_margin),
					ResourceHelper.getDimensionPixelSize(R.dimen.x5_option_menu_bottom_margin));
		}
		else
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

	}
}
