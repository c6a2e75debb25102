/*
 * Builds and shows the browser's upgrade-related dialogs and keeps the current ones in fields so
 * later calls can update or close them. The dialogs are a floating tip, a download-progress
 * dialog, the upgrade prompt, and install, retry and download prompts; installApk hands a
 * downloaded APK to the system installer. For the upgrade prompt, prepareUpgradeDialog first makes
 * sure the icon bitmap is in the image cache. On a cache miss it starts an HTTP fetch whose
 * listener posts a message to a main-looper handler, and the handler calls buildUpgradeDialog with
 * the arguments saved in fields. updateProgress only has an effect after showLoadingDialog has
 * created the progress views.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.update.UpgradeController;
import com.tencent.mtt.uifw2.base.ui.widget.NightMaskProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Dialog fields start as null and are set only by the matching show or build method; the dismiss
 * helpers check for null, so they are no-ops before that.
 */
public class UpgradeDialogManager {
	
	
	
	/**
	 * Built once by buildUpgradeDialog and reused afterwards: later builds clear and refill its
	 * content, but its title and button labels stay as set on the first build.
	 */
	CommonDialog upgradeDialog;
	
	/**
	 * Set together with progressText by showLoadingDialog and never cleared, so updateProgress
	 * after a dismiss still writes to the old, detached views.
	 */
	NightMaskProgressView progressView;
	
	CommonDialog confirmDialog;
	
	CommonDialog loadingDialog;
	
	/**
	 * Reset to null by its own dismiss listener, and only when the dismissed dialog is still the
	 * one stored here.
	 */
	LoadingDialog floatingDialog;
	
	ThemeTextView progressText;
	
	
	
	
	
