/*
 * Keeps one state for the whole panel and a sparse map from page index to page state, and shows
 * the map's size in a TextView centred at the bottom of the container. The indicator starts
 * hidden. updateState only edits the map and does not redraw, so the shown count changes at the
 * next setState or refresh. Values set before initialize are kept and shown at the first refresh
 * after it.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The page indicator over the document: state 0 hides it; any other state shows the number of
 * pages whose own state is set.
 */
public class PagePanel extends OverlayPanel {
	final Context context;
	TextView indicator = null;
	int state = 0;
	final SparseIntArray pageStates = new SparseIntArray();

	public PagePanel(Context context) {
		this.context = context;
	}

	@Override
	public int initialize() {
		indicator = new TextView(context);
		indicator.setVisibility(View.GONE);
		if (container != null) {
			container.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		return 0;
	}

	public void setState(int state) {
		this.state = state;
		refresh();
	}

	public void updateState(int index, int state) {
		if (state == 0) {
			// Removing the entry on state 0 keeps only set pages in the map, so its size is the
			// count. Putting index 3 twice still counts once.
			pageStates.delete(index);
		} else {
			pageStates.put(index, state);
		}
	}

	public void refresh() {
		if (indicator != null) {
			indicator.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
			indicator.setText(String.valueOf(pageStates.size()));
		}
	}

	public boolean isShowing() {
		return indicator != null && indicator.getVisibility() == View.VISIBLE;
	}

	@Override
	public void release() {
		if (indicator != null && container != null) {
			container.removeView(indicator);
		}
		indicator = null;
		super.release();
	}
}
