/*
 * Shows a receiving animation: a page icon drawn over a phone icon in a frame layout. The page
 * repeatedly slides diagonally into place and then fades out. Both icons start shifted down by 40
 * px. Night mode is read once in the constructor, and the frame callback uses that flag to dim the
 * page further. start and stop drive only the page animator, so the phone icon stays still.
 */
package com.tencent.mtt.browser.share.chirp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.FrameAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

import java.util.ArrayList;

public class ChirpReceiveView extends QBFrameLayout {
	private QBImageView2 pageIcon;
	private QBImageView2 phoneIcon;
	private FrameAnimator receiveAnimator;
	private boolean nightMode = false;
	private final int frameCount = 40;

	public ChirpReceiveView(Context context) {
		super(context);
		
		nightMode = BrowserEngine.getInstance().getLoader().isNightMode();

		phoneIcon = new QBImageView2(getContext());
		Drawable phone = ResourceHelper.getDrawable(R.drawable.share_chirp_receive_phone);
		phone.setAlpha(nightMode ? 127 : 255);
		phoneIcon.setImageDrawable(phone);
		// frameCount (40) is used here as a pixel translation. It is the same Y value the page
		// reaches at the end of every slide.
		ViewAlphaHelper.setTranslationY(phoneIcon, frameCount);

		pageIcon = new QBImageView2(getContext());
		Drawable page = ResourceHelper.getDrawable(R.drawable.share_chirp_receive_page);
		page.setAlpha(nightMode ? 127 : 255);
		pageIcon.setImageDrawable(page);
		ViewAlphaHelper.setTranslationY(pageIcon, frameCount);

		addView(phoneIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(pageIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		Bitmap icon = ResourceHelper.getBitmapById(R.drawable.share_chirp_receive_page);
		// The view is as wide as the page bitmap and 80 px taller than it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(icon.getWidth(), icon.getHeight() + 80);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);

		initAnimation();
	}

	private void initAnimation() {
		final int maxOffset = BrowserEngine.getInstance().getScreenHeight() / 12;
		// The slide length is the smaller of 40 and a twelfth of the screen height. For example, a
		// 1920 px screen gives 160, which is capped to 40, while a 300 px screen gives 25.
		final int maxDistance = maxOffset <= 40 ? maxOffset : 40;

		receiveAnimator = new FrameAnimator();
		receiveAnimator.addTarget(pageIcon);
		receiveAnimator.setFrameDuration(25);

		receiveAnimator.setFrameCallback(new FrameAnimator.FrameCallback() {
			private final int startOffset = -maxDistance;
			private final int endOffset = startOffset + 40;

			private int currentX = startOffset;
			private int currentY = endOffset;
			private int alpha = 255;

			@Override
			public void onReset() {
			}

			@Override
			public void onFrame(ArrayList<View> views) {
				final QBImageView2 icon = (QBImageView2) views.get(0);

				// Each cycle, X climbs by one pixel per 25 ms frame up to 0, and Y climbs by the
				// same amount, always ending at 40 (for example X from -25 to 0 and Y from 15 to
				// 40). Alpha then drops by 17 per frame, taking 15 frames to go from 255 to 0. The
				// next frame resets everything.
				if (currentX < 0) {
					currentX++;
					currentY++;
				} else if (currentX == 0 && alpha > 0) {
					alpha -= 17;
				} else {
					alpha = 255;
					currentX = startOffset;
					currentY = endOffset;
				}

				// In night mode 127 is subtracted and the result is clamped at 0, so the page is
				// already invisible once alpha falls below 128.
				int shownAlpha = alpha - (nightMode ? 127 : 0);

				icon.setImageAlpha(shownAlpha >= 0 ? shownAlpha : 0);
				ViewAlphaHelper.setTranslationX(icon, currentX);
				ViewAlphaHelper.setTranslationY(icon, currentY);
			}
		});
	}

	public void start() {
		receiveAnimator.start();
	}

	public void stop() {
		receiveAnimator.stop();
	}
}
