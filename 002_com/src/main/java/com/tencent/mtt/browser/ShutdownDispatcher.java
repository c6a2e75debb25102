/*
 * Collects ShutdownHandler hooks, ignoring null, and when run calls shutdown on each in the order
 * added; an exception from one hook stops the rest.
 */
package com.tencent.mtt.browser;

import java.util.ArrayList;
import java.util.List;

public class ShutdownDispatcher implements Runnable {

	private List<ShutdownHandler> shutdownHooks = new ArrayList<ShutdownHandler>();;

	public void addShutdownHook(ShutdownHandler handler) {
		if (handler != null) {
			shutdownHooks.add(handler);
		}
	}

	@Override
	public void run() {
		for (ShutdownHandler sh : shutdownHooks) {
			if (sh != null) {
				sh.shutdown();
			}
		}
	}
}
