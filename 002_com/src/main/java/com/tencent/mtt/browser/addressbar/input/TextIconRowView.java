/*
 * Draws a horizontal row of fixed-width slots: the left group first, then the right group, with
 * the position carried across both. onLayout measures each text once and caches the width by
 * string. onDraw reads that cache to center each text in its slot, after drawing an optional icon
 * stretched to the slot. leftCount and rightCount set the number of slots, so slots beyond the
 * text lists show only the icon.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws a row of centered texts, each on an optional background icon; the left group
 * uses {@link #textColor}, the right group {@link #textColor2}.
 */
public class TextIconRowView extends View {
	public ArrayList<String> leftTexts = new ArrayList<String>();
	public ArrayList<String> rightTexts = new ArrayList<String>();
	/**
	 * Keyed by the text itself, so equal texts share one measured width. It is filled in onLayout,
	 * which runs before onDraw.
	 */
	private HashMap<String, Integer> textWidths = new HashMap<String, Integer>();
	/**
	 * Number of slots drawn, which can differ from the list sizes. Slots past the list end show no
	 * text.
	 */
	public int leftCount = 0;
	public int rightCount = 0;
	public int textSize = 0;
	public int lineHeight = 0;
	public int itemWidth = 0;
	public int itemSpacing = 0;
	public int textColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_input_direct_lottery_num_text_normal);
	/**
	 * Defaults to the left color because field initializers run in order, and textColor is already
	 * set at this point.
	 */
	public int textColor2 = textColor;
	public Bitmap leftIcon;
	public Bitmap rightIcon;

	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	protected Paint paint;

	public TextIconRowView(Context context) {
		super(context);
		textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hi);
		lineHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.gn);
		itemWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.go);
		itemSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.gp);
		paint = new Paint();
	}

	/**
	 * Slot width plus spacing for each slot, minus the trailing spacing. For example, 5 slots of
	 * 20 with spacing 4 give 5 × 24 − 4 = 116.
	 */
	public int getTotalWidth() {
		int width = 0;
		for (int i = 0; i < leftCount + rightCount; i++) {
			width += itemWidth + itemSpacing;
		}
		width -= itemSpacing;
		return width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centers the line box in the view, then the text box inside it. With height 30,
		// lineHeight 20 and textSize 12, the box starts at y 5 and the text at 9.
		int offsetY = (getHeight() - lineHeight) / 2;
		int textOffsetY = offsetY + (lineHeight - textSize) / 2;
		int left = 0;
		int leftSize = leftTexts.size();
		int rightSize = rightTexts.size();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		for (int i = 0; i < leftCount; i++) {
			if (leftIcon != null) {
				srcRect.set(0, 0, leftIcon.getWidth(), leftIcon.getHeight());
				dstRect.set(left, offsetY, left + itemWidth, offsetY
						+ lineHeight);
				ColorUtils.drawBitmap(canvas, paint, srcRect, dstRect, leftIcon);
			}
			if (i < leftSize) {
				String text = leftTexts.get(i);
				int textWidth = textWidths.get(text);
				// Centers the text horizontally, for example slot width 20 and text width 12 give
				// left + 4.
				int textOffsetX = left + (itemWidth - textWidth) / 2;
				ColorUtils.drawText(canvas, paint, textOffsetX, textOffsetY, text);
			}
			left += itemWidth + itemSpacing;
		}
		// left is not reset, so the right group continues straight after the last left slot and
		// its spacing.
		paint.setColor(textColor2);
		for (int i = 0; i < rightCount; i++) {
			if (rightIcon != null) {
				srcRect.set(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
				dstRect.set(left, offsetY, left + itemWidth, offsetY
						+ lineHeight);
				ColorUtils.drawBitmap(canvas, paint, srcRect, dstRect, rightIcon);
			}
			if (i < rightSize) {
				String text = rightTexts.get(i);
				int textWidth = textWidths.get(text);
				int textOffsetX = left + (itemWidth - textWidth) / 2;
				ColorUtils.drawText(canvas, paint, textOffsetX, textOffsetY, text);
			}
			left += itemWidth + itemSpacing;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout pass, so widths are measured again after texts or textSize change.
		for (String text : leftTexts) {
			int textWidth = StringUtils.getStringWidth(text, textSize);
			textWidths.put(text, textWidth);
		}
		for (String text : rightTexts) {
			int textWidth = StringUtils.getStringWidth(text, textSize);
			textWidths.put(text, textWidth);
		}
	}

}
