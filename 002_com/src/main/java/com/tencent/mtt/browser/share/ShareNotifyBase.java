/*
 * Abstract share task that opens a PortalPage editing dialog, fills it as the short link and
 * pictures arrive, and reports progress in one status-bar notification per instance. execute opens
 * the dialog with submit disabled; onShareUrlReady enables submit, onPicsReady passes in the
 * images, and saveDraft calls markContentReady, which also posts the in-progress notification.
 * notifyShareFinished and postErrorMessage post the finished and failed notifications. Account
 * callbacks either mark the content ready, reopen the dialog after a login, or show a retry
 * dialog. The handler is built with the no-argument constructor, so its messages run on the Looper
 * of the thread that creates the task.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.account.AccountAuthWindow;
import com.tencent.mtt.browser.account.AccountResultListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;

import java.io.File;

/**
 * Share task that reports progress in one status-bar notification and opens PortalPage when it
 * is available. All notification and dialog work is routed through the handler.
 */
public abstract class ShareNotifyBase extends ShareTask implements AccountAuthWindow.AuthCallback, AccountResultListener {
	final int STATE_NONE = 0;
	final int STATE_DOWNLOADING = 1;
	final int STATE_FAILED = 2;
	private final int MODE_NOTIFY = 1;
	private final int MODE_SILENT = 2;
	private final int STATE_DONE = 3;
	private int shareType2;
	private String fileName;
	private String description;
	private String targetPackage;
	private String imagePath2;
	private String sourceUrl2;
	/**
	 * Generated per instance and used both as the notification id and as the PendingIntent request
	 * code, so each task's notification and intent stay separate.
	 */
	private final int notificationId = NotificationHelper.generateNotificationId();

	/**
	 * Created in execute; onShareUrlReady, onPicsReady and onFailed use it and assume execute has
	 * already run.
	 */
	private PortalPage shareDialog;
	// The dialog's mode (PortalPage.setMode): 0 and 3 start from the description, 1 from the title, 2 hides the hint.
	private int mode;

