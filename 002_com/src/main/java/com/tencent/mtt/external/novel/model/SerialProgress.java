/*
 * Reading-progress record for one book. getProgressText turns a chapter position into a percent
 * label or a finished label. measureDigitWidth finds the widest of those labels for a font size
 * and caches it.
 */
package com.tencent.mtt.external.novel.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/**
 * 一个书的阅读进度对应的描述数据结构
 */
public class SerialProgress {
	public String bookId = null;
	public int cpId = 0; // 这个bookId对应的书源id

	/**
	 * cpId为0时用于计算阅读进度的集数id
	 */
	public int curSerialId = 0;

	public int totalSerialId = 0; // 本书的总集数

	public int status = 0; // 分集操作状态

	public int newTotalSerialId = 0; // 最新总集数

	public int serialCount = 0; // 记录书被阅读到第几集

	/** The total number of chapters when the download last finished (column extend_1). */
	public int extend1 = 0;

	/**
	 * Index 0 holds the cached font size and index 1 holds the width. The cache is static and has
	 * one entry, so it is shared by all instances, and each change of font size measures again.
	 */
	private static final int measureCache[] = { 0, 0 };

	/**
	 * Picks the widest digit, builds a two-digit percent label from it and the finished label,
	 * then measures each one with an unconstrained ThemeTextView. It keeps the largest of the
	 * measured width and the StringUtils width across both labels.
	 */
	public static int measureDigitWidth(int fontSize) {
		if (measureCache[0] != fontSize) {
			/* 简单计算 */
			int itemWidth = 0;
			int maxCharNum = 0;
			int maxWidthNum = 0;
			for (int iter = 0; iter < 10; iter++) {
				int length = StringUtils.getStringWidth(iter + "", fontSize);
				// Strict comparison keeps the first of several equally wide digits.
				if (length > itemWidth) {
					itemWidth = length;
					maxCharNum = iter;
				}
			}

			measureCache[0] = fontSize;
			// Reset so the max below covers only this font size.
			measureCache[1] = 0;

			/* 精确计算 */
			ThemeTextView tv = new ThemeTextView(BrowserEngine.getInstance()
					.getContext());
			tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setTextSize(fontSize);

			int parentWidth = BrowserEngine.getInstance().getScreenWidth();
			String itemCacheArr[] = new String[2];
			itemCacheArr[0] = ResourceHelper.getString(
					R.string.aos, new Object[] { maxCharNum + "" + maxCharNum }) + "%";
			itemCacheArr[1] = ResourceHelper.getStringById(R.string.aor);
			for (String oneItem : itemCacheArr) {
				tv.setText(oneItem);
				// UNSPECIFIED lets the view report its natural width, not one limited by the
				// screen.
				tv.measure(View.MeasureSpec.makeMeasureSpec(parentWidth,
						View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(parentWidth,
								View.MeasureSpec.UNSPECIFIED));
				maxWidthNum = Math.max(tv.getMeasuredWidth(),
						StringUtils.getStringWidth(oneItem, fontSize));
				measureCache[1] = Math.max(measureCache[1], maxWidthNum);
			}
		}
		return measureCache[1];
	}
	
	public String getProgressText(int totalSerialCount){
		String text = "";
		int serialId;
		// With cpId 0 progress comes from curSerialId; otherwise it comes from serialCount.
		if(cpId == 0){
			serialId = curSerialId;
		} else {
			serialId = serialCount;
		}
		// Reaching or passing the total shows the finished label and needs no division.
		if (serialId >= totalSerialCount) {
			text = ResourceHelper.getStringById(R.string.aor);
		}
		else {
			// Integer division truncates and the result is raised to at least 1. Example: 3 of 7
			// gives 300/7 = 42, so "42%", and 0 of 50 gives 1%.
			int percent = Math.max(1, serialId * 100 / totalSerialCount);
			if (percent < 100) {
				text = ResourceHelper.getString(R.string.aos,
						new Object[] { percent })
						+ "%";
			} else {
				text = ResourceHelper.getStringById(R.string.aor);
			}
		}
		return text;
	}

	@Override
	public String toString() {
		return "mBookId: " + bookId 
				+ " mCpId: " + cpId 
				+ " mCurSerialId: " + curSerialId + ", mTotalSerialId: "
				+ totalSerialId + ", mStatus: " + status
				+ ", mNewTotalSerialId: " + newTotalSerialId + " mSerialIds :"
				+ serialCount;
	}
}
