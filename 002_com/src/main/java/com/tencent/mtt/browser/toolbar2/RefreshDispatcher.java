package com.tencent.mtt.browser.toolbar2;

import java.util.ArrayList;

public class RefreshDispatcher {

	ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();
	
	/**
	 * Calls onExitToBackground on each listener in registration order, once for every time it was
	 * added. Listeners must not add or remove during the loop, or the iterator throws.
	 */
	public void notifyListeners() {
		if (listeners != null) {
			// Notify everybody that may be interested.
			if ( listeners.size() > 0 ) {
				for (Refreshable l : listeners) {
					l.onExitToBackground();
				}
			}
		}
	}
	
	public void addListener(Refreshable sw) {
		listeners.add(sw);
	}
	
	public void removeListener(Refreshable sw) {
		listeners.remove(sw);
	}	
}
