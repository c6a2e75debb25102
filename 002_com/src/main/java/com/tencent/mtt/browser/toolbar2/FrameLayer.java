/*
 * Implements a panel layer that is placed inside a host FrameLayout, filling it from the top-left,
 * rather than in its own window. attachTo stores the host. addToParent adds the layer and raises
 * it to the top. removeFromParent takes it out. updateLayout relays it out only while it is
 * attached. Keys that normal dispatch leaves unhandled go to the topmost child.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameLayer extends PanelLayer {
	/**
	 * Built in setup, which PanelLayer's constructor calls before this class's field initializers
	 * run; an initializer here would overwrite it.
	 */
	public FrameLayout.LayoutParams layoutParams;
	private FrameLayout parentLayout;

	public FrameLayer(Context context) {
		super(context);
	}

	@Override
	protected void setup() {
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	@Override
	public void updateLayout(ViewGroup.LayoutParams newParams) {
		// Changes apply only while the layer is attached and a host is stored; otherwise they are
		// dropped.
		if (parentLayout == null || !attached)
			return;
		parentLayout.updateViewLayout(this, newParams);
	}

	@Override
	public void attachTo(FrameLayout parent) {
		parentLayout = parent;
	}

	@Override
	public void addToParent() {
		// The attached check stops a call made while the layer is showing from adding it a second
		// time.
		if (parentLayout != null && !attached) {
			parentLayout.addView(this, layoutParams);
			// Moves the layer to the end of the child order so it draws over its siblings.
			parentLayout.bringChildToFront(this);
		} else if (parentLayout == null) {

		}
	}

	@Override
	public void removeFromParent() {
		if (parentLayout != null && attached)
			parentLayout.removeView(this);
		else if (parentLayout == null) {

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When normal dispatch leaves the key unhandled, the last child, which is drawn on top,
		// gets it directly.
		boolean result = super.dispatchKeyEvent(event);
		if (!result) {
			int index = getChildCount() - 1;
			if (index >= 0) {
				result = getChildAt(index).dispatchKeyEvent(event);
			}
		}
		return result;
	}
}
