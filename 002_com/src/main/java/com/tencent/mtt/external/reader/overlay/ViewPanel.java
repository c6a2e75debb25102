package com.tencent.mtt.external.reader.overlay;

import android.widget.FrameLayout;

/** A panel that shows a view of its own in the container; a panel without one shows nothing. */
public abstract class ViewPanel extends OverlayPanel {
	protected FrameLayout view = null;

	public abstract void setMode(int mode);

	public abstract void setTitle(String title);

	public abstract FrameLayout createView();

	public abstract void setState(int state);

	@Override
	public int initialize() {
		view = createView();
		if (view != null && container != null) {
			container.addView(view);
		}
		return 0;
	}

	@Override
	public void release() {
		if (view != null && container != null) {
			container.removeView(view);
		}
		view = null;
		super.release();
	}
}
