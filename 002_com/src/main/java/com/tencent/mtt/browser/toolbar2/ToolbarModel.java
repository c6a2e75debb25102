/*
 * Holds the state the toolbar and address bar show for one browser tab: public fields for title,
 * URL, progress, security and bar layout, and a list of listeners told when a tab is attached to
 * or detached from the toolbar. Most can and is queries pass to the tab when one is set and
 * otherwise return false or an empty string; canScroll falls back to the visible field.
 * isNavigable reads only currentUrl. A listener is kept once, and listeners are notified in the
 * order they were added.
 */
package com.tencent.mtt.browser.toolbar2;

import android.view.View;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import com.tencent.mtt.browser.addressbar.AddressBarProgressController;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

public class ToolbarModel {

	public interface Listener {
		/**
		 * 当page被加入到工具栏时触发此事件
		 */
		public void onAttached(final ToolbarModel model);

		/**
		 * 当page从工具栏分离时触发此事件
		 */
		public void onDetached(final ToolbarModel model);
	}

	public ArrayList<Listener> listeners;

	public BrowserTab page;

	public String title;

	public String subtitle;

	public String addressText = "";

	public String currentUrl = "";

	/**
	 * Starts at 1; isLocked treats 0 as locked. resolveMode computes a mode but does not store it.
	 */
	public byte mode = 1;
	
	public byte type = -1;

	public Bundle extras = null;

	public SecurityInfo securityInfo = null;
	
	/**
	 * Read from settings once, when the model is built; later setting changes don't reach this
	 * field.
	 */
	public boolean floatBarEnabled = BrowserEngine.getInstance().getSettings()
			.isVideocacheChecked();

	public boolean isLoading = false;
	
	public boolean isSecure = false;

	public boolean locked = false;

	public boolean isPrivate = false;

	public AddressBarProgressController addressBar = new AddressBarProgressController();

	public int maxCount = 8;
	
	public int progress = 0;

	public int scrollX = 0;

	public int scrollY = 0;

	public int flags = 0;

	public boolean visible = true;

	public boolean fullscreen = false;
	/** Load state of the page shown: -1 none, 4 and 5 finished states, others loading steps. */
	public int pageStatus = -1;
	public boolean showDownloadProgress = false;
	public String progressTitle;
	public String progressText;
	public boolean progressShown = false;
	public boolean showReadModeTip = false;
	public boolean readModeTipShowing = false;
	public boolean readModeTipShown = false;
	/** The page asked (x5 header) that the swipe back/forward gesture stay off for it. */
	public boolean gestureDisabled = false;
	/** How far the page has scrolled the bar away, in pixels. */
	public int scrollOffset = 0;
	public boolean barLocked = false;
	public int barVisibility = View.VISIBLE;
	/** What the last change asks of the bar: 0 close the safety popup, 1 rerun the page checks. */
	public byte updateType = -1;
	public byte iconType = -1;


	
	public byte getMode() {
		return mode;
	}

	/**
	 * Returns 1 only when checkSpecial is true, address input is active and the page is not the
	 * home page; otherwise it returns 0. Without a tab, the home test checks whether addressText
	 * starts with the home URL prefix.
	 */
	public byte resolveMode(boolean checkSpecial) {
		boolean vertical = AddressBarController.getInstance().isInputActive();
		boolean homePage = page != null ? page.isHomePage2()
				: addressText != null && addressText.startsWith("qb://home");
		if (checkSpecial && vertical && !homePage)
			return (byte) 1;
		return (byte) 0;
	}

	public ToolbarModel() {
		this(null);
	}

	public ToolbarModel(final BrowserTab page_) {
		page = page_;

		listeners = new ArrayList<Listener>();
	}

	public void setMode(final byte mode_) {
		mode = mode_;
	}

	/**
	 * Only an X5 page container with a web view is told; a missing tab or page and any other page
	 * kind are ignored.
	 */
	public void notifyFloatBarChanged(boolean enabled) {
		if (page == null || page.getPage() == null) {
			return;
		}

		if (page.getPage() instanceof X5PageContainer) {
			X5PageContainer container = (X5PageContainer) page.getPage();
			if (null != container.getWebView()) {
				container.getWebView().onFloatAddressBarChanged(enabled);
			}
		}
	}

	public void notifyPageDetached(final BrowserTab page_) {
		for (final ToolbarModel.Listener l : listeners)
			l.onDetached(this);
	}

	/**
	 * Listeners are compared by identity, so a distinct listener that is equal by equals is still
	 * added.
	 */
	public void addListener(final ToolbarModel.Listener listener) {
		/* 查重 */
		for (int i = 0; i < listeners.size(); i++)
			if (listeners.get(i) == listener)
				return;

		listeners.add(listener);
	}

	public void notifyPageAttached(final BrowserTab page_) {
		/* 通知model的监听器: page被attach了 */
		for (final ToolbarModel.Listener l : listeners)
			l.onAttached(this);
	}

	/**
	 * ArrayList.remove drops only the first entry equal to the listener.
	 */
	public void removeListener(final ToolbarModel.Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Locked either by mode 0 or by the locked flag.
	 */
	public boolean isLocked() {
		return (mode == 0) || locked;
	}

	public boolean canGoBack() {
		return page != null ? page.canHandleBack(false) : false;
	}

	public boolean canGoForward() {
		return page != null ? page.consumeBack(false) : false;
	}

	public boolean canStop() {
		return page != null ? page.canGoForward() : false;
	}

	public boolean canRefresh() {
		return page != null ? page.canGoBackInPage() : false;
	}

	public boolean isFavorite() {
		return page == null ? false : LaunchController.isPrimaryKeyCode(page.getLoadMode());
	}

	public String getPageTitle() {
		return page != null ? page.getReferrer() : "";
	}

	/**
	 * With no tab or no page, the visible field is returned.
	 */
	public boolean canScroll() {
		return page != null && page.getPage() != null ? page.getPage().can(10) : visible;
	}

	public boolean isNavigable() {
		// False for an empty URL or one whose lower-cased form starts with the home URL prefix, so
		// an upper-case home URL also counts as not navigable.
		return !(TextUtils.isEmpty(currentUrl) || currentUrl.toLowerCase().startsWith("qb://home"));
	}
}
