/*
 * Keeps one shared, cancelable loading dialog bound to the activity FunctionWindowManager reports
 * as current. getInstance rebuilds it when there is none or when its host activity is finishing.
 * setShowing(true) shows it and schedules a dismissal after five seconds. The content is a centred
 * LoadingView inside a themed relative layout, and clearResumePending reapplies the themed
 * drawables.
 */
package com.tencent.mtt.browser.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class VideoLoadingDialog extends BaseDialog {
	/**
	 * Shared dialog; it is dropped and rebuilt once hostActivity is finishing.
	 */
	private static VideoLoadingDialog instance = null;
	private QBRelativeLayout contentLayout = null;
	private LoadingView loadingView = null;
	private Activity hostActivity = null;

	private VideoLoadingDialog(Context context) {
		super(context, R.style.o);
		initViews();
	}

	public static VideoLoadingDialog getInstance() {
		// A dialog whose activity is finishing is discarded, so a new one is built on the current
		// activity. Returns null when there is no current activity.
		if (null != instance && instance.hostActivity.isFinishing()) {
			instance = null;
		}
		if (null == instance) {
			Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity != null) {
				instance = new VideoLoadingDialog(activity);
				instance.hostActivity = activity;
			}
		}

		return instance;
	}

	private void initViews() {
		int width = ResourceHelper.getDimensionPixelOffset(R.dimen.a3v);
		int height = ResourceHelper.getDimensionPixelOffset(R.dimen.a3w);
		int padding = ResourceHelper.getDimensionPixelOffset(R.dimen.a3x);

		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentLayout = new QBRelativeLayout(getContext());

		// The content box is the loading view's size plus padding in each dimension; for example,
		// 200x100 with padding 20 gives 220x120.
		setContentView(contentLayout, new ViewGroup.LayoutParams(width + padding, height + padding));

		contentLayout.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_dialog_content_bkg_normal));

		loadingView = new LoadingView(getContext(), LoadingView.LoadingViewMode.ImageLeftTextRight, false);
		loadingView.setLoadingImage(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_loading_fg_normal));
		// The animation starts at construction, so it is already running when the dialog first
		// shows.
		loadingView.startLoading();
		loadingView.setLoadingTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hk));

		loadingView.setLoadingText(ResourceHelper.getStringById(R.string.b7));
		loadingView.setLoadingTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.file_loading_txt_bg));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(loadingView, params);
	}

	/**
	 * Posts a dismiss to the main looper after duration milliseconds; each call posts its own.
	 */
	public void showForDuration(int duration) {
		super.show();

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, duration);
	}

	/**
	 * Acts only on the shared instance. Hiding also drops the instance, so the next getInstance
	 * builds a new dialog on the then-current activity.
	 */
	public void setShowing(boolean show) {
		if (instance != null) {
			if (show == true) {
				instance.setCancelable(true);
				instance.showForDuration(5 * 1000);
			} else {
				if (instance != null) {
					instance.dismiss();
					instance = null;
				}
			}
		}
	}

	@Override
	public void clearResumePending() {
		contentLayout.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_dialog_content_bkg_normal));
		loadingView.setLoadingImage(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_loading_fg_normal));
		super.clearResumePending();
	}
}
