/*
 * Action panel with a two-state mode that command 4005 flips and onBack switches off. Each flip
 * updates the flag, label and toggle through the controller. When the controller reports progress,
 * the flip also sets the secondary toggle and page state 2, and command 22 is then sent out.
 * onHide, onFinish and onToggleMode copy the current mode onto the primary or secondary toggle.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.os.Bundle;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class TogglePanel extends ActionPanel {

	private int modeState;
	private final int offValue = 0;
	private final int onValue = 1;

	public TogglePanel(Context context) {
		super(context);
	}

	@Override
	public int initialize() {
		super.initialize();
		controller.notifyTextEvent(ResourceHelper.getStringById(R.string.akq));
		controller.notifyToggleEvent(false);
		this.modeState = offValue;
		// initialize ends by calling finishEvent on the controller, after the label and toggle are
		// set to the off state.
		controller.finishEvent();
		return 0;
	}

	@Override
	protected boolean handleEvent(int cmd, Object arg0, Object arg1) {
		boolean result = true;
		switch (cmd) {
		case 19:
			// arg1 must be an Integer here; only 0 turns the toggle on.
			int id = ((Integer) arg1).intValue();
			if (id == 0) {
				controller.notifyToggleEvent(true);
			}
			break;
		case 4005:
			// Read once before the flip, so both branches use the same progress state.
			boolean primaryState = controller.isInProgress();
			if (modeState == offValue) {
				modeState = onValue;
				controller.notifyFlagChanged(false);
				controller.notifyTextEvent(ResourceHelper.getStringById(R.string.akr));
				controller.notifyToggleEvent(true);
				if (primaryState) {
					controller.notifySecondaryToggle(true, true);
					controller.setPageState(2);
				}
			} else {
				modeState = offValue;
				controller.notifyFlagChanged(true);
				controller.notifyTextEvent(ResourceHelper.getStringById(R.string.akq));
				controller.notifyToggleEvent(true);
				if (primaryState) {
					controller.notifySecondaryToggle(false, true);
					controller.setPageState(2);
				}
			}
			sendEvent(22, null, null);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void onHide() {
		if (controller.isInProgress()) {
			controller.notifySecondaryToggle(modeState == offValue, true);
			controller.setPageState(2);
		}

		// Only in the off mode does hiding forward pendingValue and show the scrollbar.
		if (modeState == offValue) {
			controller.notifyIntEvent(pendingValue);
			controller.showScrollbar();
		}
	}

	@Override
	public boolean onBack() {
		boolean processed = false;
		if (modeState == onValue) {
			modeState = offValue;
			controller.notifyFlagChanged(true);
			controller.notifyTextEvent(ResourceHelper.getStringById(R.string.akq));
			controller.notifyToggleEvent(true);
			if (controller.isInProgress()) {
				controller.notifySecondaryToggle(false, true);
				controller.setPageState(2);
			}
			// The receiver of command 20000 can set "handleBack" in this bundle; if it does not,
			// getBoolean returns false and back is not consumed. In the off mode back is never
			// consumed.
			Bundle bundle = new Bundle();
			sendEvent(20000, null, bundle);
			if (bundle != null) {
				processed = bundle.getBoolean("handleBack");
			}
		}
		return processed;
	}

	@Override
	protected void onToggleMode(int mode, int value) {
		// Acts only while the controller is not active. In progress it uses the secondary toggle
		// and page state 2, otherwise the primary toggle and state 1; in both cases the toggle
		// value is true when the mode is off.
		if (!controller.isActive()) {
			if (controller.isInProgress()) {
				controller.setPageState(2);
				if (modeState == offValue) {
					controller.notifySecondaryToggle(true, true);
				} else {
					controller.notifySecondaryToggle(false, true);
				}
			} else {
				controller.setPageState(1);
				if (modeState == offValue) {
					controller.notifyPrimaryToggle(true, true);
				} else {
					controller.notifyPrimaryToggle(false, true);
				}

			}
		}
	}

	@Override
	protected void onFinish() {
		if (controller.isInProgress()) {
			controller.notifySecondaryToggle(modeState == offValue, true);
			controller.setPageState(2);
		}
	}

}
