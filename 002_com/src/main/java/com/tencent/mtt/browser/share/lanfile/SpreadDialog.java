/*
 * Shows a dialog that follows one spread transfer through three modes: 0 while sending with a
 * loading spinner, 1 after success with a success tip, and 2 after failure with a failure tip and
 * two extra buttons. show() registers the dialog as a SpreadListener with the fast-spread manager
 * and dismiss() unregisters it. Listener callbacks may arrive on any thread, so each one posts to
 * a main-looper handler before it touches views. The value in state decides what a click does, and
 * SpreadDialogListener receives the confirm, cancel and retry choices.
 */
package com.tencent.mtt.browser.share.lanfile;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

public class SpreadDialog extends CommonDialog implements SpreadListener {

	private LoadingView loadingView = null;
	private QBImageTextView tipView = null;
	/**
	 * Current mode, written only by setState: 0 sending, 1 finished, 2 failed. onClick switches on
	 * it.
	 */
	private int state = 0;
	/**
	 * Buttons at child positions 1 and 2 of buttonLayout. They are shown only in the failed mode,
	 * where they offer cancel or retry.
	 */
	private View secondActionView = null;
	private View firstActionView = null;
	private SpreadDialogListener listener = null;
	/**
	 * Its getType() value, 4 or 0, picks which statistics key cancel and retry report.
	 */
	ShareInfo shareSource;

	public SpreadDialog(Context context, ShareInfo shareSource) {
		super(context, null, ResourceHelper.getStringById(R.string.aga), ResourceHelper.getStringById(R.string.be));
		this.leftButton.setStyle(3);
		this.shareSource = shareSource;
		// Taken by position, so this depends on the order in which CommonDialog adds its buttons.
		this.firstActionView = this.buttonLayout.getChildAt(1);
		this.secondActionView = this.buttonLayout.getChildAt(2);
		initViews();
		// Every posted callback below runs through this main-looper handler, so view updates stay
		// on the UI thread.
		handler = new Handler(getContext().getMainLooper());
		super.setClickListener(this);
	}

