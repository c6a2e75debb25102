/*
 * Row view that ignores its data and shows only a centered hot-key hint button filling its
 * container.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

public class HotHintPage extends VideoItemView2 {
	ItemTextView hintView;
	public HotHintPage(Context context, EditableListView listView) {
		super(context, listView);
		initHint();
	}


	/**
	 * initViews must run first so that container exists before the hint is added to it.
	 */
	private void initHint(){
		initViews();
		hintView = VideoItemView2.createHotKeyButton(ResourceHelper.getStringById(R.string.video_history_hot_hint), "http://video.example/?ch=003002", 0);
		hintView.setGravity(Gravity.CENTER);
		container.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	/**
	 * Left empty so the hint stays the same whatever row data is bound.
	 */
	@Override
	public void bindData(HistoryItem obj) {
		
	}

}
