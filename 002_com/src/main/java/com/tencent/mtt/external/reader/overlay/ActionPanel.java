package com.tencent.mtt.external.reader.overlay;

import android.content.Context;

/**
 * A panel that acts for one reader mode: it handles the overlay's commands, reports to the
 * controller, and sends its own events to the reader through the callback.
 */
public abstract class ActionPanel extends OverlayPanel {
	protected Context context;
	/** The overlay the panel reports to; overlay names the same controller. */
	protected ReaderOverlayController controller = null;
	protected ReaderOverlayController overlay = null;
	protected EventCallback callback = null;
	/** 1 while the page content is ready, 0 before. */
	protected int pageState = 0;
	/** The value handed to the controller when the panel hides. */
	protected int pendingValue = 0;

	public ActionPanel(Context context) {
		this.context = context;
	}

	/** Handles a command; false when the panel does not handle it. */
	protected abstract boolean handleEvent(int cmd, Object arg0, Object arg1);

	protected void sendEvent(int cmd, Object arg0, Object arg1) {
		if (callback != null) {
			callback.handleEvent(cmd, arg0, arg1);
		}
	}

	/** Redraws the panel's part of the container. */
	protected void refresh() {
		if (container != null) {
			container.invalidate();
		}
	}

	protected void onHide() {
	}

	protected void onFinish() {
	}

	/** Handles the back key; false lets the reader go back. */
	public boolean onBack() {
		return false;
	}

	protected void onToggleMode(int mode, int value) {
	}

	public void onReset() {
	}

	public void showHint() {
	}
}
