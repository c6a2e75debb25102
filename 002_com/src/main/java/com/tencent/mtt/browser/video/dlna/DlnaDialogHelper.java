/*
 * Builds and tracks the three dialogs of the cast flow: a loading spinner while discovery runs, an
 * error notice and a device chooser. The loadingShowing and errorShowing flags stop duplicate
 * dialogs from stacking and tell isBusy and dismissAll what is open; the chooser is checked
 * through its own isShowing instead. The cancel and confirm handlers, and the paths taken when a
 * dialog fails to build, schedule UPnP teardown after 5 minutes and call resumeIfPaused. Choosing
 * a device instead calls dlnaPlay with a 1-based position. The owning DlnaController is needed
 * throughout, and its getVideoUrl decides the chooser's title and message.
 */
package com.tencent.mtt.browser.video.dlna;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class DlnaDialogHelper {
	private Context context = null;
	private DlnaController controller = null;
	
	private ItemDialog deviceDialog = null;

	boolean errorShowing = false;
	private CommonDialog errorDialog = null;

	boolean loadingShowing = false;
	private CommonDialog loadingDialog = null;
	QBRelativeLayout loadingContainer = null;
	LoadingView loadingView = null;
	
	public DlnaDialogHelper(Context context, DlnaController controller) {
		this.context = context;
		this.controller = controller;
	}
	
	/**
	 * Returns at once while a loading dialog is already up. If the builder returns null, the
	 * spinner is undone and the controller is treated as if the user had cancelled: teardown is
	 * scheduled and playback resumes.
	 */
	void showLoading() {
		if (loadingShowing) {
			return;
		}
		
		loadingShowing = true;
		loadingView = new LoadingView(context, LoadingView.LoadingViewMode.ImageTopTextBottom, false);
		loadingView.setIcon(ResourceHelper.getDrawable(R.drawable.video_loading_fg_normal));
		loadingView.setIconSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hh));
		loadingView.setTextColor(ResourceHelper.getColor(R.color.theme_common_color_a3));
		loadingView.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.av1));
		loadingView.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6k));
		loadingView.setClickable(false);
		loadingView.start();
		
		// A wrap-content rule plus CENTER_IN_PARENT keeps the spinner centred inside the dialog
		// content area.
		loadingContainer = new QBRelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(loadingView, lp);

		DialogBuilder db = new DialogBuilder();
		db.setButton2(ResourceHelper.getStringById(com.android.browserirob.R.string.be), CommonDialog.ButtonType.DEFAULT);
		loadingDialog = db.build();
		if (loadingDialog == null) {
			loadingShowing = false;
			if (loadingContainer != null) {
				loadingContainer.removeAllViews();
				loadingContainer = null;
			}
			if (loadingView != null) {
				loadingView.stop();
				loadingView.removeAllViews();
				loadingView = null;
			}
			controller.scheduleStop(5 * 60 * 1000);
			controller.resumeIfPaused();
			return;
		}
		loadingDialog.addToContent(loadingContainer);
		loadingDialog.getRightButton().setTextColor(ResourceHelper.getColor(R.color.theme_common_color_a1));
		loadingDialog.getRightButton().setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hp));
		loadingDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Only a click on view id 101 is handled; any other click leaves the dialog open.
                switch(v.getId()){
                case 101:
										// The flag is cleared before the dialog is dismissed, so
										// isBusy reports false from this point on. The views are
										// stopped and dropped, so the next showLoading builds
										// fresh ones.
										loadingShowing = false;
										loadingDialog.dismiss();
										if (loadingContainer != null) {
											loadingContainer.removeAllViews();
											loadingContainer = null;
										}
										if (loadingView != null) {
											loadingView.stop();
											loadingView.removeAllViews();
											loadingView = null;
										}
										controller.scheduleStop(5 * 60 * 1000);
										controller.resumeIfPaused();
                        break;
                }
            }
        });
		loadingDialog.show();
	}
	
	/**
	 * Returns while an error is already shown. A null build resets the flag and schedules
	 * teardown, just as a confirm click would.
	 */
	void showErrorDialog(String text) {
		if (errorShowing) {
			return;
		}
		
		errorShowing = true;
		DialogBuilder db = new DialogBuilder();
		db.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.bd), CommonDialog.ButtonType.GREEN);
		errorDialog = db.build();
		if (errorDialog == null) {
			errorShowing = false;
			controller.scheduleStop(5 * 60 * 1000);
			controller.resumeIfPaused();
			return;
		}
		errorDialog.setCenterText(false);
		errorDialog.addColoredText(text, ResourceHelper.getColor(R.color.theme_common_color_a1), 
				ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hn));
		
		errorDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                switch(v.getId()){
                // Only view id 100 closes the error; after it, teardown is scheduled and paused
                // playback resumes.
                case 100:
										errorShowing = false;
										errorDialog.dismiss();
										controller.scheduleStop(5 * 60 * 1000);
										controller.resumeIfPaused();
                        break;
                }
            }
        });
		errorDialog.show();
	}
	
	/**
	 * Has no guard flag, so each call builds a new ItemDialog and replaces the field. The title
	 * differs for a local file and a remote URL.
	 */
	void showDeviceChooser(String[] strings) {
		ItemDialogBuilder idb = new ItemDialogBuilder();
		 if (!FileUtils.isLocalFile(controller.getVideoUrl()))
			 idb.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.av3));
		 else
			 idb.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.av7));
		idb.setLabels(strings);
		idb.setUseButtonLayout(false);
		deviceDialog = idb.build();
		
		if (deviceDialog.getDialog() != null) {
			deviceDialog.getDialog().setTitleTextColor(ResourceHelper.getColor(R.color.theme_common_color_a1));
			deviceDialog.getDialog().setTitleTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hp));
			deviceDialog.getDialog().setFitContent(true);
		}
 
		// For a local file, the title string also becomes the message, with the text after its
		// first newline styled smaller and dimmer. For example, a 10-character string with its
		// newline at index 5 gets spans over [6,10). With no newline, indexOf gives -1 and the
		// spans cover the whole string.
		if (FileUtils.isLocalFile(controller.getVideoUrl())) {
		
			SpannableStringBuilder sp = new SpannableStringBuilder(ResourceHelper.getStringById(com.android.browserirob.R.string.av7));
			int length = ResourceHelper.getStringById(com.android.browserirob.R.string.av7).length();
			int indexLineBrokeSymbol = ResourceHelper.getStringById(com.android.browserirob.R.string.av7).indexOf('\n');
			sp.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.theme_common_color_a3)),
					indexLineBrokeSymbol + 1,
					length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ady)),
							indexLineBrokeSymbol + 1,
							length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new StyleSpan(Typeface.NORMAL),
								indexLineBrokeSymbol + 1,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			deviceDialog.setMessage(sp.subSequence(0, sp.length()));
		}
		
		deviceDialog.setItemClickListener(new ButtonClickCallback() {
			@Override
			public void onItemClick(int index) {
				// The chooser index is 0-based, so it is shifted to the 1-based position dlnaPlay
				// expects; then playback resumes locally. No teardown is scheduled here.
				controller.dlnaPlay(index + 1, 3);
				deviceDialog.dismiss();
				controller.resumeIfPaused();
			}
		});
		// Sets a single cancel button; the second text is null.
		deviceDialog.setTexts(ResourceHelper.getStringById(com.android.browserirob.R.string.be),null);
		
		deviceDialog.setItemIconAlpha(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ib));
		
		if (deviceDialog.getDialog() != null) {
			deviceDialog.getDialog().getLeftButton().setTextColor(ResourceHelper.getColor(R.color.theme_common_color_a1));
			deviceDialog.getDialog().getLeftButton().setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hp));
		}
		
		// Cancel closes the chooser, schedules teardown in 5 minutes and resumes local playback.
		deviceDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceDialog.dismiss();
				controller.scheduleStop(5 * 60 * 1000);
				
				controller.resumeIfPaused();
			}
		});
		
		deviceDialog.show();
	}
	
	public boolean isBusy() {
		if ((deviceDialog != null && deviceDialog.isShowing()) || errorShowing || loadingShowing) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Closes whatever is open without scheduling teardown or resuming playback. Callers such as
	 * request and destory handle those steps themselves.
	 */
	public void dismissAll() {
		if (deviceDialog != null && deviceDialog.isShowing()) {
			deviceDialog.dismiss();
		}
		
		if (errorShowing) {
			errorShowing = false;
			errorDialog.dismiss();
		}
		
		if (loadingShowing) {
			loadingShowing = false;
			loadingDialog.dismiss();
			
			if (loadingContainer != null) {
				loadingContainer.removeAllViews();
				loadingContainer = null;
			}
			if (loadingView != null) {
				loadingView.stop();
				loadingView.removeAllViews();
				loadingView = null;
			}
		}
	}
}
