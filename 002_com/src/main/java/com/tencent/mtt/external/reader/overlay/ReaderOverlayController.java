/*
 * Holds up to four overlay panels (page, scrollbar, toolbar, bottom) and one ReaderEventHandler,
 * and forwards calls to them. Each call does nothing while its target is null. Attach methods
 * create a panel on the first call only, attaching it to the container before initializing it.
 * Notify methods turn panel actions into onEvent codes on the handler, where a code such as 4005
 * or 4009 is shared and the type argument tells the payload apart. resetAll releases every panel
 * and detaches the handler; pauseAll pauses whatever is attached.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReaderOverlayController {

	PagePanel pagePanel = null;
	ScrollbarPanel scrollbar = null;
	Context context = null;
	ToolbarPanel toolbar = null;
	ReaderEventHandler eventHandler = null;
	BottomPanel bottomPanel = null;

	public ReaderOverlayController(Context context) {
		this.context = context;
	}

	/**
	 * Nulls the field after release, so a later attachBottomPanel builds a new panel.
	 */
	public void releaseBottomPanel()
	{
		if (bottomPanel != null)
		{
			bottomPanel.release();
			bottomPanel = null;
		}
	}
	public void updateBottomPanel()
	{
		if (bottomPanel != null)
		{
			bottomPanel.update();
		}
	}
	public void setScrollProgress(float progress) {
		if (scrollbar != null) {
			scrollbar.setScrollProgress(progress);
		}
	}

	public void clearPagePanel() {
		if (pagePanel != null) {
			pagePanel.release();
		}
	}

	public void setPageState(int state) {
		if (pagePanel != null) {
			pagePanel.setState(state);
		}
	}

	public void scheduleScrollbarHide() {
		if (scrollbar != null) {
			scrollbar.scheduleHide();
		}
	}

	/**
	 * Sets the per-index state first, then resets the panel's overall state to 0.
	 */
	public void updatePageState(int index, int state) {
		if (pagePanel != null) {
			pagePanel.updateState(index, state);
			pagePanel.setState(0);
		}
	}

	public void setBottomPanelInfo(Rect pdfRect, String pdf) {
		if (bottomPanel != null) {
			bottomPanel.setInfo(pdfRect, pdf);
		}
	}

	/**
	 * False when no handler is attached.
	 */
	public boolean isInProgress() {
		if (eventHandler != null) {
			return eventHandler.isBusy();
		}
		return false;
	}

	public void setBottomPanelFlag(boolean flag) {
		if (bottomPanel != null) {
			bottomPanel.setFlag(flag);
		}
	}

	/**
	 * 4009 with type 4 carries a Bundle; notifyVisibleEvent reuses 4009 with type 5 for a Boolean.
	 */
	public void sendBundleEvent(Bundle bundle) {
		if (eventHandler != null) {
			eventHandler.onEvent(4009, 4, bundle);
		}
	}

	/**
	 * 4010 with type 1 carries a Boolean, while notifyPageEvent sends 4010 with type 4 for a page
	 * object.
	 */
	public void notifyStateEvent(boolean state) {
		if (eventHandler != null) {
			eventHandler.onEvent(4010, 1, Boolean.valueOf(state));
		}
	}

	public void updateToolbarItem(Object item, String value) {
		if (toolbar != null) {
			toolbar.updateItem(item, value);
		}
	}

	public void setToolbarTitle(String title) {
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	public void notifyFlagChanged(boolean flag) {
		if (eventHandler != null) {
			eventHandler.onEvent(4006, 1, Boolean.valueOf(flag));
		}
	}

	/**
	 * 4005 with type 3 carries text, and notifyToggleEvent sends 4005 with type 2 and a Boolean.
	 */
	public void notifyTextEvent(String text) {
		if (eventHandler != null) {
			eventHandler.onEvent(4005, 3, text);
		}
	}

	public void notifyToggleEvent(boolean value) {
		if (eventHandler != null) {
			eventHandler.onEvent(4005, 2, Boolean.valueOf(value));
		}
	}

	/**
	 * 用来指示是否处于激活状态
	 */
	public boolean isActive() {
		// A showing page panel decides first. The handler's isReady is asked only when there is no
		// page panel or it is not showing. Result is false when neither exists.
		boolean result = false;
		if (pagePanel != null) {
			result = pagePanel.isShowing();
		}
		if (!result) {
			if (eventHandler != null) {
				result = eventHandler.isReady();
			}
		}
		return result;
	}

	public void finishEvent() {
		if (eventHandler != null) {
			eventHandler.onFinish();
		}
	}

	public void notifyPrimaryToggle(boolean value, boolean disabled) {
		if (eventHandler != null) {
			eventHandler.onTogglePrimary(value, disabled);
		}
	}

	public void notifySecondaryToggle(boolean value, boolean disabled) {
		if (eventHandler != null) {
			eventHandler.onToggleSecondary(value, disabled);
		}
	}

	public void notifyIntEvent(int value) {
		if (eventHandler != null) {
			eventHandler.onSimpleEvent(value);
		}
	}

	public void notifyVisibleEvent(boolean visible) {
		if (eventHandler != null) {
			eventHandler.onEvent(4009, 5, Boolean.valueOf(visible));
		}
	}

	public void setScrollRatio(float ratio) {
		if (scrollbar != null) {
			scrollbar.setScrollRatio(ratio);
		}
	}

	public void notifyPageEvent(Object currentPage) {
		if (eventHandler != null) {
			eventHandler.onEvent(4010, 4, currentPage);
		}
	}

	public void refreshPagePanel() {
		if (pagePanel != null) {
			pagePanel.refresh();
		}
	}

	public void hideScrollbar() {
		if (scrollbar != null) {
			scrollbar.release();
		}
	}

	/**
	 * Once the handler is set to null, every notify method does nothing and isInProgress returns
	 * false until a new handler is set.
	 */
	public void resetAll() {
		clearPagePanel();
		hideScrollbar();
		stopToolbar();
		releaseBottomPanel();
		setEventHandler(null);
	}

	public void showScrollbar() {
		if (scrollbar != null) {
			scrollbar.show();
		}
	}

	public void stopToolbar() {
		if (toolbar != null) {
			toolbar.release();
		}
	}

	/**
	 * Creates the panel once; later calls with another container are ignored.
	 */
	public void attachPagePanel(FrameLayout container) {
		if (pagePanel == null) {
			pagePanel = new PagePanel(context);
			pagePanel.attach(container);
			pagePanel.initialize();
		}
	}

	public void pauseAll() {
		if (pagePanel != null) {
			pagePanel.pause();
		}
		if (scrollbar != null) {
			scrollbar.pause();
		}
		if (toolbar != null) {
			toolbar.pause();
		}
		if (bottomPanel!=null)
		{
			bottomPanel.pause();
		}
	}

	/**
	 * Factory type 5 gives the plain toolbar, and attachToolbarWithMode asks for type 8. The
	 * callback is set before initialize runs.
	 */
	public void attachToolbar(FrameLayout container, EventCallback callback) {
		if (toolbar == null) {
			toolbar = (ToolbarPanel) PanelFactory.getInstance().create(context,
					5);
			toolbar.attach(container);
			toolbar.setCallback(callback);
			toolbar.initialize();
		}
	}

	public void attachToolbarWithMode(FrameLayout container, EventCallback callback) {
		if (toolbar == null) {
			toolbar = (ToolbarPanel) PanelFactory.getInstance().create(context,
					8);
			toolbar.attach(container);
			toolbar.setCallback(callback);
			toolbar.initialize();
		}
	}

	/**
	 * Factory type 7 must produce a BottomPanel, or the cast throws ClassCastException.
	 */
	public void attachBottomPanel(FrameLayout container) {
		if (bottomPanel == null) {
			bottomPanel = (BottomPanel) PanelFactory.getInstance().create(context,
					7);
			bottomPanel.attach(container);
			bottomPanel.initialize();
		}
	}

	public void attachScrollbar(FrameLayout container) {
		if (scrollbar == null) {
			scrollbar = new ScrollbarPanel(context);
			scrollbar.attach(container);
			scrollbar.initialize();
		}
	}

	/**
	 * Package-private; passing null detaches the handler, as resetAll does.
	 */
	void setEventHandler(ReaderEventHandler handler) {
		eventHandler = handler;
	}
}
