/*
 * Provides a draggable image view that moves by changing its translation, kept inside a bounds
 * rectangle, and that animates to an edge of those bounds when released. dispatchTouchEvent drives
 * the whole gesture. DOWN starts a VelocityTracker and records raw positions. MOVE adds raw deltas
 * to the translation through moveWithinBounds. UP computes velocity, calls onTap if the finger
 * barely moved, then calls snapToEdge. The background is fully opaque while pressed and at alpha
 * 128 otherwise. The view listens for orientation changes only while attached, and it reports its
 * final position to onMoved when detached.
 */
package com.tencent.mtt.browser.toolbar2;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

public abstract class EdgeSnapView extends QBImageView2 implements RotateScreenManager2.OrientationListener {
	/**
	 * Sets the area the translation is clamped to. setBounds fills it, and snapping aims at its
	 * edges minus the view's own size.
	 */
	protected Rect bounds = new Rect();
	private VelocityTracker velocityTracker;
	private int downRawX;
	private int downRawY;
	private int lastRawX;
	private int lastRawY;
	/**
	 * Set on DOWN only below SDK 11. There, MOVE and UP are rejected unless the press began inside
	 * the translated view.
	 */
	boolean touchInside = false;

	public EdgeSnapView(Context context) {
		super(context);
	}

	protected abstract void onTap();

	/**
	 * Empty by default. onDetachedFromWindow calls it with the final translation, so a subclass
	 * can record that position.
	 */
	protected void onMoved(int posX, int posY) {
	}

	/**
	 * Takes a width and height, not right and bottom: setBounds(10, 20, 300, 400) gives right 310
	 * and bottom 420.
	 */
	public void setBounds(int x, int y, int w, int h) {
		bounds.left = x;
		bounds.top = y;
		bounds.right = x + w;
		bounds.bottom = y + h;
	}

	protected void onAttachedHook() {
	}

	/**
	 * Clamps the top-left position so the view stays inside bounds. For example, with bounds
	 * 0..1000 and width 100, x 950 becomes 900 and x -20 becomes 0. The low edge is checked first,
	 * so it wins when the view is larger than the bounds.
	 */
	protected void moveWithinBounds(int newPosX, int newPosY) {
		if (newPosX < bounds.left) {
			newPosX = bounds.left;
		} else if (newPosX + getWidth() > bounds.right) {
			newPosX = bounds.right - getWidth();
		}

		if (newPosY < bounds.top) {
			newPosY = bounds.top;
		} else if (newPosY + getHeight() > bounds.bottom) {
			newPosY = bounds.bottom - getHeight();
		}

		ViewAlphaHelper.setTranslationX(this, newPosX);
		ViewAlphaHelper.setTranslationY(this, newPosY);
		invalidate();
	}

	protected void snapToEdge() {
		int speed = 0;
		int velocityX = 0;
		int velocityY = 0;
		if (velocityTracker != null) {
			velocityX = (int) velocityTracker.getXVelocity();
			velocityY = (int) velocityTracker.getYVelocity();
			// Velocities come from the last computeCurrentVelocity call, which UP makes in pixels
			// per second, so the 1300 threshold below is in pixels per second.
			speed = (int) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		}

		int curPositionX = (int) ViewAlphaHelper.getTranslationX(this);
		int curPositionY = (int) ViewAlphaHelper.getTranslationY(this);

		// A fast fling moves toward the edge in the fling direction, otherwise snap to the nearest edge
		if (speed > 1300) {
			// The single-axis cases come first, so the ratios below never divide by a zero
			// velocity.
			if (velocityX == 0) {
				curPositionY = velocityY > 0 ? (bounds.bottom - getHeight()) : bounds.top;
			} else if (velocityY == 0) {
				curPositionX = velocityX > 0 ? (bounds.right - getWidth()) : bounds.left;
			} else {
				// deltaX and deltaY are the distances to the edges in the fling direction.
				// deltaX_1 and deltaY_1 are how far the other axis moves along the fling line
				// before that edge is reached. Example: bounds 1000x2000 at 0,0, a 100x100 view at
				// (300,1500) and velocity (1000,-1000) give deltaX 600 and deltaY 1500. deltaX_1
				// is 1500, which exceeds 600, so the right edge comes first and the target is
				// (900,900).
				int deltaX = velocityX > 0 ? (bounds.right - getWidth() - curPositionX) : (curPositionX - bounds.left);
				int deltaY = velocityY > 0 ? (bounds.bottom - getHeight() - curPositionY) : (curPositionY - bounds.top);
				int deltaX_1 = (int) Math.abs((float) velocityX / velocityY * deltaY);
				int deltaY_1 = (int) Math.abs((float) velocityY / velocityX * deltaX);
				if (deltaX_1 > deltaX) {
					curPositionX = velocityX > 0 ? (bounds.right - getWidth()) : bounds.left;
					curPositionY = velocityY > 0 ? (curPositionY + deltaY_1) : (curPositionY - deltaY_1);
				} else {
					curPositionX = velocityX > 0 ? (curPositionX + deltaX_1) : (curPositionX - deltaX_1);
					curPositionY = velocityY > 0 ? (bounds.bottom - getHeight()) : bounds.top;
				}
			}
		} else {
			// Moves along the axis whose nearer edge is closer. Example with the bounds above and
			// the view at (300,1500): the nearest distances are 300 horizontally and 400
			// vertically, so x snaps to the left edge and y stays at 1500.
			if (Math.min((curPositionX - bounds.left), (bounds.right - getWidth() - curPositionX)) > Math.min(
					(curPositionY - bounds.top), (bounds.bottom - getHeight() - curPositionY))) {
				curPositionY = (curPositionY - bounds.top < bounds.bottom - getHeight() - curPositionY) ? bounds.top
						: bounds.bottom - getHeight();
			} else {
				curPositionX = (curPositionX - bounds.left < bounds.right - getWidth() - curPositionX) ? bounds.left
						: (bounds.right - getWidth());
			}
		}
		// Animates the translation to the chosen target over 200 ms, slowing down as it arrives.
		ViewPropertyAnimatorWrapper.animate(this).translationY(curPositionY).translationX((float) curPositionX)
				.setDuration((long) 200).setInterpolator(new DecelerateInterpolator()).start();
	}