	// 0: update the notification, 1: open the share dialog, 2: show the retry dialog
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message code picks the action; arg1 carries the notification state, and only
			// code 0 uses it.
			switch (msg.what) {
			case 0:
				showDownloadNotification(msg.arg1);
				break;
			case 1:
				execute();
				break;
			case 2:
				showRetryDialog();
			default:
				break;
			}
		}
	};

	/**
	 * Always posts the in-progress state; the finished and failed states go through
	 * notifyShareFinished and postErrorMessage.
	 */
	private void postStateUpdate() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = STATE_DOWNLOADING;
		handler.sendMessage(msg);
	}

	@Override
	public void setShareType(int shareType) {
		super.setShareType(shareType);
	}

	@Override
	protected void shareContent(int shareType, String fileName, String description, Bitmap logo, String url,
			Bitmap shareIcon, Bitmap thumb) {
		postStateUpdate();
		this.shareType2 = shareType;
		// The notification text uses the current share info's title, not the fileName argument;
		// the other stored values feed the notification's intent.
		this.fileName = getShareInfo().getTitle();
		this.description = description;
		this.imagePath2 = url;

	}

	@Override
	public void onShareUrlReady(int displayMode, String sourceUrl, String url, String text, String title,
			String logoUrl) {
		super.onShareUrlReady(displayMode, sourceUrl, url, text, title, logoUrl);
		// Submit stays disabled until the short link arrives; the title switches to the source URL
		// only when one is given.
		if (!StringUtils.isEmpty(sourceUrl))
			shareDialog.setTitle(sourceUrl);
		shareDialog.setEarthBackground();
		shareDialog.setSubmitEnabled(true);
		shareDialog.showDialog();
	}

	@Override
	public void handleIntent(Intent intent) {
		// An incoming intent is parsed into share info and handled like a direct request, which
		// opens the dialog.
		ShareInfo shareInfo = ShareManager.getInstance().parseIntent(intent);
		shareTo(shareInfo);
		this.execute();
	}

	@Override
	public void onPicsReady(Bitmap shareLogo, Bitmap shareIcon, Bitmap shareThumb, File shareImage) {
		super.onPicsReady(shareLogo, shareIcon, shareThumb, shareImage);
		shareDialog.setImages(shareLogo, shareIcon, shareThumb, shareImage);
	}

	@Override
	public void onSuccess(AccountInfo info) {
		// A successful login reopens the dialog half a second later through message 1.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	public void onAccountResult(AccountInfo accountInfo, byte resultCode) {
		// A non-zero result removes the progress notification and posts the retry dialog. Zero
		// calls the base markContentReady directly, which skips this class's override and so posts
		// no in-progress notification.
		if (resultCode != 0) {
			NotificationHelper.cancelNotification(BrowserEngine.getInstance().getContext(), notificationId);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);

		} else {
			super.markContentReady();
		}
	}

	@Override
	public void shareTo(ShareInfo shareInfo) {
		super.shareTo(shareInfo);
		// Kept for the quoted title in the notification text.
		fileName = shareInfo.getTitle();
	}

	@Override
	public void setShareText(String shareUrl) {
		super.setShareText(shareUrl);
		// Kept as the URL passed to the notification's intent.
		this.sourceUrl2 = shareUrl;
	}

	void showDownloadNotification(int state) {
		Context context = BrowserEngine.getInstance().getContext();
		String contentTitle = "";
		String contentText = "";
		int smallIcon = -1;
		boolean ongoing = false;
		boolean autoClear = false;

		// For example, STATE_FAILED gives the failure title and text with the error icon and no
		// auto-cancel, so the notification stays until cleared. Any other state, STATE_NONE
		// included, leaves both texts empty and smallIcon at -1, and marks the notification
		// ongoing.
		switch (state) {
		case STATE_DOWNLOADING:
			contentTitle = ResourceHelper.getStringById(R.string.p0);
			contentText = "\"" + this.fileName + "\"";
			ongoing = false;
			autoClear = true;
			smallIcon = com.tencent.mtt.R.drawable.common_icon_download_upload;
			break;
		case STATE_DONE:
			contentTitle = ResourceHelper.getStringById(R.string.oy);
			contentText = "\"" + this.fileName + "\"";
			// The finished notification is not ongoing and is auto-cancelled, so the user can
			// dismiss it.
			ongoing = false;
			autoClear = true;
			smallIcon = com.tencent.mtt.R.drawable.common_icon_download_finished;
			break;
		case STATE_FAILED:
			contentTitle = ResourceHelper.getStringById(R.string.oz);
			contentText = ResourceHelper.getStringById(R.string.p9);
			ongoing = false;
			autoClear = false;
			smallIcon = com.tencent.mtt.R.drawable.common_icon_download_error;
			break;

		default:
			ongoing = true;
			break;
		}

		// Tapping the notification resends the same share data; FLAG_UPDATE_CURRENT replaces the
		// extras of an earlier intent that has the same request code.
		Intent intent = ShareManager.getInstance().createIntent(shareType2, fileName, sourceUrl2, description,
				targetPackage, imagePath2, true, getType());
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationBuilder builder = new NotificationBuilder(context);
		builder.setSmallIcon(smallIcon);
		builder.setLargeIcon(NotificationHelper.getLargeIcon(context));
		builder.setTicker(contentTitle);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(autoClear);
		builder.setOnlyAlertOnce(true);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setContentIntent(contentIntent);

		// The old notification is cancelled first, so each state replaces the previous one under
		// the same id.
		NotificationHelper.cancelNotification(context, notificationId);
		NotificationHelper.showNotification(context, builder.build(), notificationId, ongoing);
		if (DeviceUtils2.shouldShowToast()) {
			ToastHelper.showBottomToast(contentTitle, 0);
		}

	}

	@Override
	public void execute() {
		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		// With no current activity nothing happens; a task that is not available only calls
		// ensureReady and opens no dialog.
		if (activity == null)
			return;
		if (isAvailable()) {
			super.execute();
			shareDialog = new PortalPage(activity);
			shareDialog.setShareData(this);
			shareDialog.showDialog();
			// Disabled after showing, so the user cannot submit before onShareUrlReady enables it.
			shareDialog.setSubmitEnabled(false);
		} else {
			ensureReady();
		}

	}

	protected abstract int shareIfReady();

	/** The account the dialog shows follows the target: 2 uses account 0, 3 uses account 1. */
	public int getShareType() {
		return getType();
	}

	/** Longest text the target takes; zero or less means no limit. */
	public int getMaxCount() {
		return 0;
	}

	/** Set while a share waits for a new login after its session expired. */
	protected boolean pendingLogin;

	/** The session expired: the content is shared again once the login succeeds (onAccountResult). */
	protected void resetForLogin() {
		contentReady = false;
		pendingLogin = true;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The text the user wrote is what is shared, and a reopened dialog starts from it. */
	public void setDraftText(String text) {
		setShareText(text);
		// When there is no share info, only the share text changes.
		if (getShareInfo() != null)
			getShareInfo().setCustomText(text);
	}

	/** Called when the user submits the dialog: the content is ready, so the share goes out once the link and pictures are in. */
	public void saveDraft() {
		markContentReady();
	}

	/** The dialog closed: a short link still being fetched is dropped. */
	public void release() {
		dismissPopup();
	}

	@Override
	protected void markContentReady() {
		// The in-progress notification is posted after the base marks the content ready.
		super.markContentReady();
		postStateUpdate();
	}

	@Override
	public void showShareDialog() {
		SharePicLoader loader = new SharePicLoader();
		// This task is the loader's callback, and the results arrive in onPicsReady.
		loader.prepare(getShareInfo(), this, true, true);
	}

	@Override
	public void onFailed() {
		// A failure only animates the dialog's hint.
		shareDialog.animateHint();
	}

	@Override
	public void onCancel() {

	}

	protected void notifyShareFinished() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = STATE_DONE;
		handler.sendMessage(msg);
		// After the finished notification is posted, result 0 is reported together with this
		// task's type.
		ShareManager.getInstance().notifyResult(0, getType());
	}

	void showRetryDialog() {
		CommonDialog dlg = new DialogBuilder().setMessage(R.string.q0).setButton1(R.string.ahk).setButton2(R.string.be)
				.build();
		dlg.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Only the button with id 100 retries through ensureReady; any other click just
				// closes the dialog.
				if (v.getId() == 100) {
					ensureReady();
				}
			}
		});
		dlg.show();
	}

	protected void postErrorMessage() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		// Posted like the other states, so the failure notification is built on the handler's
		// thread.
		msg.arg1 = STATE_FAILED;
		handler.sendMessage(msg);
	}
}
