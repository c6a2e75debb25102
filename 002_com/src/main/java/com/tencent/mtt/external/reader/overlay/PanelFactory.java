package com.tencent.mtt.external.reader.overlay;

import android.content.Context;

/** Makes the overlay's panels by kind: 5 and 8 the top bar, 7 the bottom bar. */
public class PanelFactory {
	private static PanelFactory instance = null;

	public static synchronized PanelFactory getInstance() {
		if (instance == null) {
			instance = new PanelFactory();
		}
		return instance;
	}

	/** The panel of the kind, or null for a kind the overlay does not have. */
	public OverlayPanel create(Context context, int kind) {
		switch (kind) {
		case 5:
		case 8:
			return new ToolbarPanel(context);
		case 7:
			return new BottomPanel(context);
		default:
			return null;
		}
	}
}
