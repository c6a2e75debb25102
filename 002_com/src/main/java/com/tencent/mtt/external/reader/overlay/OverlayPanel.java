package com.tencent.mtt.external.reader.overlay;

import android.widget.FrameLayout;

/**
 * A panel the reader overlay lays over the document: it is attached to the container first, then
 * set up, and later paused or released.
 */
public abstract class OverlayPanel {
	protected FrameLayout container = null;

	public void attach(FrameLayout container) {
		this.container = container;
	}

	/** Sets the panel up in its container; 0 means done. */
	public int initialize() {
		return 0;
	}

	public void pause() {
	}

	public void release() {
		container = null;
	}
}
