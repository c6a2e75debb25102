/*
 * Shows one of three bookmark sync states in a single layout: a sync button, a syncing tip with a
 * progress bar, or the account nickname with the last sync time. The bookmark cache's sync
 * callbacks and an account listener only post numbered messages to a Handler, whose handleMessage
 * switches the views on the thread that built this view. The progress bar is simulated rather than
 * driven by real progress: it starts at 20, steps by 5 every 200 ms up to 95, and jumps to 100
 * when the sync stops. The constructor registers both listeners, and unregisterListeners removes
 * them.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.account.AccountActionListener;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncCallback;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class BookmarkSyncView  extends SkinLinearLayout implements BookmarkSyncCallback
{
	public static final String TAG = BookmarkSyncView.class.getSimpleName();
	SkinLinearLayout loggedInContainer, syncingContainer;
	StyledButton progressBar;	
	ThemeTextView syncButton, syncingTip, nicknameView, syncTimeView;
	/**
	 * Progress shown when syncing starts; showSyncing resets progress to this value.
	 */
	final int initialProgress = 20;
	final int progressStep = 5;
	/**
	 * Current value of the simulated progress, advanced by message 0.
	 */
	int progress = initialProgress;
	Handler handler;
	/**
	 * Guards the callbacks: onSyncStart acts only when this is false, and onSyncStop and onSyncEnd
	 * act only when it is true. showSyncing also sets it.
	 */
	boolean syncing;
	SyncAccountListener accountListener = new SyncAccountListener();
	
	public BookmarkSyncView(Context context) {
		super(context);
		// Messages: 0 advances progress, 1 shows the syncing view, 2 finishes, 3 shows the
		// logged-in view with animation, 4 shows the sync button, and 5 chooses a view by the
		// stored sync flag. The handler must exist before registerListeners runs, since every
		// callback posts to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                case 0:
                {                    
                	progress += progressStep;
                	// Example: starting from 20 it takes 15 steps to reach 95, the first step at
                	// once and the rest 200 ms apart, which is about 2.8 s. At 95 no further tick
                	// is scheduled.
                	if ( progress >= 95 ) {
                		progress = 95;
                		setSyncProgress(progress);
                	} else {
                		setSyncProgress(progress);
                        handler.sendEmptyMessageDelayed(0, 200);
                	}
                    break;
                }
                case 1:
                {                    
                    showSyncing();
                    break;
                }
                case 2:
                {
                    finishSync();
                    break;
                }
                case 3:
                {
                	showLoggedIn(true);
                    break;
                }
                case 4:
                {
                	showSyncButton();
                    break;
                }
                case 5:
                {
                	// A set sync flag shows the logged-in view with its fixed time text; otherwise
                	// the sync button is shown.
                	boolean logined = BrowserEngine.getInstance().getPreferences().getBookmarkSyncFlag();
                	if ( logined ) {
                		showLoggedInStatus();
                	} else {
                		showSyncButton();
                	}
                }
                }
			}
		};
		registerListeners();
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Views are built before refreshState runs, because refreshState picks the state to show.
		buildViews();
		refreshState();
	}

	private void registerListeners() {
		BrowserEngine.getInstance().getUserCenter().addListener(accountListener);
		BrowserEngine.getInstance().getBookmarkCache().addSyncCallback((BookmarkSyncCallback) this);
	}
	
	/**
	 * Only the sync button starts visible; both containers stay GONE until a show method or
	 * refreshState switches them.
	 */
	private void buildViews() {
		int padding = ResourceHelper.getDimensionPixelSize(R.dimen.t2);
		Context context = getContext();
		syncButton = new ThemeTextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = padding;   
        syncButton.setLayoutParams(lp);
        syncButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        syncButton.setTextSize(textSize);
        syncButton.setTextColorNames("theme_bookmark_sync_text_normal", "theme_bookmark_sync_text_pressded");
        String text = ResourceHelper.getString(R.string.f8);
        syncButton.setText(text);
        syncButton.setFocusable(true);
        syncButton.setClickable(true);
        syncButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
        	AccountManager2 manager = BrowserEngine.getInstance().getAccountManager();
        	// Taps are ignored while this view or the account manager reports a sync. Logged-out
        	// users get function window 106, with a source value stored under a resource-named
        	// key, and logged-in users start a sync.
        	if ( syncing || manager.isBookmarkSyncing() ) return;
        	if ( !manager.isLogined2() ) {
        		StatCollector.getInstance().recordAction(33);
        		Bundle args = new Bundle();
        		String fromTag = ResourceHelper.getString(R.string.ao1);
        		int from = ResourceHelper.getInteger(R.integer.d);
        		args.putInt(fromTag, from);
        		FunctionWindowManager.getInstance().openFunctionWindow(106, args);
        	} else {
        		StatCollector.getInstance().recordAction(22);
        		BrowserEngine.getInstance().getBookmarkCache().startSync(5);
        	}
		}});
        syncingContainer = new SkinLinearLayout(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = padding;
		syncingContainer.setLayoutParams(lp);
		syncingContainer.setOrientation(VERTICAL);
		syncingContainer.setGravity(Gravity.CENTER_VERTICAL);
		syncingContainer.setVisibility(GONE);
		textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hg);
		syncingTip = new ThemeTextView(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		syncingTip.setLayoutParams(lp);
		syncingTip.setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL);
		syncingTip.setTextSize(textSize);
		syncingTip.setTextColorName("theme_bookmark_sync_text_tips_normal");
		text = ResourceHelper.getString(R.string.d2);
		syncingTip.setText(text);
		syncingContainer.addView(syncingTip);
		progressBar = new StyledButton(context, 13);
		Drawable drawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_going_bkg_normal);
		// The bar height comes from the progress drawable's own height, or from a dimension
		// resource if the drawable is missing.
		int height = 0;
		if ( drawable != null ) height = drawable.getIntrinsicHeight();
		else height = ResourceHelper.getDimensionPixelSize(R.dimen.rt);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ro);
		progressBar.setLayoutParams(lp);
		progressBar.setProgress(initialProgress);
		syncingContainer.addView(progressBar);
		loggedInContainer = new SkinLinearLayout(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = padding;
		loggedInContainer.setLayoutParams(lp);
		loggedInContainer.setOrientation(VERTICAL);
		loggedInContainer.setGravity(Gravity.CENTER_VERTICAL);
		loggedInContainer.setVisibility(GONE);
		nicknameView = new ThemeTextView(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nicknameView.setLayoutParams(lp);
		nicknameView.setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL);
		nicknameView.setTextSize(textSize);
		nicknameView.setTextColorName("theme_bookmark_sync_text_tips_normal");
        // Nickname and time are single lines, cut with an ellipsis at the end.
        nicknameView.setLines(1);
        nicknameView.setEllipsize(TextUtils.TruncateAt.END);
        nicknameView.setHorizontallyScrolling(true);
		loggedInContainer.addView(nicknameView);
		syncTimeView = new ThemeTextView(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.rq);
		syncTimeView.setLayoutParams(lp);
		syncTimeView.setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL);
		syncTimeView.setTextSize(textSize);
		syncTimeView.setTextColorName("theme_bookmark_sync_text_tips_normal");
        syncTimeView.setLines(1);
        syncTimeView.setEllipsize(TextUtils.TruncateAt.END);
        syncTimeView.setHorizontallyScrolling(true);
		loggedInContainer.addView(syncTimeView);
        addView(syncButton);
        addView(syncingContainer);
        addView(loggedInContainer);
	}
	
	@Override
	public void onSyncStart() {
		// Repeated start callbacks during one sync post only one show-syncing message.
		if ( !syncing ) {
			syncing = true;
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
		}
	}

	public void setSyncProgress(int progress) {
		// Clamps the value to 0–100, so 120 shows as 100; does nothing before the bar exists.
		if ( progressBar == null ) return;
		if ( progress < 0 ) progress = 0;
		if ( progress > 100 ) progress = 100;
		progressBar.setProgress(progress);
	}
	
	public void showLoggedIn(boolean animation) {
		syncButton.setVisibility(GONE);
		syncingContainer.setVisibility(GONE);
		AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
		AccountInfo info = accountManager.getAccountInfo();
		// A missing account shows the prefix followed by an empty nickname.
		String nickname = info != null ? info.nickName : "";
		StringBuilder sb = new StringBuilder();
		String prefix = ResourceHelper.getString(R.string.d1);
		sb.append(prefix).append(nickname);
		nicknameView.setText(sb.toString());
		long last = BrowserEngine.getInstance().getPreferences().getLastBookmarkSyncTime();
		// Shows the real last sync time, whereas showLoggedInStatus sets a fixed text.
		String formattedTime = ChannelInfo.formatTime(last);
		syncTimeView.setText(formattedTime);
		loggedInContainer.setVisibility(VISIBLE);
		// With animation, the container fades to full opacity over 200 ms.
		if ( animation ) ViewPropertyAnimatorWrapper.animate(loggedInContainer).alpha(1.0F).setDuration(200L).start();
	}

	@Override
	public void onSyncStop() {
		if ( syncing ) {
			syncing = false;
			// Pending progress ticks are dropped so the bar cannot move back down after finishSync
			// sets it to 100.
			handler.removeMessages(0);
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onSyncEnd() {
		if ( syncing ) {
			syncing = false;
			// Message 5 picks the view from the stored sync flag instead of running the finish
			// animation.
			handler.sendEmptyMessage(5);
		}	
	}
	
	public void unregisterListeners() {
		BrowserEngine.getInstance().getUserCenter().removeListener(accountListener);
		BrowserEngine.getInstance().getBookmarkCache().removeSyncCallback((BookmarkSyncCallback) this);
	}
	
	public void refreshState() {
		AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
		// This local syncing shadows the field; the field changes here only through showSyncing.
		boolean syncing = accountManager.isBookmarkSyncing();
		// When logged in, a running sync or a set sync flag shows the syncing or logged-in view;
		// every other case shows the sync button.
		if ( syncing || BrowserEngine.getInstance().getPreferences().getBookmarkSyncFlag() ) {
			if ( accountManager.isLogined2() ) {
				if ( accountManager.isBookmarkSyncing() ) {
					showSyncing();
				} else {
					showLoggedIn(false);
				}
			} else {
				showSyncButton();
			}
		} else {
			showSyncButton();
		}
	}
	
	public void refreshSyncTime() {
		// Updates only the time line and leaves the current state view as it is.
		long last = BrowserEngine.getInstance().getPreferences().getLastBookmarkSyncTime();
		String formattedTime = ChannelInfo.formatTime(last);
		syncTimeView.setText(formattedTime);
	}
	
	public void showSyncing() {
		syncButton.setVisibility(GONE);
		loggedInContainer.setVisibility(GONE);
		syncingContainer.setVisibility(VISIBLE);
		String text = ResourceHelper.getString(R.string.d2);
		syncingTip.setText(text);
		// Resets the simulated progress and starts the ticks with message 0.
		progress = initialProgress;
		progressBar.setProgress(initialProgress);
		syncing = true;
		handler.sendEmptyMessage(0);
	}

	public void finishSync() {
		progressBar.setProgress(100);
		// After the bar has shown 100 for 200 ms, message 3 shows the logged-in view with
		// animation.
		handler.sendEmptyMessageDelayed(3, 200);
	}
	
	public void showSyncButton() {
		syncingContainer.setVisibility(GONE);
		loggedInContainer.setVisibility(GONE);
		syncButton.setVisibility(VISIBLE);
	}

	public void showLoggedInStatus() {
		syncButton.setVisibility(GONE);
		syncingContainer.setVisibility(GONE);
		loggedInContainer.setVisibility(VISIBLE);
		AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
		AccountInfo info = accountManager.getAccountInfo();
		String nickname = info != null ? info.nickName : "";
		// Formats the nickname into this resource string, whereas showLoggedIn appends the
		// nickname after the same resource used as a prefix.
		String formatted = ResourceHelper.getString(R.string.d1, nickname);
		nicknameView.setText(formatted);
		String time = ResourceHelper.getString(R.string.cz);
		syncTimeView.setText(time);		
	}
	
	/**
	 * Of the account events, only onReady acts: it posts message 4, which shows the sync button.
	 */
	private class SyncAccountListener implements AccountActionListener
	{
		@Override
		public void onDismiss() {
		}

		@Override
		public void onAccountLoaded(AccountInfo info) {
		}

		@Override
		public void onReady() {
			Message msg = handler.obtainMessage(4);
			msg.sendToTarget();
		}
	}
}
