/*
 * An abstract row view for the video lists, plus two static helpers used by rows: a hot-key button
 * that opens a url, and a progress formatter. Subclasses fill the size fields and call initViews,
 * which reads itemHeight for the row's own layout params, so the height has to be set before it
 * runs. bindData then fills the row.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public abstract class VideoItemView2 extends QBFrameLayout {

	protected int itemHeight;
	protected int topPadding;
	protected int bottomPadding;
	protected int leftPadding;
	protected int rightPadding;
	protected int iconSize;
	protected int textSize;

	protected QBImageTextView titleLabel;
	protected QBImageTextView detailLabel;

	protected Context context;
	protected EditableListView listView;

	protected QBImageTextView label;
	protected SkinLinearLayout container;

	protected VideoPicCache delegate;
	protected int position = -1;

	public VideoItemView2(Context context, EditableListView list) {
		super(context);
		this.context = context;
		this.listView = list;
	}

	/**
	 * The button reports stat N313 for type 0 and N314 for any other type, then finishes the top
	 * function activity before opening the url in the browser.
	 */
	public static ItemTextView createHotKeyButton(String title, final String url, final int type) {
		final ItemTextView button = new ItemTextView(
				BrowserEngine.getInstance().getContext(),
				ResourceHelper
						.getColor(R.color.theme_color_setting_push_text_normal),
				ResourceHelper
						.getDimensionPixelOffset(com.android.browserirob.R.dimen.ae0));
		button.setItemText(
				title,
				ResourceHelper
						.getStringById(com.android.browserirob.R.string.video_history_hot_key),
				"theme_common_color_b1");
		button.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				if (type == 0) {
					StatManager3.getInstance()
							.reportBehaviorOnce("N313");
				}
				else {
					StatManager3.getInstance()
							.reportBehaviorOnce("N314");
				}

				FunctionWindowManager.getInstance().finishTopActivity();
				BrowserEngine.getInstance().openUrl(url, (byte) 1, 33);

			}
		});

		return button;
	}
	
	protected void initViews() {
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));
		container = new SkinLinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	

	/**
	 * Returns a whole percentage clamped to 1%..100%, or an empty string for a null item. For
	 * example, 30 of 120 played gives 25%; 1 of 1000 rounds down to 0 and shows 1%; 130 of 120
	 * shows 100%. A playedTime of -1 means 100%, and any other non-positive playedTime, or a
	 * totalTime of 0 or less, gives 1%.
	 */
	public static String formatProgress(HistoryItem item) {
		String progress = "";
		if (item != null) {
			if (item.totalTime > 0) {

				if (item.playedTime > 0) {
					int ratio = (int) (item.playedTime * 100 / item.totalTime);
					progress = ratio + "%";

					if (ratio == 0) {
						progress = "1%";
					} else if (ratio >= 100) {
						progress = "100%";
					}
				} else {
					if (item.playedTime == -1) {
						progress = "100%";
					} else {
						progress = "1%";
					}
				}
			} else {
				progress = "1%";
			}
		}
		return progress;
	}

	BaseFunctionPage page;
	HistoryItem data;

	public void setPage(BaseFunctionPage page2) {
		this.page = page2;
	}

	public abstract void bindData(HistoryItem data);

}
