/*
 * Builds and shows the update dialogs: a two-button dialog with title and body text, a variant
 * with an animated banner on top, a non-cancelable alert, a download confirmation and a blocking
 * upgrade dialog. The banner, confirmation and upgrade dialogs are kept in fields, so later calls
 * such as hideBanner, dismissConfirmDialog and enableUpgradeButton act on the same objects the
 * show methods created. enableUpgradeButton reads upgradeDialog directly, so it expects
 * showUpgradeDialog to have run first.
 */
package com.tencent.mtt.browser.update.dialog;

import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/**
 * 封装升级down到提示框并进入程序升级
 */
public class UpdateDialogs {

	CommonDialog promptDialog = null;
	/**
	 * Replaced on every buildBannerDialog call, so hideBanner acts on the most recently built
	 * banner only.
	 */
	UpdateAnimationView banner = null;
	/**
	 * Once set, it is never cleared here; dismissConfirmDialog leaves it set, so later
	 * showConfirmDialog calls neither rebuild nor reshow it.
	 */
	CommonDialog confirmDialog = null;
	CommonDialog upgradeDialog = null;
	
	/**
	 * Returns the dialog without showing it. rightPrimary only chooses which button gets GREEN
	 * styling: true gives left DEFAULT and right GREEN, false gives the reverse.
	 */
	public static CommonDialog buildDialog(String title, String content, String leftButtonText, String rightButtonText, boolean rightPrimary) {
		DialogBuilder builder = null;
		CommonDialog dialog = null;
		
		if(rightPrimary) {
			builder = new DialogBuilder();
			builder.setButton1(leftButtonText, CommonDialog.ButtonType.DEFAULT);
			builder.setButton2(rightButtonText, CommonDialog.ButtonType.GREEN);
			dialog = builder.build();
		}
		else {
			builder = new DialogBuilder();
			builder.setButton1(leftButtonText, CommonDialog.ButtonType.GREEN);
			builder.setButton2(rightButtonText, CommonDialog.ButtonType.DEFAULT);
			dialog = builder.build();
		}
		
		// Vertical content margins are zeroed; the gap between title, body and buttons comes from
		// the text views' own layout margins below.
		dialog.setContentTopMargin(0);
		dialog.setContentBottomMargin(0);
		dialog.setContentLeftMargin(ResourceHelper.getDimensionPixelSize(R.dimen.a65));
		dialog.setContentRightMargin(ResourceHelper.getDimensionPixelSize(R.dimen.a66));
		
		// Title view fills the parent both ways and takes only a top margin.
		ThemeTextView textView = new ThemeTextView(BrowserEngine.getInstance().getContext());		
		LayoutParams textParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a5z);
		textView.setLayoutParams(textParams);
		textView.setText(title);
		textView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.core_update_title));
		textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hs));
		dialog.addToContent(textView);
		
		// Body view wraps its height, with top and bottom margins separating it from the title and
		// the buttons.
		textView = new ThemeTextView(BrowserEngine.getInstance().getContext());		
		textParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a63);
		int bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a64);
		textParams.topMargin = topMargin;
		textParams.bottomMargin = bottomMargin;
		textView.setLayoutParams(textParams);
		textView.setText(content);
		textView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.core_update_detail));
		textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		dialog.addToContent(textView);
		
		return dialog;
	}
	
	/**
	 * Same layout as buildDialog plus a banner as the dialog's top view. The banner is stored in
	 * the field as a side effect, and the listener is attached only when non-null.
	 */
	public CommonDialog buildBannerDialog(String title, String content, String leftButtonText, String rightButtonText, boolean rightPrimary, UpdateAnimationView.AnimationListener listener) {
		DialogBuilder builder = null;
		CommonDialog dialog = null;
		
		if(rightPrimary) {
			builder = new DialogBuilder();
			builder.setButton1(leftButtonText, CommonDialog.ButtonType.DEFAULT);
			builder.setButton2(rightButtonText, CommonDialog.ButtonType.GREEN);
			dialog = builder.build();
		}
		else {
			builder = new DialogBuilder();
			builder.setButton1(leftButtonText, CommonDialog.ButtonType.GREEN);
			builder.setButton2(rightButtonText, CommonDialog.ButtonType.DEFAULT);
			dialog = builder.build();
		}
		
		dialog.setContentTopMargin(0);
		dialog.setContentBottomMargin(0);
		dialog.setContentLeftMargin(ResourceHelper.getDimensionPixelSize(R.dimen.a65));
		dialog.setContentRightMargin(ResourceHelper.getDimensionPixelSize(R.dimen.a66));		
		
		// The banner is given the dialog's root layout along with the banner bitmap.
		banner = new UpdateAnimationView(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_banner), dialog.getRootLayout());
		dialog.setTopView(banner);
		
		if(listener != null)
			banner.setListener(listener); 
		
		ThemeTextView textView = new ThemeTextView(BrowserEngine.getInstance().getContext());		
		LayoutParams textParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a5z);
		textView.setLayoutParams(textParams);
		textView.setText(title);
		textView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.core_update_title));
		textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hs));
		dialog.addToContent(textView);
		
		textView = new ThemeTextView(BrowserEngine.getInstance().getContext());		
		textParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a63);
		int bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a64);
		textParams.topMargin = topMargin;
		textParams.bottomMargin = bottomMargin;
		textView.setLayoutParams(textParams);
		textView.setText(content);
		textView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.core_update_detail));
		textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		dialog.addToContent(textView);
		
		return dialog;
	}
	
	/**
	 * Calls startShowing on the last banner built; does nothing if buildBannerDialog has not run
	 * yet.
	 */
	public void hideBanner() {
		if(banner != null)
			banner.startShowing();
	}

	/**
	 * Builds and shows a fresh dialog on each call. The message comes from a string resource
	 * passed through String.format with no arguments, one listener handles both buttons, and the
	 * dialog is marked not cancelable.
	 */
	public void showAlertDialog(View.OnClickListener listener) {
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String) null);
		builder.setMessage(String.format(ResourceHelper.getStringById(R.string.acv)));
		builder.setButton1(R.string.bd);
		builder.setButton2(R.string.be);
		
		builder.setOnClickListener(listener);
		
		CommonDialog dialog = builder.build();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * The download button label is a resource string followed by the url in parentheses when url
	 * is non-null, e.g. url "x" gives label plus "(x)". The body text is fileSize, and the dialog
	 * is shown through the page controller rather than dialog.show().
	 */
	public void showConfirmDialog(String title, String fileName, String fileSize, String url, View.OnClickListener listener) {
		if(confirmDialog == null) {
			String downloadButtonText = "", cancelButtonText = "";
			
			if(url != null)
				downloadButtonText = "(" + url + ")";
			
			downloadButtonText = ResourceHelper.getStringById(R.string.ft) + downloadButtonText;
			cancelButtonText = ResourceHelper.getStringById(R.string.a7z);
			
			confirmDialog = buildDialog(ResourceHelper.getStringById(R.string.fw), fileSize, cancelButtonText, downloadButtonText, true);
			confirmDialog.setClickListener(listener);
				
			BrowserEngine.getInstance().getPageController().showDialog(confirmDialog);			
		}
	}
	
	public void dismissConfirmDialog() {
		if(confirmDialog != null) {
			confirmDialog.dismiss();
		}
	}
	
	/**
	 * Plain delegate to showConfirmDialog with the same arguments.
	 */
	public void showDialog(String title, String fileName, String fileSize, String url, View.OnClickListener listener) {
		showConfirmDialog(title, fileName, fileSize, url, listener);
	}
	
	/**
	 * Relabels the left button, restyles it GREEN and enables it, turning it from the disabled
	 * state set in showUpgradeDialog into an active button.
	 */
	public void enableUpgradeButton() {
		StyledButton button = upgradeDialog.getLeftButton();
		if(button != null) {
			button.setText(ResourceHelper.getStringById(R.string.acq));
			upgradeDialog.styleButton(CommonDialog.ButtonType.GREEN, button);
			button.setEnabled(true);
		}
	}
	
	/**
	 * Builds a banner dialog with a null right-button label, disables the back key, and starts the
	 * left button disabled and DEFAULT-styled until enableUpgradeButton is called.
	 */
	public CommonDialog showUpgradeDialog() {
		upgradeDialog = buildBannerDialog(ResourceHelper.getStringById(R.string.a8l), ResourceHelper.getStringById(R.string.a91), 
				ResourceHelper.getStringById(R.string.acr),
				null, true, null);			
		upgradeDialog.setBackKeyEnabled(false);
		StyledButton button = upgradeDialog.getLeftButton();
		if(button != null) {
			upgradeDialog.styleButton(CommonDialog.ButtonType.DEFAULT, button);
			button.setEnabled(false);
		}
		// This listener replaces any click handling; only one view id is acted on.
		upgradeDialog.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {						
				int viewId = v.getId();
				switch(viewId) {
				// Clicks from view id 100 exit the app and then dismiss the dialog; any other id
				// is ignored here.
				case 100:
					BrowserEngine.getInstance().exitApp();
					upgradeDialog.dismiss();
					break;
				}
			}
		});
		upgradeDialog.show();
		// Runs after show, so the banner started is the one just built for this dialog.
		hideBanner();
		return upgradeDialog;
	}
}