	/**
	 * Handles the gesture itself without calling super, so no superclass touch handling, including
	 * onTouchEvent and click listeners, runs. Returning true keeps the rest of the gesture coming
	 * here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Below SDK 11, the event point is checked against the rectangle at the current
			// translation. A press outside returns false and rejects the gesture.
			if (DeviceUtils2.getSdkVersion() < 11)
				if ((event.getX() > ViewAlphaHelper.getTranslationX(this))
						&& (event.getX() < ViewAlphaHelper.getTranslationX(this) + getWidth())
						&& (event.getY() > ViewAlphaHelper.getTranslationY(this))
						&& (event.getY() < ViewAlphaHelper.getTranslationY(this) + getHeight()))
					touchInside = true;
				else {
					touchInside = false;
					return false;
				}

			// A tracker left from an earlier gesture is recycled before a new one is obtained.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			downRawX = lastRawX = (int) event.getRawX();
			downRawY = lastRawY = (int) event.getRawY();

			// The background is fully opaque while pressed; UP, CANCEL and attach set it back to
			// 128.
			if (getBackground() != null) {
				getBackground().setAlpha(255);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (DeviceUtils2.getSdkVersion() < 11 && !touchInside)
				return false;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
			}
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();

			int dx = downRawX - lastRawX;
			int dy = downRawY - lastRawY;
			// Counts as a tap when the finger ended within 12 px of where it went down (12 squared
			// is 144); the view still snaps afterwards.
			if (dx * dx + dy * dy < 144)
				onTap();

			if (getBackground() != null) {
				getBackground().setAlpha(128);
			}
			snapToEdge();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (getBackground() != null) {
				getBackground().setAlpha(128);
			}
			snapToEdge();
			break;
		case MotionEvent.ACTION_MOVE:
			if (DeviceUtils2.getSdkVersion() < 11 && !touchInside)
				return false;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			int newPosX = (int) ViewAlphaHelper.getTranslationX(this);
			int newPosY = (int) ViewAlphaHelper.getTranslationY(this);

			// Moves by the change in raw coordinates since the last event, so the view's own
			// movement does not distort the delta.
			newPosX += rawX - lastRawX;
			newPosY += rawY - lastRawY;

			moveWithinBounds(newPosX, newPosY);

			lastRawX = rawX;
			lastRawY = rawY;
			break;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is removed again in onDetachedFromWindow.
		RotateScreenManager2.getInstance().addListener(this);
		if (getBackground() != null) {
			getBackground().setAlpha(128);
		}
		onAttachedHook();
	}

	@Override
	protected void onDetachedFromWindow() {
		RotateScreenManager2.getInstance().removeListener(this);
		// Reports the position before super detaches the view.
		onMoved((int) ViewAlphaHelper.getTranslationX(this), (int) ViewAlphaHelper.getTranslationY(this));
		super.onDetachedFromWindow();
	}

}
