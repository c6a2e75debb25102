/*
 * Listens for an incoming chirp and opens the page it carries. The constructor builds the layout
 * and then switches on a ChirpEngine with this dialog as its listener. onListen starts the receive
 * and pulse animations, and onResult vibrates and loads a share URL built from the received text.
 * dismiss turns off detection and both animations.
 */
package com.tencent.mtt.browser.share.chirp;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ChirpResultDialog extends ShareDialogBase implements ChirpListener {
	private ChirpReceiveView receiveView;
	private SkinLinearLayout labelContainer;
	private SkinLinearLayout contentContainer2;
	private WaveView chirpAnimation;
	private ChirpEngine chirpDetector = new ChirpEngine();
	private boolean isRunning = false;

	public ChirpResultDialog(Context context, String title) {
		super(context, ResourceHelper.getStringById(R.string.pu));

		// Order matters here: setupContent adds chirpAnimation and labelContainer, which the two
		// preceding calls create.
		setupLabel();
		setupReceiveView();
		setupContent();

		startDetection();
	}

	private void setupContent() {
		if (contentContainer2 == null) {
			contentContainer2 = new SkinLinearLayout(getContext());
			contentContainer2.setGravity(Gravity.CENTER);
			// The container is built only once; the WaveView added to it already wraps the receive
			// view.
			contentContainer2.addView(chirpAnimation);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.topMargin = verticalMargin / 2;
		lp.bottomMargin = verticalMargin / 2;
		contentContainer2.setLayoutParams(lp);
		addToContent(contentContainer2);

		addToContent(labelContainer);
	}

	private void setupReceiveView() {
		receiveView = new ChirpReceiveView(getContext());
		chirpAnimation = new WaveView(getContext(), receiveView);
		chirpAnimation.setExpanding(false);
	}

	private void setupLabel() {
		ThemeTextView label = createLabel(R.string.pn);

		labelContainer = new SkinLinearLayout(getContext());
		labelContainer.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ResourceHelper.getDimensionPixelSize(R.dimen.adz) * 3);
		lp.gravity = Gravity.CENTER;
		lp.topMargin = verticalMargin / 2;
		lp.bottomMargin = verticalMargin / 2;
		labelContainer.setLayoutParams(lp);
		labelContainer.addView(label);
	}

	// vibrate for 800 ms when an audio manager is available
	private void vibrate() {
		// Any exception from the system services is swallowed, so a failure to vibrate never stops
		// the result from being handled.
		try {
			AudioManager aManager = (AudioManager) (FunctionWindowManager.getInstance().getMainActivity()
					.getSystemService(Context.AUDIO_SERVICE));
			boolean soundUp = (aManager == null) ? false : true;

			if (soundUp) {
				Vibrator vb = (Vibrator) BrowserEngine.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vb.vibrate(800);
			}
		} catch (Exception e) {
		}
	}

	private boolean handleShareResult(ChirpMessage msg) {
		boolean result = true;

		// A null message or empty text skips everything and returns false.
		if (msg != null && !StringUtils.isEmpty(msg.text)) {
			vibrate();

			// Type 1 appends the text to the page share URL and type 0 appends it to the music
			// share URL. Any other type loads nothing, but still vibrates, sets the flag and
			// reports the stat.
			if (msg.chirpType == 1) {
				String shareUrl = ShareManager.getInstance().getShareUrl() + msg.text;
				BrowserEngine.getInstance().loadUrl(shareUrl, (byte) 4, 60);
			} else if (msg.chirpType == 0) {
				String shareUrl = ShareManager.getInstance().getMusicShareUrl() + msg.text;
				BrowserEngine.getInstance().loadUrl(shareUrl, (byte) 4, 60);
			}

			FlagSettings.addFlag(65536);

			StatManager3.getInstance().reportBehaviorOnce("N172");
		} else {
			result = false;
		}

		return result;
	}

	private void startDetection() {
		// The listener is set before activation, so the engine's first callback already reaches
		// this dialog.
		chirpDetector.setListener(this);
		chirpDetector.setActive(true);
	}

	private ThemeTextView createLabel(int labelTextId) {
		ThemeTextView label = new ThemeTextView(getContext());
		label.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
		label.setText(ResourceHelper.getStringById(labelTextId));
		label.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		label.setLayoutParams(lp);

		return label;
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Stops detection and the two animations that onListen started.
		stopDetection();
		receiveView.stop();
		chirpAnimation.stopPulse();
	}

	private void stopDetection() {
		chirpDetector.setActive(false);
	}

	@Override
	public void onResult(ChirpMessage msg) {
		handleShareResult(msg);
	}

	@Override
	public void onPlay(ChirpMessage msg) {
	}

	@Override
	public void onSend() {
	}

	@Override
	public void onListen() {
		// The animations begin only when the engine reports that it is listening, not when the
		// dialog is built.
		isRunning = true;
		receiveView.start();
		chirpAnimation.startPulse();
	}
}
