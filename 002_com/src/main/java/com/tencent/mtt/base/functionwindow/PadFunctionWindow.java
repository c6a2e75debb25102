/*
 * Shows a function window as a side panel: the page content sits at the right edge, panelWidth
 * wide, and a dimmed, tappable mask frame fills the rest of the screen. The constructor builds a
 * touch layer holding both views, which getContentView returns, and then sizes them through
 * layoutPage. The mask's alpha follows page-flip progress, onWindowShown plays the slide-in once,
 * and an up or cancel touch on the mask starts a slide-out that ends by finishing the current
 * activity. padMode, set through onVisibilityChange, stretches the panel to the full screen width
 * and makes the mask fully transparent.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class PadFunctionWindow extends FunctionWindow {
	private Drawable maskDrawable;
	final FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);
	FrameLayout contentFrame;
	float dimAlpha = 0.0f;
	private boolean padMode = false;
	private MttFunctionActivity activity;
	private boolean animationShown = false;
	int panelWidth;
	int fullWidth;
	private FrameLayout touchLayer;
	boolean closing = false;

	public PadFunctionWindow(MttFunctionActivity activity) {
		this(activity, null);
	}

	public PadFunctionWindow(MttFunctionActivity activity, Bundle savedState) {
		super(activity, savedState);
		this.activity = activity;
		fullWidth = BrowserEngine.getInstance().getScreenWidth();
		int width = BrowserEngine.getInstance().getScreenWidth();
		int height = BrowserEngine.getInstance().getScreenHeight();
		// The panel takes 35% of the longer screen side, so orientation does not change it: a
		// 1280x800 screen gives (int)(1280 * 0.35f) = 448.
		panelWidth = width > height ? (int) (width * 0.35f) : (int) (height * 0.35f);
		// The views must exist before layoutPage, which reads contentFrame's layout params, and
		// the height of -1 keeps the width just computed.
		releaseCaches();
		pageContainer.forceLayout();
		layoutPage(BrowserEngine.getInstance().getScreenWidth(), -1);
		snapshotContainer.setBackgroundColor(Color.TRANSPARENT);
	}

	private void applyForwardProgress(float progress) {
		if (maskDrawable != null) {
			if (contentFrame != null) {
				// Mask alpha falls linearly as progress rises: 0 gives 255, 50 gives 127 and 100
				// gives 0.
				final int s = (int) (255 * (100 - progress) / 100);
				maskDrawable.setAlpha(s);
				contentFrame.setBackgroundDrawable(maskDrawable);
			}
		}
	}

	/**
	 * Sets the host activity window's background to the transparent colour. Any exception is
	 * swallowed, including one from a context that is not an MttFunctionActivity.
	 */
	private void makeWindowTransparent(FrameLayout touchLayer2) {
		try {
			((MttFunctionActivity) context).getWindow()
					.setBackgroundDrawableResource(R.color.transparent);
		} catch (Exception e) {

		}
	}

	/**
	 * Creates the mask frame and the touch layer. It then attaches contentRoot at the right edge,
	 * panelWidth wide, and the mask at the left, covering the remaining screen width.
	 */
	private void releaseCaches() {
		maskDrawable = ResourceHelper.getDrawable(R.drawable.function_window_for_pad_mask);
		contentFrame = new FrameLayout(context);
		contentFrame.setBackgroundDrawable(maskDrawable);
		touchLayer = new FrameLayout(context) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				boolean compatResult = false;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Returning true for the down event makes this layer receive the later up or
					// cancel of the same gesture.
					compatResult = true;
					break;
				}

				// Cancel falls through into the up case, so an interrupted touch left of the panel
				// also starts the close.
				case MotionEvent.ACTION_CANCEL: {
				}
				case MotionEvent.ACTION_UP: {
					// a touch outside the panel closes the window, then falls through to the default handling
					if (ev.getX() < BrowserEngine.getInstance().getScreenWidth()
							- panelWidth) {
						captureMainSnapshot();
					}
				}
				// Up and cancel also end here, so their result comes from the default FrameLayout
				// handling.
				default:
					compatResult = super.onTouchEvent(ev);
				}
				return compatResult;
			}
		};
		touchLayer.setBackgroundColor(0);
		makeWindowTransparent(touchLayer);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(panelWidth,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.RIGHT);
		touchLayer.addView(contentRoot, params);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				BrowserEngine.getInstance().getScreenWidth() - panelWidth, FrameLayout.LayoutParams.FILL_PARENT,
				Gravity.LEFT);
		touchLayer.addView(contentFrame, params2);
	}

	/**
	 * Plays the entry. The panel slides in from one screen width to the right over 335 ms, unless
	 * the launching intent sets withanimation to false. The mask fades in over 820 ms and keeps
	 * its final opacity.
	 */
	private void hideKeyboard() {
		TranslateAnimation tAniamtion = new TranslateAnimation(BrowserEngine.getInstance().getScreenWidth(), 0, 0, 0);
		tAniamtion.setDuration(335);

		Intent intent = activity.getIntent();
		boolean animAction = true;
		if (intent != null)
			animAction = intent.getBooleanExtra("withanimation", true);
		if (animAction)
			contentRoot.startAnimation(tAniamtion);

		AlphaAnimation aAnimation = new AlphaAnimation(0.0f, 1.0f);
		aAnimation.setFillAfter(true);
		aAnimation.setDuration(720+100);
		contentFrame.startAnimation(aAnimation);
	}

	@Override
	public void onProgress(float delta, int status) {
		super.onProgress(delta, status);
		// The flip progress drives the mask only while pageIndex is 0 and the status is 0 or 1.
		if (pageIndex == 0 && (status == 0
				|| status == 1)){
			applyForwardProgress(delta);
		}
	}
	
	@Override
	public void layoutPage(int width, int height) {
		try {
			// In pad mode the panel takes the whole given width. Otherwise the 35% rule is
			// reapplied only for a positive height, so the constructor's -1 keeps the current
			// width.
			if (padMode)
				panelWidth = width;
			else {
				if (height > 0)
					panelWidth = width > height ? (int) (width * 0.35f) : (int) (height * 0.35f);
				}
			updateCaches(panelWidth);
			refreshTop();
			ViewGroup.LayoutParams params = contentRoot.getLayoutParams();
			params.width = panelWidth;
			contentRoot.setLayoutParams(params);

			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) contentFrame
					.getLayoutParams();
			// The mask gets the remainder, so panel plus mask equals the given width, e.g. 1280 -
			// 448 = 832.
			params2.width = width - panelWidth;
			contentFrame.setLayoutParams(params2);
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageContainer.setFlipWidth(panelWidth);
				}
			}, 200);

		} catch (Exception ex) {
		}
	}

	@Override
	public void refreshSnapshot() {
	}

	@Override
	public void onStep(int step) {
		super.onStep(step);
		
		if (pageIndex == 0
				&& (step == 0 || step == 1)) {
			contentFrame.setBackgroundDrawable(maskDrawable);
		}
	}

	@Override
	public void resizeView(int width, int height) {
		// Only a real change in size is passed on. Outside pad mode the width is replaced by 35%
		// of the larger of it and the screen height, e.g. 1280 against 800 gives 448.
		if (getContentView().getWidth() != width
				|| getContentView().getHeight() != height) {
			int h = BrowserEngine.getInstance().getScreenHeight();
			if (!padMode) {
				width = width > h ? (int) (width * 0.35f) : (int) (h * 0.35f);
			}
			super.resizeView(width, height);
		}
	}

	@Override
	public void applyTheme(int theme) {
		super.applyTheme(theme);
		// Transparency is reapplied 500 ms after the superclass has applied the theme.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				makeWindowTransparent(touchLayer);
			}
		}, 500);
	}

	@Override
	public void onVisibilityChange(boolean enabled) {
		// padMode also steers later layoutPage and resizeView calls.
		padMode = enabled;
		if (enabled) {
			panelWidth = BrowserEngine.getInstance().getScreenWidth();
			ViewGroup.LayoutParams params = contentRoot.getLayoutParams();
			params.width = panelWidth;
			contentRoot.setLayoutParams(params);
			if (contentFrame != null && maskDrawable != null) {
				// In pad mode the panel fills the screen and the mask is fully transparent.
				// Leaving it restores the 35% panel and a mask alpha of 100 out of 255.
				maskDrawable.setAlpha(0);
				contentFrame.setBackgroundDrawable(maskDrawable);
			}
		} else {
			int width = BrowserEngine.getInstance().getScreenWidth();
			int height = BrowserEngine.getInstance().getScreenHeight();
			panelWidth = width > height ? (int) (width * 0.35f) : (int) (height * 0.35f);
			ViewGroup.LayoutParams params = contentRoot.getLayoutParams();
			params.width = panelWidth;
			contentRoot.setLayoutParams(params);
			if (contentFrame != null && maskDrawable != null) {
				maskDrawable.setAlpha(100);
				contentFrame.setBackgroundDrawable(maskDrawable);
			}
		}
		// Caches, the top page and the flip width are refreshed at once here, without the 200 ms
		// delay that layoutPage uses.
		updateCaches(panelWidth);
		refreshTop();
		pageContainer.setFlipWidth(panelWidth);
	}

	@Override
	public ViewGroup getContentView() {
		return touchLayer;
	}

	@Override
	public void onWindowShown() {
		super.onWindowShown();
		// animationShown limits the entry animation to the first time the window is shown.
		if (!animationShown) {
			hideKeyboard();
			animationShown = true;
		}
	}

	/**
	 * Ignored while closing is set, which runs from the start of the exit animation until its end.
	 */
	public void captureMainSnapshot() {
		if (!closing)
			initViews();
	}

	/**
	 * Exit: the panel slides right by its own width in 335 ms while the mask fades out in 50 ms.
	 * Both keep their end state until the slide's end finishes the activity.
	 */
	void initViews() {
		TranslateAnimation tAniamtion = new TranslateAnimation(0, panelWidth, 0, 0);
		Animation.AnimationListener l = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// closing is cleared before the activity that FunctionWindowManager reports as
				// current is finished.
				closing = false;
				FunctionWindowManager.finishSilently(FunctionWindowManager
						.getInstance().getCurrentActivity());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				closing = true;
			}
		};
		tAniamtion.setAnimationListener(l);
		tAniamtion.setDuration(335);
		tAniamtion.setFillAfter(true);

		AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0);

		aAnimation.setFillAfter(true);
		aAnimation.setDuration(50);
		contentFrame.startAnimation(aAnimation);
		contentRoot.startAnimation(tAniamtion);
	}
}
