/*
 * Scrolls its children along one axis as a single linear strip, with rubber-band overscroll,
 * flinging, an animated snap back into bounds and a fading scrollbar thumb. onLayout stacks the
 * children and computes contentSize. scrollPos holds the content offset, which is 0 at the start
 * and negative once scrolled forward, and each move goes through scrollByOffset so the View scroll
 * stays at -scrollPos. Touches pass from onInterceptTouchEvent to onTouchEvent, which drags
 * through scrollByInternal; releaseTouch then either snaps back with scrollTo or starts a fling on
 * the FlingScroller. computeScroll turns each scroller step into a delta, and when a fling or snap
 * ends, onRefreshStopped either snaps again or reports settling to the ScrollListeners.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.FlingScroller;

import java.util.ArrayList;

/**
 * Implements ScrollDispatch.Scrollable through canScrollForward and canScrollBackward.
 */
public class OrientedScrollView extends SkinnableViewGroup implements ScrollDispatch.Scrollable {
	/**
	 * Current gesture phase. It is only changed through onCardClicked, which also stops the
	 * scroller when the new phase is not TOUCH_STATE_SCROLLING.
	 */
	private int touchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	/**
	 * Set once a drag passes touchSlop, or when a touch lands on a running animation; while in
	 * this phase, moves scroll the content.
	 */
	private static final int TOUCH_STATE_DOWN = 1;
	/**
	 * A fling, or a snap-back started by scrollTo, is running.
	 */
	private static final int TOUCH_STATE_SCROLLING = 2;

	/**
	 * Lower limit on the vertical thumb length; the horizontal thumb uses a fixed 10 px limit
	 * instead.
	 */
	static final int minThumbSize = DimenConstants.Dp15;

	/**
	 * Pointer whose moves drive the drag; it is replaced on ACTION_POINTER_DOWN and by
	 * handlePointerUp.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	/**
	 * contentSize is the laid-out length of all visible children plus padding along the axis.
	 * scrollPos stays within viewport - contentSize .. 0 when in bounds; a positive value, or one
	 * below that range, is overscroll.
	 */
	int contentSize = 0, scrollPos;

	int orientation = LinearLayout.VERTICAL;

	boolean startOverscrollEnabled = true, endOverscrollEnabled = true;
	/**
	 * Overscroll limits used only while dragging or flinging. The matching enabled flags must be
	 * true for them to apply.
	 */
	int startOverscrollDistance = 0, endOverscrollDistance = 0;

	/**
	 * inBoundsAnimation makes scrollByInternal apply the hard bound rules during a snap-back.
	 * flinging makes computeScroll call onRefreshStopped once the scroller finishes.
	 */
	boolean inBoundsAnimation = false, flinging = false;

	/**
	 * Last scroller coordinate read; computeScroll subtracts successive readings, so only
	 * differences matter, not absolute values.
	 */
	int lastScrollerPos, minFlingVelocity;

	FlingScroller scroller;
	/**
	 * Thumb alpha: 100 while scrolling, then stepped down to 0 by fadeHandler.
	 */
	int scrollbarAlpha;

	int scrollbarTopInset = 0, scrollbarBottomInset = 0, verticalBarMargin, verticalBarThickness;
	private int scrollbarStartInset, scrollbarEndInset, horizontalBarMargin, horizontalBarThickness;

	Drawable scrollbarThumb;

	boolean drawScrollbar = true;

	protected ArrayList<ScrollListener> scrollListeners;

	/**
	 * downX/downY anchor the slop test; lastTouchX/lastTouchY are the point the next drag delta is
	 * measured from.
	 */
	private int touchSlop, downX, downY;
	int lastTouchX, lastTouchY;

	private long lastAnimTime;

	Handler fadeHandler;

	byte modeFlag;

	protected VelocityTracker velocityTracker;

	private boolean flingDisabled;

	/**
	 * Set when ScrollDispatch takes a gesture; later events are then ignored until the next
	 * ACTION_DOWN, UP or CANCEL.
	 */
	private boolean intercepted;
	private Rect tempRect = new Rect();

	private boolean centerContent = false;

	/**
	 * onScrolled receives the new scrollPos value. onScrollSettled fires after an animation ends
	 * with the position in bounds.
	 */
	public interface ScrollListener {
		void onScrollSettled();
		void onScrolled(int delta);
	}

	public OrientedScrollView(Context context) {
		super(context);
		ViewConfiguration conf = ViewConfiguration.get(context);

		// Both values come scaled to the display density, so they are in pixels.
		touchSlop = conf.getScaledTouchSlop();
		minFlingVelocity = conf.getScaledMinimumFlingVelocity();
		scroller = new FlingScroller(context);

		horizontalBarThickness = DimenConstants.Dp6B;
		horizontalBarMargin = DimenConstants.Dp0;
		scrollbarAlpha = 0;

		// Also loads the vertical thumb drawable.
		setOrientation((byte) LinearLayout.VERTICAL);
		verticalBarThickness = DimenConstants.Dp6B;
		verticalBarMargin = DimenConstants.Dp0;
		initFadeHandler();

		setOverscrollEnabled(true);
	}

