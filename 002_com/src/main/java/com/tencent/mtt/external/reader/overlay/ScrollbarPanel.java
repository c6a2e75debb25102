/*
 * Draws a vertical scrollbar thumb as an ImageView in the container and fades it out in night
 * mode. setScrollRatio sets the thumb's share of the container height. setScrollProgress places
 * the thumb, where 0 puts it at the top and 1 at the bottom. show makes the thumb visible at an
 * alpha that depends on the mode, and scheduleHide starts a fade 500 ms later. The fade runs on a
 * DelayedMessenger whose callback re-sends its own message, lowering alpha by 20 per step.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class ScrollbarPanel extends OverlayPanel {
	Context context = null;
	View thumbView = null;
	Drawable thumbDrawable = null;
	/**
	 * Current thumb alpha in 0..255: 0 at construction in night mode, 255 otherwise.
	 */
	int alpha = 0;
	final int thumbWidth;
	final int thumbOffset;
	/**
	 * Three times a dimension resource; the lowest height the thumb can have.
	 */
	static final int minThumbHeight = ResourceHelper
			.getDimensionPixelSize(R.dimen.dt) * 3;
	private static final int TIMER_FADE = 1;
	private DelayedMessenger fadeHandler = new DelayedMessenger();
	private DelayedMessenger.MessageCallback fadeCallback = null;

	public ScrollbarPanel(Context context) {
		this.context = context;
		thumbWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.dr);
		thumbOffset = ResourceHelper.getDimensionPixelOffset(R.dimen.ds);
		thumbDrawable = ResourceHelper
				.getDrawableByName("uifw_theme_scrollbar_vertical_fg_normal");
		boolean nightMode = BrowserEngine.getInstance().getSettings()
				.isNightMode();
		if (nightMode) {
			alpha = 0;
		} else {
			alpha = 255;
		}
	}

	private void initFadeCallback() {
		fadeCallback = new DelayedMessenger.MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				switch (msg.what) {
				// In night mode each step subtracts 20, clamps at 0 and re-queues with no delay.
				// For example, from 100 it goes 80, 60, 40, 20, 0 and then stops. In day mode
				// alpha snaps back to 255 and nothing is re-queued.
				case TIMER_FADE:
					boolean nightMode = BrowserEngine.getInstance()
							.getSettings().isNightMode();
					if (nightMode) {
						if (alpha > 0) {
							alpha -= 20;
							if (alpha < 0) {
								alpha = 0;
							}
							refreshAlpha();
							fadeHandler.sendEmpty(TIMER_FADE);
						}
					} else {
						alpha = 255;
						refreshAlpha();
						return;
					}
					break;
				}
			}
		};
		fadeHandler.setCallback(fadeCallback);
	}

	public void setScrollProgress(float progress) {
		if (container != null && container.getHeight() > 0) {
			// Example: container height 1000 and ratio 0.2 give a 200 px thumb, unless
			// minThumbHeight is larger.
			int thumbHeight = (int) ((float) container.getHeight() * scrollRatio);
			if (thumbHeight < minThumbHeight) {
				thumbHeight = minThumbHeight;
			}
			if (progress - scrollRatio < 0) {
			
			}
			// Right edge of the container, moved by thumbOffset.
			int thumbLeft = container.getWidth() - thumbWidth + thumbOffset;
			// Progress scales the free travel, not the full height. Example: height 1000, thumb
			// 200 and progress 0.5 give a top of 400, so progress 0..1 keeps the thumb inside the
			// container.
			int thumbTop = (int) (progress * (container.getHeight() - thumbHeight));
			layoutThumb(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop
					+ thumbHeight);
		}
	}

	/**
	 * Reuses the view's existing FrameLayout params. bringToFront keeps the thumb above siblings
	 * in the container.
	 */
	void layoutThumb(int left, int top, int right, int bottom) {
		if (thumbView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbView
					.getLayoutParams();
			lp.leftMargin = left;
			lp.topMargin = top;
			lp.width = right - left;
			lp.height = bottom - top;
			thumbView.setLayoutParams(lp);
			thumbView.bringToFront();
		}
	}

	/**
	 * Does nothing until the thumb exists and the drawable has loaded.
	 */
	void refreshAlpha() {
		if (thumbView != null && thumbDrawable != null) {
			thumbDrawable.setAlpha(alpha);
			thumbView.invalidate();
		}
	}

	float scrollRatio = 0;

	public void setScrollRatio(float ratio) {
		scrollRatio = ratio;
	}

	@Override
	public void release() {
		// The messenger is released first, so a queued fade step is not delivered while the thumb
		// is removed.
		fadeHandler.release();
		if (container != null) {
			if (thumbView.getParent() != null) {
				container.removeView(thumbView);
			}
			container = null;
		}
		context = null;
	}

	/**
	 * Runs only once, and needs both container and thumbDrawable. The thumb stays INVISIBLE until
	 * show is called.
	 */
	void createThumb() {
		if (thumbView == null && thumbDrawable != null) {
			thumbView = new ImageView(context);
			thumbDrawable.setAlpha(alpha);
			thumbView.setBackgroundDrawable(thumbDrawable);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT;
			container.addView(thumbView, lp);
			thumbView.setVisibility(View.INVISIBLE);
			layoutThumb(thumbView.getWidth(), 0, 0, 0);
		}
	}

	public void show() {
		if (thumbView != null) {
			thumbView.setVisibility(View.VISIBLE);
			// Cancels a pending fade, so show right after scheduleHide keeps the thumb visible. In
			// night mode the thumb restarts at alpha 100.
			fadeHandler.cancel(TIMER_FADE);
			boolean nightMode = BrowserEngine.getInstance().getSettings()
					.isNightMode();
			if (nightMode) {
				alpha = 100;
			} else {
				alpha = 255;
			}
			refreshAlpha();
		}
	}

	public void scheduleHide() {
		// Each call queues another delayed fade message and does not restart an earlier one.
		fadeHandler.sendDelayed(TIMER_FADE, 500);
	}

	@Override
	public int initialize() {
		// The fade callback is installed before the thumb is created.
		initFadeCallback();
		createThumb();
		return 0;
	}

}