	public void showFloatingMessage(String msg){
		if(BrowserEngine.getInstance().isDialogSuppressed())
			return;
		
		// The current activity is the dialog's context; without one nothing is shown and
		// floatingDialog keeps whatever it held before.
		Activity activity = FunctionWindowManager.getInstance()
		.getCurrentActivity();
		if (activity != null) {
			// Each call replaces the reference without dismissing a floating dialog created
			// earlier.
			floatingDialog = new LoadingDialog(activity);
			
			floatingDialog.showLoading((Drawable)null, msg);
			floatingDialog.setCancelable(true);

			StyledButton playButton = new StyledButton(BrowserEngine
					.getInstance().getContext());
			playButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (floatingDialog != null) {
						floatingDialog.hide();
						floatingDialog.dismiss();
					}
				}
			});

			floatingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// The identity check keeps a late dismiss of an older floating dialog from
					// clearing the reference to a newer one.
					if (floatingDialog == dialog) {
						floatingDialog = null;
					}
				}
			});
			floatingDialog.show();
		}
	}
	
	/**
	 * Does nothing unless a floating dialog is open; it swaps that dialog's image and text, then
	 * closes it after 1000 ms.
	 */
	public void showFloatingTip(Drawable d,String msg){
		if(floatingDialog != null){
			floatingDialog.resetProgress();
			floatingDialog.clearImage();
			floatingDialog.showLoading(d, msg);
			// new Handler() binds to the calling thread's looper, so this must run on a thread
			// that has one. The Runnable reads the field when it fires, so a dialog that replaced
			// the old one within that second is the one closed.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(floatingDialog != null){
						floatingDialog.hide();
						floatingDialog.dismiss();
					}
				}
			}, 1000);
		}
	}

	/**
	 * The field is not cleared here; the dismiss listener set in showFloatingMessage does that.
	 */
	public void hideFloatingDialog() {
		if(floatingDialog != null){
			floatingDialog.hide();
			floatingDialog.dismiss();
		}
	}
	
	
	/**
	 * The dialog is not cancelable, so only its button (through the given listener) or
	 * dismissLoadingDialog closes it.
	 */
	public void showLoadingDialog(OnClickListener listener){
		if(BrowserEngine.getInstance().isDialogSuppressed())
			return;
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(R.string.nn);
		builder.setButton1(R.string.be, ButtonType.GREEN);
		builder.setOnClickListener(listener);
		loadingDialog = builder.build();
		// The empty paragraph is a placeholder that updateProgress fills with the percentage text.
		progressText = loadingDialog.addContentParagraph("");
		progressView = loadingDialog.addProgressBar();
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	
	public void dismissLoadingDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * No range check is made: for progress 42 the bar is set to 42 and the text becomes "42%".
	 */
	public void updateProgress(int progress){
		if(progressView != null)
			progressView.setProgress(progress);
		if(progressText != null){
			progressText.setText(progress + "%");
		}
	}
	
	public void dismissConfirmDialog() {
		if(confirmDialog != null){
			confirmDialog.dismiss();
		}
	}
	
	
	/**
	 * These three fields carry prepareUpgradeDialog's arguments to the handler, because the icon
	 * may arrive later. upgradeRsp is also a latch: once set, later prepare calls return early,
	 * and nothing here resets it.
	 */
	UpgradeRsp upgradeRsp;
	View.OnClickListener clickListener;
	boolean forceShow;
	// 100: icon downloaded, 101: icon download failed
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg)
		{
			// Any message other than 100, including 101 for a failed download, builds the dialog
			// without an icon. The handler runs on the main looper, so the dialog is always built
			// on the UI thread.
			if(msg.what == 100)
				buildUpgradeDialog(upgradeRsp, clickListener, forceShow,true);
			else
				buildUpgradeDialog(upgradeRsp, clickListener, forceShow,false);
		}
	};
	
	/**
	 * forceToShow reaches buildUpgradeDialog as its showIgnore flag, which picks the button
	 * labels.
	 */
	public void prepareUpgradeDialog(UpgradeRsp rsp,OnClickListener listener,boolean forceToShow){
		if(BrowserEngine.getInstance().isDialogSuppressed())
			return;
		
		// Only the first response is handled; a second call is ignored even if the first dialog
		// was dismissed.
		if(upgradeRsp != null)
			return;
		
		upgradeRsp = rsp;
		clickListener = listener;
		forceShow = forceToShow;
		
		boolean iconExist = false;

		Bitmap iconBitmap = null;
		
		// Without an icon URL the dialog is built at once, in the no-icon layout.
		if(TextUtils.isEmpty(upgradeRsp.iconUrl)){
			buildUpgradeDialog(upgradeRsp, listener, forceShow,false);
			return;
		}

		ImageResult result = BrowserEngine.getInstance().getImageCache().getImage(upgradeRsp.iconUrl);
		if(result != null){
			iconBitmap = result.getBitmap();
		}
		// A cached bitmap counts only if it has not been recycled; a recycled one is fetched
		// again.
		if(iconBitmap != null && iconBitmap.isRecycled() == false)
		{
			iconExist = true;
		}


		if(!iconExist){
			IconLoadListener l = new IconLoadListener(upgradeRsp.iconUrl);
			HttpFetchTask task = new HttpFetchTask(upgradeRsp.iconUrl, l);
			// The dialog appears only later, when IconLoadListener posts 100 or 101 to handler,
			// which reads the fields saved above.
			TaskManager.getInstance().execute((NetTask) task);
		}else{
			buildUpgradeDialog(upgradeRsp, listener, forceShow,true);
		}
	}
	
	/**
	 * Static, so the view is styled with the engine's application context rather than a dialog's.
	 */
	public static View createCenteredText(String msg,int textSize){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ThemeTextView customView = new ThemeTextView(BrowserEngine.getInstance().getContext());
		customView.setTextSize(textSize);
		customView.setText(msg);
		customView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal));
		customView.setGravity(Gravity.CENTER);
		customView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal));
		float linespace = ResourceHelper.getDimensionPixelSize(R.dimen.a31);
		// Adds the dimension resource as extra pixels between lines, with the spacing multiplier
		// left at 1.
		customView.setLineSpacing(linespace, 1);
		customView.setLayoutParams(params);
		return customView;
	}
	
	public View createWifiHintView(String text){
		int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.t2);
		int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hi);
		ThemeTextView customView = new ThemeTextView(
				BrowserEngine.getInstance().getContext());
		// The view's height is the text-size value itself, so it is sized for a single line of
		// hint text.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, textSize);
		params.leftMargin = margin;
		params.rightMargin = margin;
		customView.setLayoutParams(params);
		customView.setTextSize(textSize);
		customView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.setting_browser_update_dialog_wifi_text));
		customView.setText(text);
		return customView;
	}
	
	public View createTitleView(String text){
		int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hn);
		ThemeTextView customView = new ThemeTextView(
				BrowserEngine.getInstance().getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		customView.setLayoutParams(params);
		customView.setGravity(Gravity.CENTER);
		customView.setTextSize(textSize);
		customView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_title_text));
		customView.setText(text);
		
		return customView;
	}
	
	public View createAppInfoView(String text,int textSize,String size){
		int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.t2);
		ThemeTextView customView = new ThemeTextView(
				BrowserEngine.getInstance().getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.gravity = Gravity.CENTER;
		customView.setLayoutParams(params);
		customView.setTextSize(textSize);
		customView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal));
		
		// Each "\n" becomes "\r\n": for example, "Faster\nFixes" is shown as "Faster\r\nFixes".
		Pattern pattern = Pattern.compile("\n");
		customView.setText(pattern.matcher(text).replaceAll("\r\n"));
		// The size string is appended right after the text with no separator, in its own colour
		// span covering all of it.
		if (!TextUtils.isEmpty(size)) {
			android.text.SpannableString styled = new android.text.SpannableString(size);
			styled.setSpan(new android.text.style.ForegroundColorSpan(ResourceHelper.getColor("qqmarket_list_item_app_size_patch")), 0, size.length(), 0);
			customView.append(styled);
		}
		
		float linespace = ResourceHelper.getDimensionPixelSize(R.dimen.a31);
		// A multiplier of 0.85 tightens the lines on top of the extra spacing from the resource.
		customView.setLineSpacing(linespace, 0.85f);
		
		return customView;
	}
	
	/**
	 * The field is kept after dismissing, so the next buildUpgradeDialog reuses the same dialog.
	 */
	public void hideUpgradeDialog(){
		if(upgradeDialog != null){
			upgradeDialog.hide();
			upgradeDialog.dismiss();
		}
	}
	
	/**
	 * Builds a fresh, separate dialog each call; it is not stored in upgradeDialog, so
	 * hideUpgradeDialog does not close it.
	 */
	public void showUpgradeDialog(UpgradeRsp rsp,OnClickListener listener){
		if(BrowserEngine.getInstance().isDialogSuppressed())
			return;
		String message = rsp.updateText;String updateTip = rsp.updateTip;
		
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(ResourceHelper.getStringById(R.string.a8w));
		builder.setButton1(ResourceHelper.getStringById(R.string.ft));
		builder.setButton2(ResourceHelper.getStringById(R.string.fs));
		CommonDialog dialog = builder.build();
		
		// Parsed with empty size strings and false, unlike buildUpgradeDialog; a null result falls
		// back to the raw updateText.
		UpdateTextParser.ParsedText msg = UpdateTextParser.parseUpdateText(message, rsp.updateType, "", "", false);
		String msgStr = (msg != null ? msg.plainText : message);
		
		SkinLinearLayout customView = new SkinLinearLayout(BrowserEngine
				.getInstance().getContext());
		// The content block gets a fixed height from a dimension resource and a left margin only.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.a30));
		customView.setOrientation(LinearLayout.VERTICAL);
		params.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a3p);
		customView.setLayoutParams(params);

		customView.addView(createCenteredText(updateTip,ResourceHelper.getDimensionPixelOffset(R.dimen.hl)));
		customView.addView(createCenteredText(msgStr,ResourceHelper.getDimensionPixelOffset(R.dimen.hl)));
		
		// The parsed wifi hint is shown only when the device is on Wi-Fi.
		if(msg != null && !StringUtils.isEmpty(msg.wifiHint) && Apn.isWifiMode())
			customView.addView(createWifiHintView(msg.wifiHint));
		
		dialog.addToContent(customView);
		dialog.setClickListener(listener);
		// With both flags false, back and outside taps do not close it, so only the listener's
		// buttons can.
		dialog.setCancelableAndOutside(false, false);
		dialog.setCancelable(false);
		BrowserEngine.getInstance().getPageController().showDialog(dialog);
	}
	
	protected void buildUpgradeDialog(UpgradeRsp rsp, OnClickListener listener,boolean showIgnore,boolean hasIcon){

		Activity activity = FunctionWindowManager.getInstance()
		.getCurrentActivity();
		// Without a current activity nothing is built and the call ends silently.
		if(activity == null){
			return;
		}

		String updateTitle = rsp.updateTitle;
		String msgTitle = rsp.updateText;
		String title = rsp.title;
		// Here the parser also receives the patch and full sizes, and true instead of false.
		UpdateTextParser.ParsedText msg = UpdateTextParser.parseUpdateText(msgTitle, rsp.updateType, rsp.patchSize, rsp.fullSize, true);
		msgTitle = msg != null ? msg.plainText : msgTitle;
		
		// An empty updateTitle stops the build entirely; empty text and title fall back to string
		// resources instead.
		if(StringUtils.isEmpty(updateTitle)){
			return;
		}

		if(StringUtils.isEmpty(msgTitle)){
			msgTitle = ResourceHelper.getStringById(R.string.r6);
		}
		
		if(StringUtils.isEmpty(title)){
			title = ResourceHelper.getStringById(R.string.i);
		}

		// with an icon the title goes into the content, otherwise into the dialog's title bar
		String dialogTitle;
		if(hasIcon){
			dialogTitle = "";
		} else{
			dialogTitle = title;
			title = "";
		}

		// Clearing the reused dialog's content keeps a rebuild from stacking a second set of
		// views.
		if(upgradeDialog != null)
			upgradeDialog.getContentLayout().removeAllViews();		
		
		// Labels are chosen by showIgnore first, then updateType 3, then a default; they apply
		// only when the dialog is first created.
		if (showIgnore) {
			if (upgradeDialog == null) {
				DialogBuilder builder = new DialogBuilder();
				builder.setTitle(dialogTitle);
				builder.setButton1(ResourceHelper.getStringById(R.string.a8z));
				builder.setButton2(ResourceHelper.getStringById(R.string.a7z));
				upgradeDialog = builder.build();
			}

		} else if(rsp.updateType == 3){
			if (upgradeDialog == null) {
				DialogBuilder builder = new DialogBuilder();
				builder.setTitle(dialogTitle);
				builder.setButton1(ResourceHelper.getStringById(R.string.fu));
				builder.setButton2(ResourceHelper.getStringById(R.string.a7z));
				upgradeDialog = builder.build();
			}
		} else {
			if (upgradeDialog == null) {
				DialogBuilder builder = new DialogBuilder();
				builder.setTitle(dialogTitle);
				builder.setButton1(ResourceHelper.getStringById(R.string.ft));
				builder.setButton2(ResourceHelper.getStringById(R.string.a7z));
				upgradeDialog = builder.build();
			}
		}
		
		// Marks the first button green; the second gets type 0.
		upgradeDialog.setButtonTypes(ButtonType.GREEN, 0);
		
		if (hasIcon) {
			LinearLayout.LayoutParams layout = null;
			// Night mode drops the shadowed background drawable and keeps only the background
			// colour set next.
			if(BrowserEngine.getInstance().getLoader().isNightMode()){
				upgradeDialog.setContentBackground((Drawable)null);
			}else{
				Drawable dialogBg = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.common_dialog_background_shadow);
				upgradeDialog.setContentBackground(dialogBg);
			}
			
			upgradeDialog.setContentBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_bg_color));
			upgradeDialog.setButtonBarBackground(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.dialog_btn_bg));

			// The bitmap is read from the cache again. If it is gone or recycled, no top image is
			// added, although the title has already been moved out of the title bar.
			ImageResult result = BrowserEngine.getInstance().getImageCache().getImage(rsp.iconUrl);
			Bitmap image = null;
			if(result != null){
				image = result.getBitmap();
			}
			if (image != null && image.isRecycled() == false) {
				QBImageView2 imageView = new QBImageView2(BrowserEngine.getInstance().getContext());
				// Dialog width is 85% of the shorter screen side, minus the root layout's padding.
				// For 1080x1920 with 24 px padding each side: 918 - 48 = 870. A 600x300 icon then
				// gets a height of 870*300/600 = 435.
				int screenWidth = (int)(Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight()) * 0.85);

				int dialogMaxWidth = screenWidth;
				int dialogWidth = dialogMaxWidth
				- upgradeDialog.getRootLayout().getPaddingLeft()
				- upgradeDialog.getRootLayout().getPaddingRight();

				layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image != null ? (int) ((float) dialogWidth * image.getHeight() / image.getWidth()) : 0);
				layout.bottomMargin = 1;

				imageView.setLayoutParams(layout);
				// FIT_XY stretches the bitmap into that computed height, which keeps its aspect
				// ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(image);
				upgradeDialog.setTopView(imageView);
			}
		}

		if (!TextUtils.isEmpty(title)) {
			upgradeDialog.addToContent(createTitleView(title));
		}
		// The formatted patch size is appended after the update text in its own colour.
		upgradeDialog.addToContent(createAppInfoView(msgTitle,ResourceHelper.getDimensionPixelOffset(R.dimen.hl),UpdateTextParser.formatSize(rsp.patchSize)));

		if(msg != null && !StringUtils.isEmpty(msg.wifiHint) && Apn.isWifiMode())
			upgradeDialog.addToContent(createWifiHintView(msg.wifiHint));

		upgradeDialog.setClickListener(listener);
		BrowserEngine.getInstance().getPageController().showDialog(upgradeDialog);
	}
	
	/**
	 * Turns the icon fetch result into handler message 100 or 101, after caching the bytes if they
	 * decode.
	 */
	class IconLoadListener extends DefaultTaskListener
	{

		public IconLoadListener(String iconUrl)
		{
			url = iconUrl;
		}
		
		@Override
		public void onTaskCompleted(NetTask task)
		{
			boolean bRet = false;
			// Only HttpFetchTask results are handled; any other task type posts no message and is
			// not detached.
			if (task != null && (task instanceof HttpFetchTask)) 
			{
				HttpFetchTask httpTask = (HttpFetchTask) task;
				String downloadUrl= httpTask.getUrl();
				byte[] data = httpTask.getResponseBytes();
				// Decoding checks that the bytes form an image before the raw bytes are cached
				// under the fetched URL, which is the key buildUpgradeDialog reads back.
				Bitmap bitmap = BitmapDecoder.decode(data); 
				if (bitmap != null) {
					bRet = true;
					ImageCache imageCache = BrowserEngine.getInstance().getImageCache();
					if(imageCache != null)
						imageCache.putImage(downloadUrl, data);
				}
				if(bRet)
					handler.sendEmptyMessage(100);
				else
					handler.sendEmptyMessage(101);
				
				// Detaches the finished task from the task manager whether or not the icon
				// decoded.
				TaskManager.getInstance().detachTask(task);
			}
		}

		@Override
		public void onTaskFailed(NetTask task)
		{
			// A failed fetch still shows the dialog, just without the icon.
			handler.sendEmptyMessage(101);
			TaskManager.getInstance().detachTask(task);
		}
		final String url;
	}
	
	
	/**
	 * When the controller records that the upgrade dialog was shown, the button clears that flag
	 * and sends the browser to the background; otherwise a plain dialog with another message is
	 * shown.
	 */
	public void showInstallResult(final UpgradeController controller){
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(R.string.i);
		if(controller.upgradeDialogShown){
			builder.setMessage(R.string.g0);
			builder.setButton1(R.string.fs, ButtonType.GREEN);
			builder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					controller.upgradeDialogShown = false;
					BrowserEngine.getInstance().exitToBackground();
				}
			});
		} else{
			builder.setMessage(R.string.fz);
			builder.setButton1(R.string.bd);
		}
		CommonDialog dialog = builder.build();
		dialog.show();
	}
	
	/**
	 * Not cancelable, so the user must pick one of the two buttons.
	 */
	public void showDownloadPrompt(final UpgradeController controller){
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(R.string.fy);
		builder.setTitle((String)null);
		builder.setButton1(R.string.g1);
		builder.setButton2(R.string.fs);
		builder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes every clicked view is a StyledButton and relies on the 100/101 ids noted
				// below.
				StyledButton btn = (StyledButton)v;
				// 100: first button, 101: second button
				if(btn.getId() == 100){
					// Installs from the controller's apkFile; installApk does nothing if that file
					// is null or absent.
					installApk(controller.apkFile);
				} else if(btn.getId() == 101){
					controller.upgradeDialogShown = false;
					BrowserEngine.getInstance().exitToBackground();
				}
			}
		});
		CommonDialog dialog = builder.build();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/** The upgrade cannot be downloaded without an SD card: says so (the message the file chooser shows). */
	public void showSdcardMissingDialog(final UpgradeController controller){
		// Shows the message with no title and a single green button, with no click listener of its
		// own.
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String)null);
		builder.setMessage(R.string.mp);
		builder.setButton1(R.string.bd, ButtonType.GREEN);
		builder.build().show();
	}

	public void showRetryDialog(final UpgradeController controller){
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String)null);
		// Both branches use the same message. When the upgrade dialog was shown, the button also
		// exits to the background and the dialog cannot be cancelled.
		if(controller.upgradeDialogShown){
			builder.setMessage(R.string.fr);
			builder.setButton1(R.string.fs, ButtonType.GREEN);
			builder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					controller.upgradeDialogShown = false;
					BrowserEngine.getInstance().exitToBackground();
				}
			});
		} else{
			builder.setMessage(R.string.fr);
			// Only a second button is set, so this dialog's single action is button two.
			builder.setButton2(R.string.bd, ButtonType.GREEN);
		}
		CommonDialog dialog = builder.build();
		if(controller.upgradeDialogShown)
			dialog.setCancelable(false);
		dialog.show();
	}
	
	public void installApk(File apkFile){
		// Nothing happens for a null or missing file.
		if (apkFile != null && apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");

			// FLAG_ACTIVITY_NEW_TASK is needed because the engine's context, not an Activity,
			// starts the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BrowserEngine.getInstance().getContext().startActivity(intent);
		}
	}

}
