/*
 * Acts as the base for layers that host views. Subclasses decide where the layer goes through
 * setup, addToParent, removeFromParent and updateLayout. The attached flag follows window
 * attachment, and subclasses check it before adding, removing or relaying out.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

public abstract class PanelLayer extends QBFrameLayout {
	protected boolean attached;

	public PanelLayer(Context context) {
		super(context);
		// Runs before subclass field initializers and constructor bodies, so setup must not rely
		// on subclass state set there.
		setup();
	}

	protected abstract void setup();

	public abstract void updateLayout(ViewGroup.LayoutParams newParams);

	/**
	 * Does nothing by default; FrameLayer uses it to store its host.
	 */
	public void attachTo(FrameLayout parent) {

	}

	public abstract void addToParent();

	public abstract void removeFromParent();

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

}
