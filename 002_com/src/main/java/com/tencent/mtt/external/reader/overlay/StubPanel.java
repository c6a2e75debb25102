/*
 * ViewPanel that ignores mode, title and state changes, and whose createView returns null, so it
 * builds no view.
 */
package com.tencent.mtt.external.reader.overlay;

import android.widget.FrameLayout;

public class StubPanel extends ViewPanel {

	@Override
	public void setMode(int mode) {
		
	}

	@Override
	public void setTitle(String title) {
		
	}

	@Override
	public FrameLayout createView() {
		return null;
	}

	@Override
	public void setState(int state) {

	}

}