	/**
	 * Repeating the current state does nothing. Switching to any other state than scrolling clears
	 * flinging and stops the scroller, so a new touch or a release without a fling halts a running
	 * animation.
	 */
	private void onCardClicked(int touchState) {
		if (touchState != this.touchState) {
			this.touchState = touchState;
			if (touchState != TOUCH_STATE_SCROLLING) {
				flinging = false;
				abortScroll();
			}
		}
	}

	/**
	 * Only the first two pointers are considered; lifting any other pointer changes nothing. When
	 * the active pointer lifts, the other one takes over and both anchors move to it, so the next
	 * ACTION_MOVE does not jump by the distance between fingers.
	 */
	private void handlePointerUp(MotionEvent ev) {
		final int pointerIndex = ev.getActionIndex();
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			activePointerId = ev.getPointerId(newPointerIndex);
			lastTouchX = downX = (int) (ev.getX(newPointerIndex) + 0.5f);
			lastTouchY = downY = (int) (ev.getY(newPointerIndex) + 0.5f);
		}
	}

	/**
	 * Moves the focused view into sight with a margin equal to its own size. Example (vertical):
	 * viewport 1000, scrollY 0, r.bottom 950, height 100 gives 1050 > 1000, so scroll = -50. The
	 * content then moves forward 50 and the bottom lands at 900.
	 */
	private void onItemClick(View v) {
		if (v != null) {
			Rect r = new Rect();
			v.getFocusedRect(r);
			offsetDescendantRectToMyCoords(v, r);

			int scroll = 0;

			if (!isHorizontal()) {
				if (-getScrollY() + r.bottom + v.getHeight() > getHeight())
					scroll = -(-getScrollY() + r.bottom - getHeight() + v.getHeight());
				else if (-getScrollY() + r.top - v.getHeight() < 0)
					scroll = -(-getScrollY() + r.top) + v.getHeight();
			} else {
				if (-getScrollX() + r.right + v.getWidth() > getWidth())
					scroll = -(-getScrollX() + r.right - getWidth() + v.getWidth());
				else if (-getScrollX() + r.left - v.getWidth() < 0)
					scroll = -(-getScrollX() + r.left) + v.getWidth();
			}

			// scroll is a change of scrollPos, while scrollByInternal subtracts its delta, hence
			// the negation. animated=true clamps the jump hard into content bounds.
			if (scroll != 0 && getContentSize() > getViewportSize()) {
				scrollByInternal(-scroll, false, true);
			}
		}
	}

	/**
	 * Runs when a fling or snap-back ends. A snap started here sets flinging again, so this method
	 * runs once more after it and then reaches the settled branch.
	 */
	private void onRefreshStopped() {
		inBoundsAnimation = false;
		scheduleFadeOut();

		// Overscrolled past the start: animate back to 0.
		if (scrollPos > 0) {
			scrollTo(0, Integer.MAX_VALUE);
		} else if (scrollPos != 0 && scrollPos < (getViewportSize() - contentSize)) {
			scrollTo(Math.min(0, getViewportSize() - contentSize), Integer.MAX_VALUE);
		} else {
			endTouch();

			if(scrollListeners != null && scrollListeners.size() > 0) {
				for (ScrollListener sl : scrollListeners) {
					sl.onScrollSettled();
				}
			}
		}
	}

	private int getViewportSize() {
		return isHorizontal() ? getWidth() : getHeight();
	}

	/**
	 * The thumb length is scaled to the visible fraction of the content. getScrollX is added
	 * because drawing happens in scrolled content coordinates, which keeps the thumb inside the
	 * visible area.
	 */
	private void drawHorizontalScrollbar(Canvas canvas) {
		final int visible = getViewportSize();

		if (contentSize > visible && scrollbarThumb != null) {
			int sbLen = visible - scrollbarStartInset - scrollbarEndInset;

			int thumbSize = (sbLen * visible) / contentSize;

			if (thumbSize < 10) {
				thumbSize = 10;
			}

			// scrollPos and (viewport - contentSize) are both negative in bounds, so the ratio
			// runs from 0 at the start to sbLen - thumbSize at the end.
			int offset = (scrollPos * (sbLen - thumbSize)) / (getViewportSize() - contentSize) + getScrollX() + scrollbarStartInset;

			int verticalPosition = getHeight() - horizontalBarThickness - horizontalBarMargin;

			scrollbarThumb.setBounds(offset, verticalPosition, offset + thumbSize, verticalPosition + horizontalBarThickness);
			scrollbarThumb.setAlpha(scrollbarAlpha);
			scrollbarThumb.draw(canvas);
			// Restores full opacity so the fade alpha does not stay on the drawable.
			scrollbarThumb.setAlpha(255);

		}
	}

	/**
	 * Same scaling as the horizontal bar, with minThumbSize as the lower limit and the top inset
	 * added in setBounds. Example: viewport 1000, content 4000, no insets gives thumb 250; at
	 * scrollPos -1500, offset = -1500*750/-3000 = 375.
	 */
	private void drawVerticalScrollbar(Canvas canvas) {
		if (scrollbarThumb != null && contentSize > getViewportSize()) {
			int sbLen = getViewportSize() - scrollbarTopInset - scrollbarBottomInset;

			int thumbSize = (sbLen * getViewportSize()) / contentSize;

			if (thumbSize < minThumbSize) {
				thumbSize = minThumbSize;
			}

			int offset = (scrollPos * (sbLen - thumbSize)) / (getViewportSize() - contentSize) + getScrollY();

			int horizontalPosition = getWidth() - verticalBarThickness + verticalBarMargin;

			scrollbarThumb.setBounds(horizontalPosition, offset + scrollbarTopInset, horizontalPosition + verticalBarThickness, offset + scrollbarTopInset + thumbSize);
			scrollbarThumb.setAlpha(scrollbarAlpha);
			scrollbarThumb.draw(canvas);
			scrollbarThumb.setAlpha(255);

		}
	}

	/**
	 * Resets the gesture: drops velocity samples, releases the intercepted flag and returns to
	 * rest, which also stops the scroller.
	 */
	private void endTouch() {
		if (velocityTracker != null) {
			velocityTracker.clear();
		}

		intercepted = false;
		onCardClicked(TOUCH_STATE_REST);
	}

	private boolean isVertical() {
		return orientation == LinearLayout.VERTICAL;
	}

	private boolean isHorizontal() {
		return orientation == LinearLayout.HORIZONTAL;
	}

	/**
	 * Cancels a pending fade so the bar stays visible while the drag continues.
	 */
	void showScrollbar() {
		fadeHandler.removeMessages(1);
		scrollbarAlpha = 100;
	}

	/**
	 * Message 1 starts the fade after 500 ms.
	 */
	void scheduleFadeOut() {
		fadeHandler.sendEmptyMessageDelayed(1, 500);
	}

	void initFadeHandler() {
		if (fadeHandler == null) {
			// Runs on the main looper. Each message 1 lowers alpha by 20 and reposts at once until
			// alpha reaches 0, so 100 fades out in five steps.
			fadeHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
						if (scrollbarAlpha > 0) {
							scrollbarAlpha -= 20;

							if (scrollbarAlpha < 0)
								scrollbarAlpha = 0;

							postInvalidate();
							fadeHandler.sendEmptyMessage(1);
						}
						break;
					}
				}
			};
		}
	}

	/**
	 * Only releaseTouch checks this; snap-back animations still run.
	 */
	public void disableFling() {
		flingDisabled = true;
	}

	public int getContentSize() {
		return contentSize;
	}

	public int getScrollPos() {
		return scrollPos;
	}

	public void abortScroll() {
		if (scroller != null)
			scroller.forceFinished(true);
	}

	protected boolean isFlagSet() {
		return modeFlag == 1;
	}

	public boolean isScrolling() {
		return scroller != null && !scroller.isFinished();
	}

	/**
	 * Forces scrollPos into viewport - contentSize .. 0, using 0 when the content fits, then syncs
	 * the View scroll to -scrollPos. Example: viewport 800, content 2000, scrollPos -1300 gives
	 * -1200.
	 */
	protected void clampScroll() {
		if (scrollPos > 0 || getViewportSize() > contentSize) {
			scrollPos = 0;
		} else if (scrollPos < (getViewportSize() - contentSize)) {
			scrollPos = getViewportSize() - contentSize;
		}

		if (isHorizontal())
			super.scrollTo(-scrollPos, getScrollY());
		else
			super.scrollTo(getScrollX(), -scrollPos);
	}

	/**
	 * Reloads the thumb drawable that matches the axis.
	 */
	public void setOrientation(byte orientation) {
		this.orientation = orientation;

		if (this.orientation == LinearLayout.VERTICAL)
			scrollbarThumb = ResourceFacade.loadDrawable("uifw_theme_scrollbar_vertical_fg_normal");
		else
			scrollbarThumb = ResourceFacade.loadDrawable("theme_scrollbar_horizontal_fg_normal");
	}

	void scrollByDelta(int delta, boolean clamp) {
		scrollByInternal(delta, clamp, false);
	}

	/**
	 * Subtracts delta from scrollPos, so a positive delta moves forward. A free drag or fling
	 * (clamp false, no snap running) is kept within the overscroll band and stops the scroller at
	 * its edge. A touch drag (clamp true) or a snap-back only applies limits whose overscroll flag
	 * is off. animated adds a hard clamp to bounds.
	 */
	void scrollByInternal(int delta, boolean clamp, boolean animated) {
		if (!clamp && !inBoundsAnimation) {
			final int startOverscroll = startOverscrollEnabled ? startOverscrollDistance : 0;
			final int endOverscroll = endOverscrollEnabled ? endOverscrollDistance : 0;

			int top = 0;

			// top is the lowest in-bounds scrollPos, or 0 when the content fits.
			if (contentSize > getViewportSize()) {
				top = getViewportSize() - contentSize;
			}

			// Example: scrollPos 10, startOverscroll 40, delta -50 gives 60 > 40, so delta becomes
			// -30 and scrollPos stops at 40.
			if (scrollPos  - delta > startOverscroll) {
				if (!scroller.isFinished())
					scroller.forceFinished(true);

				delta = scrollPos - startOverscroll; //overscroll up
			} else if (scrollPos - delta < (top - endOverscroll)) {
				if (!scroller.isFinished())
					scroller.forceFinished(true);

				delta = scrollPos - (top - endOverscroll); //overscroll down
			}

		} else {
			// With start overscroll off, a move past 0 is cut to land exactly on 0.
			if (!startOverscrollEnabled && (scrollPos - delta > 0))
				delta = scrollPos;

			if (!endOverscrollEnabled) {
				// Content that fits cannot scroll, so the method returns without invalidating or
				// notifying listeners.
				if (getViewportSize() >= contentSize)
					return;

				if (scrollPos - delta < getViewportSize() - contentSize)
					delta = scrollPos - (getViewportSize() - contentSize);
			}
		}

		if (animated) {
			if (scrollPos - delta > 0)
				delta = scrollPos;
			else if (scrollPos - delta < (getViewportSize() - contentSize))
				delta = scrollPos - (getViewportSize() - contentSize);
		}

		if (Math.abs(delta) > 0) {
			// Drag resistance: while out of bounds, a touch drag moves only a third of the finger
			// distance, and moves under 3 px move nothing due to integer division. Example: delta
			// -30 at scrollPos 20 moves scrollPos to 30.
			if (clamp && (scrollPos > 0 || scrollPos < (getViewportSize() - contentSize))) {
				scrollByOffset(delta / 3);
				scrollPos -= delta / 3;
			} else {
				scrollByOffset(delta);
				scrollPos -= delta;
			}
		}

		invalidate();

		// Listeners receive the resulting scrollPos, not the delta.
		if(scrollListeners != null && scrollListeners.size() > 0) {
			for (ScrollListener sl : scrollListeners) {
				sl.onScrolled(scrollPos);
			}
		}
	}

	void drawScrollbar(Canvas canvas) {
		if (orientation == LinearLayout.VERTICAL)
			drawVerticalScrollbar(canvas);
		else
			drawHorizontalScrollbar(canvas);
	}

	public void addScrollListener(ScrollListener l) {
		if(scrollListeners == null) {
			scrollListeners = new ArrayList<ScrollListener>();
		}
		scrollListeners.add(l);
	}

	@Override
	public boolean canScrollForward(int scroll) {
		// True only for a vertical view whose move stays in bounds.
		return isVertical() && canScrollBy(scroll);
	}

	/**
	 * Extends the reported range by any overscroll amount. Example: content 2000, width 800. At
	 * scrollPos 30, scrollX is -30, so the range is 2030. At scrollPos -1250, scrollX 1250 exceeds
	 * 1200, so the range is 2050.
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		if (orientation == LinearLayout.VERTICAL) {
			return super.computeHorizontalScrollRange();
		} else {
			final int count = getChildCount();
			final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

			if (count == 0) {
				return contentWidth;
			}

			int scrollRange = contentSize;
			final int scrollX = -scrollPos;
			final int overscrollRight = Math.max(0, scrollRange - contentWidth);
			if (scrollX < 0) {
				scrollRange -= scrollX;
			} else if (scrollX > overscrollRight) {
				scrollRange += scrollX - overscrollRight;
			}

			return scrollRange;
		}
	}

	/**
	 * Drives flings, snap-backs and smooth scrolls. Each step feeds the change in scroller
	 * position to scrollByDelta, so scrollPos follows the scroller.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int currentPos;

			if (isVertical())
				currentPos = scroller.getCurrY();
			else
				currentPos = scroller.getCurrX();

			int delta = lastScrollerPos - currentPos;
			lastScrollerPos = currentPos;

			scrollByDelta(delta, false);

			ViewAlphaHelper.postInvalidateOnAnimation(this);
		} else if (flinging) {
			flinging = false;
			onRefreshStopped();
		}
	}

	/**
	 * Same computation as computeHorizontalScrollRange, applied to height.
	 */
	@Override
	protected int computeVerticalScrollRange() {
		if (orientation == LinearLayout.HORIZONTAL) {
			return super.computeVerticalScrollRange();
		} else {
			final int count = getChildCount();
			final int contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
			if (count == 0) {
				return contentHeight;
			}

			int scrollRange = contentSize;
			final int scrollY = -scrollPos;
			final int overscrollBottom = Math.max(0, scrollRange - contentHeight);
			if (scrollY < 0) {
				scrollRange -= scrollY;
			} else if (scrollY > overscrollBottom) {
				scrollRange += scrollY - overscrollBottom;
			}

			return scrollRange;
		}
	}


	public void setStartOverscrollEnabled(boolean enabled) {
		startOverscrollEnabled = enabled;
	}

	@Override
	public boolean canScrollBackward(int scroll) {
		// True only for a horizontal view whose move stays in bounds.
		return isHorizontal() && canScrollBy(scroll);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The scrollbar is drawn after the children so it lies on top of them, and
		// resourceManager.drawOver runs last.
		super.dispatchDraw(canvas);
		if (drawScrollbar) {
			drawScrollbar(canvas);
		}

		resourceManager.drawOver(canvas);
	}

	public void setEndOverscrollEnabled(boolean enabled) {
		endOverscrollEnabled = enabled;
	}

	public void setDrawScrollbar(boolean shouldDraw) {
		drawScrollbar = shouldDraw;
	}

	/**
	 * Sets only the distances; the separate start and end flags decide whether they apply.
	 */
	public void setOverscrollEnabled(boolean enabled) {
		startOverscrollDistance = enabled ? DimenConstants.Dp40C : 0;
		endOverscrollDistance = enabled ? DimenConstants.Dp40C : 0;
	}

	/**
	 * Only stores the value. The View scroll follows at the next clampScroll, which onLayout runs.
	 */
	public void setScrollPos(int pos) {
		this.scrollPos = pos;
	}

	/**
	 * onLayout overwrites this value at the next layout.
	 */
	public void setContentSize(int size) {
		this.contentSize = size;
	}

	public void scrollToPosition(int offset) {
		// A non-positive duration makes scrollTo jump at once so scrollPos becomes offset, with no
		// clamping.
		scrollTo(offset, -1);
	}

	/**
	 * Moves the View scroll relatively along the axis and resets the other axis to 0. The caller
	 * must update scrollPos by the same amount.
	 */
	protected void scrollByOffset(int offset) {
		if (offset != 0) {
			if (isVertical())
				super.scrollTo(0, getScrollY() + offset);
			else
				super.scrollTo(getScrollX() + offset, 0);
		}
	}

	/**
	 * Returns true if scrolling by the given delta keeps the position within the content bounds.
	 */
	public boolean canScrollBy(int scroll) {
		// Example: viewport 800, content 2000, scrollPos -1100. scroll 100 gives -1200, which is
		// allowed; scroll 150 gives -1250, which is not.
		return contentSize >= getViewportSize() && (scrollPos - scroll) <= 0 && (scrollPos - scroll) >= getViewportSize() - contentSize;
	}

	/**
	 * Calls more than 250 ms apart start an animation clamped to the content. Calls closer
	 * together abort the animation and move immediately, limited only by the overscroll band.
	 * lastAnimTime is updated at the end for the next call.
	 */
	public final void smoothScrollBy(int scroll) {
		if (getChildCount() == 0) {
			return;
		}

		final long duration = AnimationUtils.currentAnimationTimeMillis() - lastAnimTime;

		if (isHorizontal()) {
			if (duration > 250) {
				final int width = getWidth() - getPaddingRight() - getPaddingLeft();
				final int right = Math.max(0, contentSize - width);
				final int startX = -scrollPos;
				// Clamps the target in View-scroll space. Example: startX 100, scroll -300, right
				// 900 gives max(0, -200) - 100 = -100, which stops at the start.
				scroll = Math.max(0, Math.min(startX + scroll, right)) - startX;

				lastScrollerPos = scrollPos;
				// flinging is not set here, so onRefreshStopped does not run after a smooth
				// scroll.
				scroller.startScroll(scrollPos, getScrollY(), -scroll, 0, Integer.MAX_VALUE);
				ViewAlphaHelper.postInvalidateOnAnimation(this);
			} else {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				scrollByDelta(scroll, false);
			}
		} else {
			if (duration > 250) {
				final int height = getHeight() - getPaddingTop() - getPaddingBottom();
				final int bottom = Math.max(0, contentSize - height);
				final int startY = -scrollPos;
				scroll = Math.max(0, Math.min(startY + scroll, bottom)) - startY;

				lastScrollerPos = scrollPos;
				scroller.startScroll(0, scrollPos, 0, -scroll, Integer.MAX_VALUE);
				ViewAlphaHelper.postInvalidateOnAnimation(this);
			} else {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				scrollByDelta(scroll, false);
			}
		}

		lastAnimTime = AnimationUtils.currentAnimationTimeMillis();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Compares the configuration's orientation value with this view's orientation field, then
		// re-clamps the position.
		if (newConfig.orientation != orientation) {
			clampScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Keeps an animation from continuing while detached.
		if (scroller != null) {
			scroller.forceFinished(true);
		}
	}

	/**
	 * Returns true, taking the gesture from the children, once touchState is TOUCH_STATE_DOWN.
	 * Velocity samples are collected here too, so a fling after interception has the early moves.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(ev);

		boolean retValue = false;

		final int action = ev.getActionMasked();
		int pointerIdx = ev.getActionIndex();

		// After ScrollDispatch has taken the gesture, events are skipped until a new ACTION_DOWN.
		if (action == MotionEvent.ACTION_DOWN || !intercepted) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					activePointerId = ev.getPointerId(0);
					lastTouchX = downX = (int) (ev.getX() + 0.5f);
					lastTouchY = downY = (int) (ev.getY() + 0.5f);
					intercepted = false;

					// A touch on a running fling or snap catches it: the scroller stops, the
					// parent may not intercept, and this view keeps the gesture.
					if (touchState == TOUCH_STATE_SCROLLING) {
						getParent().requestDisallowInterceptTouchEvent(true);
						onCardClicked(TOUCH_STATE_DOWN);
					}

					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					activePointerId = ev.getPointerId(pointerIdx);
					lastTouchX = downX = (int) (ev.getX(pointerIdx) + 0.5f);
					lastTouchY = downY = (int) (ev.getY(pointerIdx) + 0.5f);
					break;

				case MotionEvent.ACTION_MOVE:
					pointerIdx = ev.findPointerIndex(activePointerId);
					if (pointerIdx < 0) {
						return false;
					}

					int currentX = (int) (ev.getX(pointerIdx) + 0.5f);
					int currentY = (int) (ev.getY(pointerIdx) + 0.5f);
					if (touchState != TOUCH_STATE_DOWN) {
						final int xDiff = currentX - downX;
						final int yDiff = currentY - downY;
						Log.d("AppShop", "qbscrollview onintercept dy=" + yDiff);

						// When ScrollDispatch.dispatchScroll accepts the move along this view's
						// axis, the gesture is left to it. intercepted is then set and false is
						// returned.
						if ((isHorizontal() && xDiff != 0
								&& ScrollDispatch.dispatchScroll(this, false, false, xDiff, currentX, currentY))
								|| (isVertical() && yDiff != 0
								&& ScrollDispatch.dispatchScroll(this, false, true, yDiff, currentX, currentY))) {
							lastTouchX = currentX;
							lastTouchY = currentY;
							intercepted = true;
							return retValue;
						}

						boolean xMoved = false;
						boolean yMoved = false;

						// lastTouch is placed one slop past the anchor, so the first drag delta
						// excludes the slop. Example: downY 100, slop 8, currentY 120 gives
						// lastTouchY 108, and the drag moves 12.
						if (isHorizontal() && Math.abs(xDiff) > touchSlop) {
							lastTouchX = downX + (xDiff >= 0 ? 1 : -1) * touchSlop;
							xMoved = true;
						}
						if (isVertical() && Math.abs(yDiff) > touchSlop) {
							lastTouchY = downY + (yDiff >= 0 ? 1 : -1) * touchSlop;
							yMoved = true;
						}

						if (xMoved || yMoved) {
							getParent().requestDisallowInterceptTouchEvent(true);
							onCardClicked(TOUCH_STATE_DOWN);
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					// Only the sample buffer is cleared; the fling is decided in onTouchEvent.
					velocityTracker.clear();
					intercepted = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					endTouch();
					break;

				case MotionEvent.ACTION_POINTER_UP:
					handlePointerUp(ev);
					break;
			}
			if (touchState == TOUCH_STATE_DOWN) {
				retValue = true;
			}
		}

		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Stacks visible children along the axis, using their measured sizes and margins, and sets
	 * contentSize to the end position plus trailing padding. Vertical children are centred across
	 * the width; horizontal ones are placed at the top padding. With no children, contentSize is 0
	 * and no clamp runs.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		if (count == 0) {
			contentSize = 0;
			return;
		} else if (orientation == LinearLayout.VERTICAL) {
			int usedHeight = 0;

			int pos = getPaddingTop();
			getPaddingLeft();

			// When centring is on and the children's total height is less than the padded height,
			// the stack starts at half the free space.
			if(centerContent) {
				for (int i = 0; i < count; i++) {
					View child = getChildAt(i);
					if (child != null && child.getVisibility() != View.GONE) {
						ViewGroup.LayoutParams params = child.getLayoutParams();
						final int layoutHeight = child.getMeasuredHeight();
						int topMargin = 0;
						int bottomMargin = 0;
						if (params instanceof ViewGroup.MarginLayoutParams) {
							final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
							topMargin = p.topMargin;
							bottomMargin = p.bottomMargin;
						}
						usedHeight += layoutHeight + topMargin
								+ bottomMargin;
					}
				}
				if(getHeight() - getPaddingTop() - getPaddingBottom() > usedHeight) {
					pos = ((getHeight() - getPaddingTop() - getPaddingBottom() - usedHeight) / 2);
				}
			}

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child == null || child.getVisibility() == View.GONE) {
					continue;
				}

				final ViewGroup.LayoutParams params = child.getLayoutParams();
				final int layoutHeight = child.getMeasuredHeight();

				int leftMargin = 0;
				int rightMargin = 0;
				int topMargin = 0;
				int bottomMargin = 0;

				if (params instanceof ViewGroup.MarginLayoutParams) {
					final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
					leftMargin = p.leftMargin;
					rightMargin = p.rightMargin;
					topMargin = p.topMargin;
					bottomMargin = p.bottomMargin;
				}

				pos += topMargin;

				final int usedWidth = leftMargin + rightMargin + child.getMeasuredWidth();

				// children are always centered horizontally
				final int leftOffset = (getWidth() - usedWidth) / 2 + leftMargin;

				final int height = child.getMeasuredHeight();
				final int width = child.getMeasuredWidth();
				child.layout(leftOffset, pos, leftOffset + width, pos + height);
				pos += layoutHeight + bottomMargin;
			}

			// Example: padding 10/10 and two children of 100 with no margins give pos 210, so
			// contentSize is 220.
			contentSize = pos + getPaddingBottom();
		} else {
			int pos = getPaddingLeft();
			int top = getPaddingTop();

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child == null || child.getVisibility() == View.GONE) {
					continue;
				}
				final ViewGroup.LayoutParams params = child.getLayoutParams();
				final int layoutWidth = child.getMeasuredWidth();

				int topMargin = 0;
				int leftMargin = 0;
				int rightMargin = 0;

				if (params instanceof ViewGroup.MarginLayoutParams) {
					final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
					topMargin = p.topMargin;
					leftMargin = p.leftMargin;
					rightMargin = p.rightMargin;
				}

				pos += leftMargin;

				final int topOffset = top + topMargin;

				final int height = child.getMeasuredHeight();
				final int width = child.getMeasuredWidth();
				child.layout(pos, topOffset, pos + width, topOffset + height);
				pos += layoutWidth + rightMargin;
			}
			contentSize = pos + getPaddingRight();
		}

		// A new contentSize can leave scrollPos out of range. scrollToPosition then leaves the
		// position as is but invalidates and notifies listeners.
		clampScroll();
		scrollToPosition(scrollPos);
	}

	/**
	 * Measures each visible child, then lets the superclass measure this view.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Measure all children
		final int count = getChildCount();

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {

				final ViewGroup.LayoutParams lp = child.getLayoutParams();

				// A WRAP_CONTENT dimension is measured UNSPECIFIED with the parent size as a hint,
				// so children can grow past the viewport along the scroll axis.
				final boolean wrapContentWidth = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT;
				final boolean wrapContentHeight = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;

				int childWidthMeasureSpec = 0;
				int childHeightMeasureSpec = 0;

				if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					final ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) lp;
					// Other dimensions use getChildMeasureSpec with padding and margins
					// subtracted.
					childWidthMeasureSpec = wrapContentWidth ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED)
							: getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp2.leftMargin + lp2.rightMargin, lp.width);
					childHeightMeasureSpec = wrapContentHeight ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED)
							: getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp2.topMargin + lp2.bottomMargin, lp2.height);
				} else {
					childWidthMeasureSpec = wrapContentWidth ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED)
							: getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
					childHeightMeasureSpec = wrapContentHeight ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED)
							: getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
				}
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * Handles the drag. It always returns true, so this view receives the rest of each gesture
	 * that reaches it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(ev);

		final int action = ev.getActionMasked();
		int pointerIdx = ev.getActionIndex();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = ev.getPointerId(0);
				lastTouchX = downX = (int) (ev.getX() + 0.5f);
				lastTouchY = downY = (int) (ev.getY() + 0.5f);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				activePointerId = ev.getPointerId(pointerIdx);
				lastTouchX = downX = (int) (ev.getX(pointerIdx) + 0.5f);
				lastTouchY = downY = (int) (ev.getY(pointerIdx) + 0.5f);
				break;

			case MotionEvent.ACTION_MOVE:
				pointerIdx = ev.findPointerIndex(activePointerId);
				if (pointerIdx < 0) {
					return false;
				}

				int currentX = (int) (ev.getX(pointerIdx) + 0.5f);
				int currentY = (int) (ev.getY(pointerIdx) + 0.5f);
				int dx = 0;
				int dy = 0;

				// Repeats the slop test from onInterceptTouchEvent for gestures that arrive here
				// directly.
				if (touchState != TOUCH_STATE_DOWN) {
					int xDiff = currentX - downX;
					int yDiff = currentY - downY;

					boolean xMoved = false;
					boolean yMoved = false;

					if (isHorizontal() && Math.abs(xDiff) > touchSlop) {
						lastTouchX = downX + (xDiff >= 0 ? 1 : -1) * touchSlop;
						xMoved = true;
					}
					if (isVertical() && Math.abs(yDiff) > touchSlop) {
						lastTouchY = downY + (yDiff >= 0 ? 1 : -1) * touchSlop;
						yMoved = true;
					}

					if (xMoved || yMoved) {
						getParent().requestDisallowInterceptTouchEvent(true);
						onCardClicked(TOUCH_STATE_DOWN);
					}
				}

				// The finger delta is negated, so dragging down (dy > 0) raises scrollPos toward
				// the start. clamp=true adds resistance past the bounds.
				if (touchState == TOUCH_STATE_DOWN) {
					dx = currentX - lastTouchX;
					dy = currentY - lastTouchY;

					if (isVertical()) {
						showScrollbar();
						scrollByDelta(-dy, true);
					} else {
						showScrollbar();
						scrollByDelta(-dx, true);
					}
				}

				// Updated on every move, including while still inside the slop.
				lastTouchX = currentX;
				lastTouchY = currentY;
				break;

			case MotionEvent.ACTION_UP:
				releaseTouch();
				break;

			case MotionEvent.ACTION_CANCEL:
				endTouch();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;

		}

		return true;

	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// Runs the focus scroll after the superclass has recorded the new focus.
		super.requestChildFocus(child, focused);
		onItemClick(focused);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	/**
	 * An out-of-bounds release snaps back without flinging. An in-bounds release flings when the
	 * velocity is high enough; otherwise it returns to rest and starts the scrollbar fade.
	 */
	public void releaseTouch() {
		// Also covers content that fits. Example: content 300, viewport 500, scrollPos -20
		// animates back to 0.
		if (scrollPos != 0 && (scrollPos > 0 || getViewportSize() > contentSize)) {
			onCardClicked(TOUCH_STATE_SCROLLING);
			scrollTo(0, Integer.MAX_VALUE);
			return;
		} else if (scrollPos != 0 && scrollPos < (getViewportSize() - contentSize)) {
			onCardClicked(TOUCH_STATE_SCROLLING);
			scrollTo(getViewportSize() - contentSize, Integer.MAX_VALUE);
			return;
		}

		VelocityTracker vT = velocityTracker;
		// The velocity is in pixels per second. velocityTracker comes from onTouchEvent or
		// onInterceptTouchEvent of the same gesture.
		vT.computeCurrentVelocity(1000);

		final int velocity;
		if (isVertical()) {
			velocity = (int) vT.getYVelocity();
		} else {
			velocity = (int) vT.getXVelocity();
		}

		if ((Math.abs(velocity) > minFlingVelocity) && !flingDisabled) {
			if (!scroller.isFinished())
				scroller.abortAnimation();

			inBoundsAnimation = false;

			// Only differences between scroller positions are used, so the start is placed at the
			// end of 0 .. Integer.MAX_VALUE that leaves room for the motion. A negative velocity
			// moves forward and so counts down from MAX_VALUE.
			int start = velocity < 0 ? Integer.MAX_VALUE : 0;

			lastScrollerPos = start;
			flinging = true;
			onCardClicked(TOUCH_STATE_SCROLLING);

			if (isVertical()) {
				scroller.fling(0, start, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			} else {
				scroller.fling(start, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			}

			invalidate();
		} else {
			// Rest stops any running scroll.
			onCardClicked(TOUCH_STATE_REST);
			scheduleFadeOut();
		}
	}

	/**
	 * x is the target scrollPos, not a View scroll; y is the duration. A y of 0 or less jumps at
	 * once and notifies listeners. A positive y starts a snap animation that computeScroll drives,
	 * followed by onRefreshStopped.
	 */
	@Override
	public void scrollTo(int x, int y) {
		int dy = (scrollPos - x);

		if (y <= 0) {
			scrollByOffset(dy);
			scrollPos -= dy;
			invalidate();

			if(scrollListeners != null && scrollListeners.size() > 0) {
				for (ScrollListener sl : scrollListeners) {
					sl.onScrolled(scrollPos);
				}
			}
		} else {
			if (-x == scrollPos) {
				return;
			}

			// inBoundsAnimation switches scrollByInternal to its bound rules, and flinging makes
			// computeScroll call onRefreshStopped when the animation ends.
			inBoundsAnimation = true;
			lastScrollerPos = scrollPos;
			flinging = true;
			onCardClicked(TOUCH_STATE_SCROLLING);

			if (isVertical()) {
				// The animation moves from scrollPos by x - scrollPos, landing on x.
				scroller.startScroll(0, scrollPos, 0, -dy, y);
			} else {
				scroller.startScroll(scrollPos, 0, -dy, 0, y);
			}

			ViewAlphaHelper.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		// Only replaces a drawable already loaded, keeping the one that matches the orientation.
		if (scrollbarThumb != null) {
			if (orientation == LinearLayout.VERTICAL)
				scrollbarThumb = ResourceFacade.loadDrawable("uifw_theme_scrollbar_vertical_fg_normal");
			else
				scrollbarThumb = ResourceFacade.loadDrawable("theme_scrollbar_horizontal_fg_normal");
		}
	}
}
