/*
 * Abstract receiver for events from ReaderOverlayController; subclasses report readiness and react
 * to events, and the final dispatch methods send commands back through an optional EventCallback.
 */
package com.tencent.mtt.external.reader.overlay;

abstract public class ReaderEventHandler {
	EventCallback callback = null;
	
	abstract public boolean isReady();

	/**
	 * Default is never busy; the controller's isInProgress returns this.
	 */
	public boolean isBusy() {
		return false;
	}

	abstract public void onSimpleEvent(int id);

	abstract public void onEvent(int event, int type, Object obj);

	abstract public void onTogglePrimary(boolean value, boolean disabled);

	abstract public void onToggleSecondary(boolean value, boolean disabled);

	abstract public void onFinish();

	public final void dispatchEvent(int cmd, Object arg0, Object arg1) {
		if (callback != null) {
			callback.handleEvent(cmd, arg0, arg1);
		}
	}

	/**
	 * Same as dispatchEvent with both arguments null.
	 */
	public final void dispatchSimpleEvent(int cmd) {
		if (callback != null) {
			callback.handleEvent(cmd, null, null);
		}
	}

	public final void setCallback(EventCallback callback) {
		this.callback = callback;
	}
}
