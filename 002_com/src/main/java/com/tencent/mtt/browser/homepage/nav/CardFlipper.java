/*
 * A ViewFlipper base for account cards that shows one HomepageCard at a time from a list, using
 * two child views that subclasses build and fill. setData resets the position, and advance then
 * picks the next item, or the forced one, and asks showCurrentItem to render it. Clicks open the
 * current item's url through the current tab's home page, at most once a second. dismissCurrent
 * records the item's position on the account and removes the enclosing BaseAccountCard.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ViewFlipper;

import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.content.HomepageCard;

import java.util.ArrayList;

abstract public class CardFlipper extends ViewFlipper implements View.OnClickListener {

	/**
	 * The caller's list, held by reference and not copied.
	 */
	protected ArrayList<HomepageCard> items = null;
	/**
	 * -1 means nothing has been chosen since setData, so advance starts at (-1 + 1) % size = 0.
	 */
	protected int currentIndex = -1;
	/**
	 * -1 means none is forced; advance ignores any value outside 0..size-1.
	 */
	protected int forcedIndex = -1;
	protected HomepageCard currentItem = null;
	protected NaviCard account = null;

	protected View firstView = null;
	protected View secondView = null;

	/**
	 * Falls back to 22 when the parent is not a BaseAccountCard.
	 */
	private byte getParentStyle() {
		byte style = (byte) 22;
		ViewParent parent = getParent();
		if (parent != null && parent instanceof BaseAccountCard) {
			style = ((BaseAccountCard) parent).getCardType();
		}
		return style;
	}

	public CardFlipper(Context context) {
		super(context);

		// onClick only handles views with id 1, which is this view.
		setId(1);
		setOnClickListener(this);
		setFocusable(true);

		// These calls run before subclass field initializers, so the factories must not rely on
		// subclass fields.
		firstView = createFirstView();
		secondView = createSecondView();

		// firstView is child 0 and secondView child 1; showPreviousView and showNextView depend on
		// this order.
		addView(firstView);
		addView(secondView);
	}
	
	public void setForcedIndex(int index){
		forcedIndex = index;
	}
	
	public void setData(NaviCard account, ArrayList<HomepageCard> items) {
		this.account = account;
		this.items = items;
		
		currentItem = null;
		currentIndex = -1;
	}
	
	public void setAnimationEnabled(boolean enabled) {
		if (!enabled) {
			super.setAnimation(null);
		}
	}

	abstract protected View createFirstView();

	abstract protected View createSecondView();

	abstract protected boolean showCurrentItem();

	protected void onItemClicked() {
	}
	
	public void refresh(){
	}
	
	public int getLayoutId(){
		return forcedIndex;
	}

	/**
	 * With 3 items and currentIndex 2, nextIndex is (2 + 1) % 3 = 0; with forcedIndex 1 it is
	 * always 1.
	 */
	public boolean advance() {
		boolean showCurrent = false;

		if (items != null && items.size() >= 1) {

			// Prefer the forced index when it is in range, otherwise move on to the next item.
			int nextIndex = -1;
			if( forcedIndex>=0 && forcedIndex<items.size() ){
				nextIndex = forcedIndex;
			}else			
				nextIndex = (currentIndex + 1) % (items.size());

			// With a single item, or a forced index already shown, this returns true without
			// calling showCurrentItem again.
			if (currentIndex != -1 && nextIndex == currentIndex) {
				showCurrent = true;
			} else {
				currentIndex = nextIndex;
				currentItem = items.get(currentIndex);
				showCurrent = showCurrentItem();
			}
		}

		return showCurrent;
	}

	protected void removeFromParent() {
		ViewParent container = getParent();
		if (container instanceof BaseAccountCard) {
			BaseAccountCard card = (BaseAccountCard) container;
			card.setVisibility(View.GONE);

			ViewParent parent = card.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(card);
			}
		}
	}

	protected void dismissCurrent() {
		// Even without data the enclosing card is still removed.
		if (account == null || items == null || currentItem == null) {
			removeFromParent();
			return;
		}
		int id = -1;

		try {
			// guid holds the item's position, as set by FlipperContainer.onCardData; a non-numeric
			// guid leaves id at -1, so nothing is recorded.
			id = Integer.parseInt(currentItem.guid);
		} catch (Exception e) {

		}

		if (id != -1) {
			BrowserEngine.getInstance().getNaviCardManager().setExtraFlag(account, "" + id, true);
			CardManager.deleteCardImage(account, currentItem.imageRes);
		}
		removeFromParent();

	}

	/**
	 * The guards stop the two-child flipper from wrapping: showPrevious on the first child would
	 * move to the last.
	 */
	public void showPreviousView() {
		if (super.getCurrentView() != firstView) {
			super.showPrevious();
		}
	}

	public void showNextView() {
		if (super.getCurrentView() != secondView) {
			super.showNext();
		}
	}

	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		if (v.getId() == 1 && currentItem != null) {
			String url = currentItem.url;

			// Ignore clicks that follow the previous one within a second.
			if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
				if (!TextUtils.isEmpty(url)) {
					StatCollector.getInstance().recordAction(121);

					// Set only when a url is opened, so clicks on items with an empty url do not
					// start the one-second window.
					lastClickTime = System.currentTimeMillis();
					byte style = getParentStyle();
					Bundle b = NavItemView2.createExtraBundle(currentItem.reportTag);

					HomePageBase homePage = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
					if (homePage != null) {
						homePage.loadUrl2(url, 33,
								style, b);
					}

					onItemClicked();
				}
			}
		}
	}

	/**
	 * If the superclass throws IllegalArgumentException, stopFlipping is still called; other
	 * exceptions are ignored.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		} catch (Exception e) {
		}
	}

}
