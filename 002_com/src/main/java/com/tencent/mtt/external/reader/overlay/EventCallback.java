package com.tencent.mtt.external.reader.overlay;

/** Receives the overlay's events: a command number and up to two arguments. */
public interface EventCallback {
	void handleEvent(int cmd, Object arg0, Object arg1);
}
