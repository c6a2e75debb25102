/*
 * Shows a small flying animation made of three frames. One image view sits centred in this layout,
 * and a FrameAnimator swaps its drawable every 150 ms after startFlying until stopFlying. The
 * three drawables are loaded once in the constructor and shared with the frame callback, which
 * picks the next one on each tick.
 */
package com.tencent.mtt.browser.share.chirp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.FrameAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;

public class ChirpFlyView extends SkinLinearLayout {
	Drawable[] frames = new Drawable[3];
	QBImageView2 imageView;
	FrameAnimator flyAnimator;
	private final int frameCount = 3;

	public ChirpFlyView(Context context) {
		super(context);

		setGravity(Gravity.CENTER);

		setClickable(true);

		frames[0] = ResourceHelper.getDrawable(R.drawable.share_chirp_fly_1);
		frames[1] = ResourceHelper.getDrawable(R.drawable.share_chirp_fly_2);
		frames[2] = ResourceHelper.getDrawable(R.drawable.share_chirp_fly_3);

		// In night mode each frame is drawn at alpha 127, about half of full opacity (255).
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			for (int index = 0; index < frameCount; index++) {
				frames[index].setAlpha(127);
			}
		}

		imageView = new QBImageView2(getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageDrawable(frames[0]);
		imageView.setClickable(false);

		// These are FrameLayout params centred on the parent, so they only take effect when this
		// view is placed inside a FrameLayout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		this.setLayoutParams(lp);

		addView(imageView);

		// This runs after the image view exists, because the animator targets it.
		initAnimator();
	}

	private void initAnimator() {
		flyAnimator = new FrameAnimator();

		flyAnimator.addTarget(imageView);
		flyAnimator.setFrameDuration(150);
		flyAnimator.setFrameCallback(new FrameAnimator.FrameCallback() {
			private int index = 0;
			private final int[] order = { 0, 1, 2, 0, 1, 2 };

			@Override
			public void onReset() {
				imageView.setImageDrawable(frames[0]);
			}

			@Override
			public void onFrame(ArrayList<View> views) {
				QBImageView2 v = (QBImageView2) views.get(0);

				// The counter wraps after the last slot of order. Starting at 0, successive ticks
				// show frames 1, 2, 0, 1, 2, then order[0] again, giving a steady 0-1-2 cycle.
				// onReset shows frame 0 but keeps the counter.
				if (index < (order.length - 1)) {
					index++;
				} else {
					index = 0;
				}

				v.setImageDrawable(frames[order[index]]);
			}
		});
	}

	public void startFlying() {
		flyAnimator.start();
	}

	public void stopFlying() {
		flyAnimator.stop();
	}
}
