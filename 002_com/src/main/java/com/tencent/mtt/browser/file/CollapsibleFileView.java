/*
 * Extends a file list row so that, if its collapsible flag is set, expanding disables the row and
 * hides its arrow, while collapsing re-enables it and shows the arrow; either way a relayout and
 * redraw follow.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.view.View;

public class CollapsibleFileView extends FileListItemView {
	boolean collapsible = true;
	public CollapsibleFileView(Context context, int type, boolean collapsible) {
		super(context, type);
		this.collapsible = collapsible;
		
	}

	@Override
	public void expandLayout() {
		if (collapsible) {
			setEnabledState(false);
			if (arrowView != null) {
				arrowView.setVisibility(View.GONE);
			}
		}
		requestLayout();
		invalidate();

	}
	@Override
	public void collapseLayout() {
		if (collapsible) {
			setEnabledState(true);
			if (arrowView != null) {
				arrowView.setVisibility(View.VISIBLE);
			}
		}
		requestLayout();
		invalidate();

	}
}
