/*
 * Implements a panel layer shown as its own window through the WindowManager. Adding, removing or
 * relaying out a child calls updateLayout(null). That call works out a width and height from the
 * children's FrameLayout params and passes a new WindowManager.LayoutParams back into
 * updateLayout, which applies it while attached. addToParent and removeFromParent add and remove
 * the window. Keys left unhandled go to the top child, or to the engine's key helper when the
 * panel has no children.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class WindowPanel extends PanelLayer {
	private WindowManager windowManager;

	/**
	 * Created in setup during the PanelLayer constructor; because this field has no initializer,
	 * that value stays.
	 */
	protected WindowManager.LayoutParams windowParams;

	public WindowPanel(Context context) {
		super(context);
		Object wm = context.getSystemService(Context.WINDOW_SERVICE);
		windowManager = (WindowManager) wm;
	}

	/**
	 * Copies only the listed fields; every other WindowManager.LayoutParams field keeps its
	 * default in the copy.
	 */
	private WindowManager.LayoutParams copyParams(WindowManager.LayoutParams other) {
		WindowManager.LayoutParams copy = new WindowManager.LayoutParams();
		copy.width = other.width;
		copy.height = other.height;
		copy.flags = other.flags;
		copy.softInputMode = other.softInputMode;
		copy.format = other.format;
		copy.gravity = other.gravity;
		copy.x = other.x;
		copy.y = other.y;
		copy.horizontalMargin = other.horizontalMargin;
		copy.verticalMargin = other.verticalMargin;
		copy.type = other.type;
		copy.token = other.token;
		return copy;
	}

	@Override
	protected void setup() {
		WindowManager.LayoutParams newParams = new WindowManager.LayoutParams();
		newParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		newParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		newParams.gravity = Gravity.LEFT | Gravity.TOP;
		newParams.format = PixelFormat.TRANSLUCENT;
		newParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		// With FLAG_NOT_TOUCH_MODAL, touches outside this window's area go to the windows behind
		// it.
		newParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// FLAG_HARDWARE_ACCELERATED is added only on SDK 11 and up.
		if (DeviceUtils2.getSdkVersion() >= 11) {
			newParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		}
		windowParams = newParams;

	}

	@Override
	public void updateLayout(ViewGroup.LayoutParams lpa) {
		if (lpa != null) {
			if (lpa instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) lpa;
				// Only a change in width, height or flags replaces windowParams; params that
				// differ only in other fields are ignored.
				if (params.height != windowParams.height || params.width != windowParams.width
						|| params.flags != windowParams.flags) {
					windowParams = params;
					if (attached) {
						windowManager.updateViewLayout(WindowPanel.this, windowParams);
					}
				}
			}
		} else {
			// Size the window from the children: fill if any child fills, else the largest exact size

			int count = getChildCount();
			// With no children, the window is removed if it is showing, and windowParams keeps its
			// last size.
			if (count == 0) {
				if (attached)
					windowManager.removeView(this);
				return;
			}

			int maxWidth = 0;
			int maxHeight = 0;
			boolean fillWidth = false;
			boolean fillHeight = false;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child != null && child.getLayoutParams() != null
						&& child.getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams) {
					android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) child
							.getLayoutParams();
					// Example: children sized 300x200 and MATCH_PARENTx100 give a window
					// MATCH_PARENT wide and 200 high; MATCH_PARENT on any child wins for that
					// axis.
					fillWidth |= (params.width == android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
					fillHeight |= (params.height == android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
					if (params.width == android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
							|| params.height == android.widget.FrameLayout.LayoutParams.WRAP_CONTENT) {
						// WRAP_CONTENT on either side throws, because the window size is taken
						// only from exact or fill sizes.
						throw new IllegalArgumentException(
								"view to add into panel layer should have only exact size or fill_parent!");
					} else {
						if (params.width > 0)
							maxWidth = Math.max(maxWidth, params.width);
						if (params.height > 0)
							maxHeight = Math.max(maxHeight, params.height);
					}
				}
			}

			// A copy is changed instead of windowParams itself, so the comparison in the recursive
			// call sees the new size and updates the window.
			WindowManager.LayoutParams params = copyParams(windowParams);
			params.width = fillWidth ? WindowManager.LayoutParams.MATCH_PARENT : maxWidth;
			params.height = fillHeight ? WindowManager.LayoutParams.MATCH_PARENT : maxHeight;
			updateLayout(params);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads pass through this one, so every add resizes the
		// window.
		super.addView(child, index, params);
		updateLayout(null);
	}

	@Override
	public void addToParent() {
		// The getParent() check stops a panel that is already placed somewhere from being added
		// again.
		if (!attached && getParent() == null)
			windowManager.addView(WindowPanel.this, windowParams);
	}

	@Override
	public void removeFromParent() {
		if (attached)
			windowManager.removeView(WindowPanel.this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = super.dispatchKeyEvent(event);
		if (!res) {
			int size = getChildCount();
			if (size - 1 >= 0) {
				View child = getChildAt(size - 1);
				res = child.dispatchKeyEvent(event);
			} else {
				// With no children, the key goes to the engine's key event helper.
				res = BrowserEngine.getInstance().getKeyEventHelper().handleKeyEvent(event);
			}
		}
		return res;
	}

	@Override
	public void removeView(View view) {
		// Shrinks the window, or removes it, after the child is gone.
		super.removeView(view);
		updateLayout(null);

	}

	@Override
	public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
		// Passes a child's new size on to the window size.
		super.updateViewLayout(view, params);
		updateLayout(null);
	}
}
