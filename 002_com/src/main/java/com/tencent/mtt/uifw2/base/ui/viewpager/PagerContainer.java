/*
 * Wraps a full-size QBViewPager in a frame layout and can overlay a page indicator along the
 * bottom edge. The container registers itself for the pager's page-change and switch events. It
 * relays them to a PageChangeListener and, when one is set, a PageScrollListener. It records the
 * page held before a selection and whether a scroll start was reported, so that a scroll end
 * follows only a reported start. Page methods forward to the pager after converting foreign layout
 * params. The indicator setters create the indicator on demand, so they work before
 * setIndicatorVisible(true) has been called.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

public class PagerContainer extends QBFrameLayout implements com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.OnPageChangeListener, com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.OnPageSwitchListener {

	public QBViewPager viewPager;
	/**
	 * Created anew each time the indicator is shown; the reference is kept after the indicator is
	 * hidden.
	 */
	private QBPageIndicator indicator;
	/**
	 * Page held by the pager when the last selection arrived; onPageSettled reports it as the
	 * previous page.
	 */
	private int lastPosition;
	private PageChangeListener pageListener;
	private PageScrollListener scrollListener;
	/**
	 * Set only when a scroll start was sent to scrollListener, so that each start gets at most one
	 * matching end.
	 */
	private boolean scrollStarted;
	/**
	 * Tracks whether the indicator should be shown; this differs from indicator != null, because
	 * the object outlives its removal.
	 */
	private boolean indicatorAdded;
	
	public PagerContainer(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		ViewAlphaHelper.setup(this);
		viewPager = new QBViewPager(getContext());
		viewPager.addOnPageChangeListener(this);
		viewPager.setOnPageSwitchListener(this);
		// Both dimensions are MATCH_PARENT, so the pager fills the container under the indicator.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		addView(viewPager, params);
	}

	/**
	 * Reapplies the height that resetAlpha returns, so that a changed margin or drawable resizes
	 * the indicator. Nothing happens while the indicator has no layout params.
	 */
	private void updateIndicatorHeight() {
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		if (params != null) {
			int height = indicator.resetAlpha();
			params.height = height;
			updateViewLayout(indicator, params);
		}
	}

	@Override
	public void onPageSelected(int position) {
		lastPosition = viewPager.getCurrentItem();
		if (pageListener != null) {
			// The pager's current item is passed as the from page and the newly selected position
			// as the to page.
			pageListener.onPageSwitched(viewPager.getCurrentItem(), position);
		}
	}

	@Override
	public void onCurrentPageChanged(int position) {
		if (pageListener != null) {
			pageListener.onPageChanged(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (scrollListener != null) {
			scrollListener.onScrolled(position, offset, offsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int oldState, int state) {
		// Scroll start is reported only on a 0 to 1 change and scroll end on the next change to 0.
		// A settle is reported on any change to 0.
		if (oldState == 0
				&& state == 1) {
			if (scrollListener != null) {
				scrollListener.onScrollStarted(viewPager.getCurrentItem());
				scrollStarted = true;
			}
		} else if (state == 0) {

			// The end event carries the pager's horizontal scroll offset, not a page index.
			if (scrollListener != null
					&& scrollStarted) {
				scrollStarted = false;
				scrollListener.onScrollEnded(viewPager.getScrollX());
			}

			// A settle is sent even when no scroll start was reported, for example when the state
			// changes straight from 2 to 0.
			if (pageListener != null) {
				pageListener.onPageSettled(viewPager.getCurrentItem(), lastPosition);
			}
		}
	}

	public void setCurrentItem(int item) {
		if (viewPager != null)
			viewPager.switchToPage(item, 0, true);
	}

	public void scrollToPage(int page) {
		if (viewPager != null) {
			viewPager.scrollToPage(page);
		}
	}

	public int getCurrentItem() {
		// Returns 0 when there is no pager, which matches a valid first page.
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	public View getCurrentView() {
		// Treats the child index as the page index, so pages must stay in view order.
		return viewPager != null ? viewPager.getChildAt(getCurrentItem()) : null;
	}

	public View getPageView(int page) {
		return viewPager != null ? viewPager.getChildAt(page) : null;
	}

	public int getPageCount() {
		return viewPager != null ? viewPager.getPageCount() : 0;
	}

	/**
	 * Does nothing when the state is unchanged. Going true, false, true adds, removes, and then
	 * adds a fresh indicator.
	 */
	public void setIndicatorVisible(boolean show) {
		if (indicatorAdded != show) {
			indicatorAdded = show;
			if (show) {
				indicator = new QBPageIndicator(getContext());
				int height = indicator.resetAlpha();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						-1, height);
				// The indicator spans the full width and its height comes from resetAlpha,
				// anchored to the bottom over the pager.
				params.gravity = Gravity.BOTTOM;
				addView(indicator, params);
				// Links the pager and the indicator in both directions, so that each can drive the
				// other.
				viewPager.setIndicator(indicator);
				indicator.setViewPager(viewPager);
				// 始终放到最前面
				bringChildToFront(indicator);
			} else {
				// Removes the indicator only while it is still a direct child; the pager keeps its
				// reference to it.
				if (indicator != null && indicator.getParent() == this) {
					removeView(indicator);
				}
			}

		}
	}

	public void setIndicatorSize(int size) {
		if (!indicatorAdded) {
			setIndicatorVisible(true);
		}
		// Requires a non-null indicator, which the line above guarantees. The new margin is
		// applied through updateIndicatorHeight.
		indicator.bottomMargin = size;
		updateIndicatorHeight();
	}

	public void setIndicatorDrawable(Drawable drawable) {
		if (!indicatorAdded) {
			setIndicatorVisible(true);
		}
		indicator.uncheckedDrawable = drawable;
		updateIndicatorHeight();
	}

	public void setIndicatorBackground(Drawable drawable) {
		if (!indicatorAdded) {
			setIndicatorVisible(true);
		}
		indicator.checkedDrawable = drawable;
		updateIndicatorHeight();
	}

	public void setPageListener(PageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * Replaces a view's foreign layout params with QBViewPager.LayoutParams, copying width and
	 * height and setting widthFactor to 1. Views that have no params, or already have pager
	 * params, are left unchanged.
	 */
	public void prepareChildLayout(View view) {
		if (view != null) {
			ViewGroup.LayoutParams olp = view.getLayoutParams();
			if (olp != null && !(olp instanceof QBViewPager.LayoutParams)) {
				QBViewPager.LayoutParams vpLP = new QBViewPager.LayoutParams();
				vpLP.height = olp.height;
				vpLP.width = olp.width;
				vpLP.widthFactor = 1f;
				view.setLayoutParams(vpLP);
			}
		}
	}
	public void addPage(View view, int position) {
		if (viewPager != null) {
			prepareChildLayout(view);
			// The position is a child index inside the pager and is passed straight to addView.
			viewPager.addView(view, position);
		}
	}

	public void appendPage(View view) {
		if (viewPager != null) {
			prepareChildLayout(view);
			viewPager.addView(view);
		}
	}

	public void removePageAt(int index) {
		if (viewPager != null) {
			viewPager.removeViewAt(index);
		}
	}

	public void removeAllPages() {
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
	}

	/**
	 * Adds an extra listener on the pager itself, alongside this container, which stays
	 * registered.
	 */
	public void addPageListener(QBViewPager.OnPageChangeListener pageListener) {
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
		}
	}
}
