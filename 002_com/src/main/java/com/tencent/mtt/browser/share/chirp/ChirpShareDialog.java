/*
 * Offers chirp sharing as a three-item dialog (send, receive, cancel) with an icon and two labels
 * above the items. startShare asks ShareUrlCreator for a share URL. When the URL carries a
 * six-character code, the code is stored in shareResult and the send item, greyed out meanwhile,
 * is enabled. Send checks the error message, the music volume and shareResult before opening a
 * ChirpDialog, while receive opens a ChirpResultDialog. onShow and onHide tie the dialog's
 * visibility to orientation listening, and the key listener routes volume keys to the music
 * stream.
 */
package com.tencent.mtt.browser.share.chirp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.share.ShareUrlCreator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ChirpShareDialog implements DialogInterface.OnKeyListener, RotateScreenManager2.OrientationListener {
	private QBImageView2 iconView;
	private ThemeTextView sendLabel;
	private ThemeTextView receiveLabel;

	private SkinLinearLayout container;
	private ItemDialog dialog;

	/**
	 * This is the send entry's item view, captured after the dialog is built. disableButton and
	 * enableButton dim it to half alpha or restore it, and toggle it.
	 */
	private View firstButton;

	private String errorMessage = null; // error message to display

	ChirpMessage shareResult; // chirp message built from the created share url

	public ChirpShareDialog() {
		container = new SkinLinearLayout(FunctionWindowManager.getInstance().getCurrentActivity());
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		container.setLayoutParams(lp);

		// container must exist first, because createIcon and createLabel use its context.
		// layoutViews then needs the icon and labels these calls create.
		createIcon();
		createLabels();
		layoutViews();

		String sendLabelText = ResourceHelper.getStringById(R.string.pr);
		String receiveLabelText = ResourceHelper.getStringById(R.string.ps);
		String cancelLabelText = ResourceHelper.getStringById(R.string.be);

		ItemDialogBuilder builder = new ItemDialogBuilder();
		builder.setTitle(ResourceHelper.getStringById(R.string.pi));
		String[] labels = { sendLabelText, receiveLabelText, cancelLabelText };
		builder.setLabels(labels);
		builder.setCustomView(container);
		// The last label, cancel, starts selected.
		builder.setSelectedIndex(labels.length - 1);
		builder.setCentered(true);
		dialog = builder.build();

		dialog.getDialog().setOnKeyListener(this);
		dialog.getDialog().setTitleBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
		dialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
		dialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));

		dialog.setItemClickListener(new ButtonClickCallback() {

			@Override
			public void onItemClick(int index) {
				switch (index) {
				case 0:
					StatManager3.getInstance().reportBehaviorOnce("N165");

					// The checks run in order: an error set by startShare wins, then a muted music
					// stream. Only after those is shareResult needed, and if it is still null the
					// tap does nothing and the dialog stays open.
					if (errorMessage != null) {
						ToastHelper.showBottomToast(errorMessage, 0);
					} else {
						AudioManager aManager = (AudioManager) (dialog.getContext().getSystemService(Context.AUDIO_SERVICE));

						if (aManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
							ToastHelper.showBottomToast(R.string.px, 0);
						} else {
							if (shareResult != null) {
								onHide();

								Activity currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();

								if (currentActivity != null) {
									new ChirpDialog(currentActivity, shareResult, ResourceHelper.getStringById(R.string.pr)).show();
								}
							}
						}
					}
					break;

				case 1:
					// The share dialog is hidden before the receive dialog opens. The stat is
					// reported only when an activity is available.
					onHide();

					Activity currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();

					if (currentActivity != null) {
						new ChirpResultDialog(currentActivity, ResourceHelper.getStringById(R.string.ps)).show();

						StatManager3.getInstance().reportBehaviorOnce("N170");
					}
					break;

				case 2:
					StatManager3.getInstance().reportBehaviorOnce("brid_cancel");
					onHide();
					break;

				default:
					break;
				}
			}
		});

		firstButton = dialog.getItemView(0);
	}

	private ThemeTextView createLabel(int labelTextId) {
		int labelTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.adz);
		String labelStr = ResourceHelper.getStringById(labelTextId);

		ThemeTextView label = new ThemeTextView(container.getContext());
		label.setTextSize(labelTextSize);
		label.setText(labelStr);
		label.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(lp);

		return label;
	}

	private void disableButton() {
		ViewAlphaHelper.setAlpha(firstButton, 0.5f);
		firstButton.setEnabled(false);
	}

	private void layoutViews() {
		final int verticalMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.r2);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the icon take the container's spare height, with margins above and below.
		lp.weight = 1.0f;
		lp.gravity = Gravity.CENTER;
		lp.topMargin = verticalMargin;
		lp.bottomMargin = verticalMargin;
		iconView.setLayoutParams(lp);
		container.addView(iconView);

		// This reuses the params created in createLabel and only adds a bottom margin.
		lp = (LinearLayout.LayoutParams) sendLabel.getLayoutParams();
		lp.bottomMargin = verticalMargin;
		sendLabel.setLayoutParams(lp);

		// receiveLabel is added above sendLabel.
		container.addView(receiveLabel);
		container.addView(sendLabel);

		// The container starts hidden in landscape, matching onOrientationChanged.
		if (BrowserEngine.getInstance().isLandscape()) {
			container.setVisibility(View.GONE);
		}
	}

	private void createIcon() {
		iconView = new QBImageView2(container.getContext());
		Drawable iconDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.share_chirp_enter);
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			iconDrawable.setAlpha(127);
		} else {
			iconDrawable.setAlpha(255);
		}
		iconView.setImageDrawable(iconDrawable);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	private void createLabels() {
		receiveLabel = createLabel(R.string.pl);
		sendLabel = createLabel(R.string.pm);
	}

	void enableButton() {
		ViewAlphaHelper.setAlpha(firstButton, 1.0f);
		firstButton.setEnabled(true);
	}

	@Override
	public void onOrientationChanged(Activity activity, int orientation) {
		// 2 equals Configuration.ORIENTATION_LANDSCAPE, so the icon and labels are hidden in
		// landscape and shown otherwise.
		if (orientation == 2) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
	}

	public void startShare(ShareInfo info) {
		if (info == null)
			return;

		// This clears the error from any earlier call. Subtype 10 sets a new error and returns
		// before the send item is disabled, so tapping send just shows that message as a toast.
		errorMessage = null;

		if (info.getSubType() == 10) {
			errorMessage = ResourceHelper.getStringById(R.string.afb);
			return;
		}

		info.setSubType(12).setLimit(900);
		ShareManager.getInstance().fillDefaults(info);

		// The send item stays disabled until the callback accepts a URL; if none is accepted, it
		// stays disabled.
		disableButton();

		ShareUrlCreator creator = new ShareUrlCreator();
		creator.createShareUrl(info, String.valueOf(0), new ShareUrlCreator.ShareUrlCallback() {

			private String parseCode(String result) {
				// The URL is split at the first '=' only. 'x?c=ab12cd' yields 'ab12cd' and is
				// accepted, while 'x?a=1&c=ab12cd' yields '1&c=ab12cd' (10 characters) and returns
				// null.
				String[] splits = result.split("=", 2);
				if (splits.length == 2 && splits[1].length() == 6) {
					return splits[1];
				}

				return null;
			}

			@Override
			public void onShareUrlReady(int shareType, String shareUrl, String title, String content, String picUrl, String extra) {
				if (shareType == 1 && !StringUtils.isEmpty(shareUrl) && parseCode(shareUrl) != null) {
					shareResult = new ChirpMessage();
					// The button is enabled only when parseCode accepts the URL.
					shareResult.text = parseCode(shareUrl);
					// chirpType 1 is the value ChirpResultDialog treats as a page share, appending
					// the text to the page share URL.
					shareResult.chirpType = 1;
					shareResult.mode = info.getType();

					enableButton();
				}
			}
		});
	}

	public void onHide() {
		dialog.dismiss();

		// This is paired with onShow, which adds the listener, so orientation changes reach this
		// object only while the dialog is shown.
		RotateScreenManager2.getInstance().removeListener(this);
	}

	public void onShow() {
		dialog.show();

		RotateScreenManager2.getInstance().addListener(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		AudioManager aManager = (AudioManager) (this.dialog.getContext().getSystemService(Context.AUDIO_SERVICE));
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys adjust the music stream, the same stream the send item checks for zero.
			// Only ACTION_DOWN changes the volume, but both down and up events are consumed. Other
			// keys return false and keep their default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			result = true;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

			result = true;
			break;

		default:
			result = false;

			break;
		}

		return result;
	}
}
