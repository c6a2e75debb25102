/*
 * Keeps one child, picked by anchorId, docked to one side, and shrinks every other fill-parent
 * child so it leaves room for that child. getAnchorView finds the anchor. onMeasure reads the
 * anchor's gravity and size and writes them as margins into the other children's
 * FrameLayout.LayoutParams before the normal FrameLayout measure runs. setAnchorId requests a new
 * layout so the margins are worked out again.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AnchorFrameLayout extends FrameLayout {
	public int anchorId = -1;

	public AnchorFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Returns the first child whose id equals anchorId, or null when no anchor id is set, there
	 * are no children, or no child matches.
	 */
	public View getAnchorView() {
		int count = getChildCount();
		if (anchorId != -1 && count != 0) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getId() == anchorId)
					return child;
			}
		}
		return null;
	}

	/**
	 * Only a changed id requests layout, because onMeasure is where the margins are reapplied.
	 */
	public void setAnchorId(int id) {
		if (id != anchorId) {
			anchorId = id;
			requestLayout();
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalGravity = 0;
		int horizontalGravity = 0;
		int count = getChildCount();
		boolean anchorMissing = true;
		boolean anchorNotVisible = false;
		LayoutParams directionSrc = null;
		View anchor = getAnchorView();
		if (anchor != null) {
			// Only GONE counts as hidden; an INVISIBLE anchor still keeps its space.
			anchorNotVisible = anchor.getVisibility() == FrameLayout.GONE;
			directionSrc = (android.widget.FrameLayout.LayoutParams) anchor.getLayoutParams();
			// Only an exact single gravity matches. A combined value such as LEFT|TOP hits no
			// case, and then the children's margins are left as they were.
			switch (directionSrc.gravity) {
			case Gravity.LEFT:
				horizontalGravity = Gravity.LEFT;
				break;
			case Gravity.TOP:
				verticalGravity = Gravity.TOP;
				break;
			case Gravity.RIGHT:
				horizontalGravity = Gravity.RIGHT;
				break;
			case Gravity.BOTTOM:
				verticalGravity = Gravity.BOTTOM;
				break;
			}
			anchorMissing = false;
		}

		// Fill-parent children leave room for the anchor on the side it is docked to
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getId() == anchorId)
				continue;
			LayoutParams params = (android.widget.FrameLayout.LayoutParams) child.getLayoutParams();

			// Example: an anchor with gravity BOTTOM and height 120 gives each fill-height child
			// bottomMargin 120 and topMargin 0. When the anchor is gone or missing, both margins
			// go back to 0. If the anchor docks left or right, vertical margins are not touched.
			if (params.height == LayoutParams.MATCH_PARENT) {
				if (anchorMissing || anchorNotVisible) {
					params.topMargin = 0;
					params.bottomMargin = 0;
				} else
					switch (verticalGravity) {
					case Gravity.TOP:
						params.topMargin = directionSrc.height;
						params.bottomMargin = 0;
						break;
					case Gravity.BOTTOM:
						params.bottomMargin = directionSrc.height;
						params.topMargin = 0;
						break;
					}
			}

			if (params.width == LayoutParams.MATCH_PARENT) {
				if (anchorMissing || anchorNotVisible) {
					params.leftMargin = 0;
					params.rightMargin = 0;
				} else
					switch (horizontalGravity) {
					case Gravity.LEFT:
						params.leftMargin = directionSrc.width;
						params.rightMargin = 0;
						break;
					case Gravity.RIGHT:
						params.rightMargin = directionSrc.width;
						params.leftMargin = 0;
						break;
					}
			}
		}

		// The margins must be written before this call, because FrameLayout measures children with
		// their current margins.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