	private void initViews() {
		QBFrameLayout container = new QBFrameLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
				ResourceHelper.getDimensionPixelOffset(R.dimen.a7y));
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		super.addToContent(container);
		// Night mode dims both views to 102/255, which is 40% opacity. Day mode keeps them opaque.
		int alpha = 255;
		if (BrowserEngine.getInstance().getSkinManager().isNightMode()) {
			alpha = 102;
		}
		tipView = new QBImageTextView(getContext(), 3);
		tipView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		tipView.setText(ResourceHelper.getStringById(R.string.afj));
		tipView.setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.a6i));
		tipView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.a6o));
		tipView.setImageId("fast_spread_file_send_success");
		tipView.setTextId("theme_common_color_a6");
		tipView.setImageSize(ResourceHelper.getDimensionPixelOffset(R.dimen.a7h),
				ResourceHelper.getDimensionPixelOffset(R.dimen.a7h));
		// The tip and the loading view fill the same container. setState makes one of them visible
		// at a time.
		tipView.setVisibility(View.INVISIBLE);
		ViewAlphaHelper.setAlpha(tipView, alpha / 255.0f);
		container.addView(tipView);
		loadingView = new LoadingView(getContext(), LoadingView.LoadingViewMode.ImageTopTextBottom, true);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		loadingView.setLoadingDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal));
		loadingView.setImageTextSpacing(ResourceHelper.getDimensionPixelOffset(R.dimen.a6i));
		loadingView.setTextColorId("theme_common_color_a6");
		loadingView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a6));
		loadingView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
		loadingView.setText(ResourceHelper.getStringById(R.string.aet));
		ViewAlphaHelper.setAlpha(loadingView, alpha / 255.0f);
		container.addView(loadingView);
	}

	private Handler handler;

	@Override
	public void onSpreadCancelled() {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				SpreadDialog.this.dismiss();
			}
		});
	}

	public void setListener(SpreadDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFinish() {
		// Success may be reported from any thread, so the switch to mode 1 is posted to the main
		// looper.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				SpreadDialog.this.setState(1);
			}
		});
	}

	@Override
	public void dismiss() {
		// Unregister before closing so the spread manager stops calling back into this dialog.
		FastSpreadManager.getInstance().spreadManager().removeListener(this);
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		// In modes 0 and 1 any click closes the dialog, and mode 0 also tells the listener to
		// confirm. Only mode 2 tells the clicked view apart.
		switch (this.state) {
		case 0: {
			if (this.listener != null) {
				this.listener.onConfirm();
			}
			this.dismiss();
			break;
		}
		case 1: {
			this.dismiss();
			break;
		}
		case 2: {
			// Id 101 is handled as cancel. Every other view clicked in this mode means retry.
			if (view.getId() == 101) {
				if (this.listener != null) {
					this.listener.onCancel();
				}
				if (this.shareSource.getType() == 4) {
					StatManager3.getInstance().reportBehaviorOnce("N414");
				} else if (this.shareSource.getType() == 0) {
					StatManager3.getInstance().reportBehaviorOnce("N417");
				}
				this.dismiss();
			} else {
				if (this.listener != null) {
					this.listener.onRetry();
				}
				// The progress reset is posted, but setState(0) runs at once, so the spinner is
				// visible again before the zero progress lands.
				this.onProgressChanged(0);
				this.setState(0);
				if (this.shareSource.getType() == 4) {
					StatManager3.getInstance().reportBehaviorOnce("N413");
				} else if (this.shareSource.getType() == 0) {
					StatManager3.getInstance().reportBehaviorOnce("N418");
				}
			}
			break;
		}
		}
	}

	@Override
	public void onProgressChanged(final int progress) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				SpreadDialog.this.setProgressValue(progress);
			}
		});
	}

	void setProgressValue(int progress) {
		// A negative value is the failure signal: -1 switches to mode 2. Zero or more keeps the
		// spinner running and redraws it.
		if (this.loadingView != null) {
			this.loadingView.setProgress(progress);
			if (progress < 0) {
				this.setState(2);
			} else {
				if (!this.loadingView.isLoading()) {
					this.loadingView.startLoading();
				}
				this.loadingView.invalidate();
			}
		}
	}

	/**
	 * Each branch sets the right button text, the visibility of the action views, loading view and
	 * tip, then records the mode and invalidates both layouts.
	 */
	void setState(int state) {
		switch (state) {
		case 0: {
			this.getRightButton().setText(ResourceHelper.getStringById(R.string.be));
			this.firstActionView.setVisibility(View.GONE);
			this.secondActionView.setVisibility(View.GONE);
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingView.startLoading();
			this.tipView.setVisibility(View.INVISIBLE);
			this.state = 0;
			this.buttonLayout.invalidate();
			this.contentLayout.invalidate();
			break;
		}
		case 1: {
			this.getRightButton().setText(ResourceHelper.getStringById(R.string.bd));
			this.firstActionView.setVisibility(View.GONE);
			this.secondActionView.setVisibility(View.GONE);
			// Text and image are set again because mode 2 replaces them on the same view with the
			// failure versions.
			this.tipView.setText(ResourceHelper.getStringById(R.string.afj));
			this.tipView.setImageId("fast_spread_file_send_success");
			this.loadingView.setVisibility(View.INVISIBLE);
			this.tipView.setVisibility(View.VISIBLE);
			this.state = 1;
			this.buttonLayout.invalidate();
			this.contentLayout.invalidate();
			break;
		}
		case 2: {
			this.getRightButton().setText(ResourceHelper.getStringById(R.string.be));
			this.firstActionView.setVisibility(View.VISIBLE);
			this.secondActionView.setVisibility(View.VISIBLE);
			this.tipView.setText(ResourceHelper.getStringById(R.string.agb));
			this.tipView.setImageId("fast_spread_file_send_fail");
			this.loadingView.setVisibility(View.INVISIBLE);
			this.tipView.setVisibility(View.VISIBLE);
			this.state = 2;
			this.buttonLayout.invalidate();
			this.contentLayout.invalidate();
			break;
		}
		}
	}

	@Override
	public void show() {
		// The dialog registers first and resets to mode 0 before super.show(), so it opens in the
		// sending view and can receive progress at once.
		FastSpreadManager.getInstance().spreadManager().addListener(this);
		setState(0);
		super.show();
	}

	public interface SpreadDialogListener {
		public void onCancel();

		public void onConfirm();

		public void onRetry();

	}

}
