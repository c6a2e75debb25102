/*
 * A scrolling list that holds MultiWindowItem rows and relays their click events to a
 * MultiWindowPanel. Rows call selectItem, closeItem and removeItem, which forward to the panel's
 * requestRemoveTab, onTabUpdated and onTabTapped; each does nothing when the row or the panel is
 * null. blockTouch and endTouch switch whether touches reach the scroll view.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;

public class MultiWindowItemList extends OrientedScrollView
{

	/**
	 * When false, onTouchEvent consumes every event without scrolling; blockTouch clears it and
	 * endTouch sets it.
	 */
	private boolean touchEnabled = true;

	public MultiWindowPanel listener;

	/** Where the list's top edge sits in the panel, which lays it out (see MultiWindowPanel.updateListHeight). */
	int topOffset;

	public MultiWindowItemList(Context context)
	{
		super(context);
		this.isVertical();
	}

	private void isVertical() {
		this.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_simple_item_bkg_color_normal));
	}

	/**
	 * Highlights the title of each row whose tab id the manager reports a window for; other
	 * children and rows keep their current colour.
	 */
	public void onShelfRefreshed()
	{
		View childView;
		MultiWindowItem childItem;
		for (int i = 0; i < this.getChildCount(); i++)
		{
			childView = this.getChildAt(i);

			if ((childView == null) || (!(childView instanceof MultiWindowItem)))
				continue;
			childItem = (MultiWindowItem)childView;
			if (MultiWindowManager.getInstance().hasWindowAt(childItem.info.tabId))
			{
				childItem.titleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_item_text_highlight));
			}
		}
	}

	public void selectItem(MultiWindowItem item)
	{
		if ((item == null) || (listener == null))
			return;

		this.listener.requestRemoveTab(item);
	}

	public void onRefreshStopped()
	{
		this.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_simple_item_bkg_color_normal));
	}

	/**
	 * Sets each row's close-button margin: aaz when shown and aay otherwise, the same values a row
	 * gets on creation in landscape and in portrait.
	 */
	public void setCloseButtonsShown(boolean shown)
	{
		View childView;
		MultiWindowItem childItem;
		for (int i = 0; i < this.getChildCount(); i++)
		{
			childView = this.getChildAt(i);
			if ((childView == null) || (!(childView instanceof MultiWindowItem)))
				continue;
			childItem = (MultiWindowItem)childView;
			if ((childItem == null) || (childItem.closeButton == null)){
				continue;
			}
			FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) childItem.closeButton.getLayoutParams();
			if (shown)
				layoutParam.rightMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.aaz);
			else {
				layoutParam.rightMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.aay);
			}
			childItem.updateViewLayout(childItem.closeButton, layoutParam);
		}
	}

	public void closeItem(MultiWindowItem item)
	{
		if ((item == null) || (listener == null))
			return;
		this.listener.onTabUpdated(item);
	}

	public void removeItem(MultiWindowItem item)
	{
		if ((item == null) || (listener == null))
			return;
		this.listener.onTabTapped(item);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		if (this.touchEnabled == false)
		{
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setTopOffset(int offset)
	{
		this.topOffset = offset;
	}

	public void endTouch()
	{
		this.touchEnabled = true;
	}

	public void blockTouch()
	{
		this.touchEnabled = false;
	}

	public void addItem(MultiWindowItem item)
	{
		// Attaching sets the row's listener, which its click handlers need; a null row is ignored.
		if (item != null)
		{
			item.listener = this;
			this.addView(item);
		}
	}
}
