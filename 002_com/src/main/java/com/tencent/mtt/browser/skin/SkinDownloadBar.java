/*
 * Displays one skin as a card: a preview image above a bottom strip that holds the title, a size
 * label, a selected mark and a download progress indicator. startDownload or resumeDownload
 * registers a listener with the download manager and creates a timer. When the matching .qbs task
 * starts, a 50 ms timer task feeds updateProgress, and a main-looper handler switches between the
 * size text, the progress view and the mark. Completion or failure stops the timer, clears loading
 * and unregisters the listener.
 */
package com.tencent.mtt.browser.skin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinItem;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SkinDownloadBar extends QBRelativeLayout {

	/**
	 * Created by startDownload and resumeDownload but given work only in scheduleProgress;
	 * stopTimer cancels it and sets it to null, which also makes a queued tick of the old timer
	 * return early.
	 */
	public Timer timer = null;
	private TimerTask progressTask = null;
	public SkinItem currentSkin;
	/**
	 * True from the start of a download until it completes or fails; while true, refreshStatus
	 * hides the size label.
	 */
	public boolean loading = false;
	/**
	 * Latch for the selected mark, so show and hide messages are posted only when the state
	 * changes.
	 */
	public boolean applied = false;
	PublicSettings settings;
	DownloadManager2 downloadManager;
	private SkinPreviewView2 preview;
	public SkinSettingView selection;
	private QBRelativeLayout bottomBar;
	private QBImageTextView statusText;
	private QBImageTextView selectIcon;
	SkinManager urlMapper;
    public QBImageTextView sizeText;
    private SkinProgressView progressView;
    private int screenWidth;
    private int margin;
    private Context context;
    public long totalSize = 0L;
    public long downloadedBytes = 0L;
    
    /**
     * Bound to the main looper, so the timer thread and the listener callbacks change views only
     * by posting these message ids.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 8193:
                showSelectIcon();
                break;
            case 8194:
                hideSelectIcon();
                break;
            case 8195:
                sizeText.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                break;
            case 8196:
                sizeText.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                break;
            case 8197:
                sizeText.setVisibility(View.INVISIBLE);
                // On completion the progress view stays visible only for the skin whose name
                // equals selection.skinId, which resumeDownload sets.
                if (!currentSkin.name.equals(selection.skinId)) {
                    progressView.setVisibility(View.INVISIBLE);
				}
                break;
            case 8198:
                progressView.invalidate();
                break;
            default:
            }
        }
    };
    
    /**
     * The download manager hands every task to this listener, so each callback keeps only download
     * tasks whose file name ends in .qbs. It strips those four characters, maps the rest to a skin
     * name, and acts only when that name matches currentSkin.
     */
    TaskListener taskListener = new TaskListener() {

        @Override
		public void onTaskStarted(NetTask task) {
        	if (task != null && (task instanceof DownloadTask2)) {
	        	DownloadTask2 taskToCheck = (DownloadTask2) task;
	            String url = taskToCheck.getFileName();
	            if (!TextUtils.isEmpty(url) && url.endsWith(".qbs")) {
	            	String skinName = urlMapper.getSkinNameFromPath(url.substring(0, url.length() - 4));
	            	if ((currentSkin != null) && currentSkin.name.equals(skinName)) {
	            		// The progress view replaces the size label, and the timer made by
	            		// startDownload gets its ticking task; with no timer, scheduleProgress
	            		// does nothing.
	            		uiHandler.sendEmptyMessage(8195);
	            		scheduleProgress(taskToCheck);
	            	}
	            }
        	}
        }

        @Override
		public void onTaskProgress(NetTask task) {
        }

        @Override
		public void onTaskFailed(NetTask task) {
        	if (task != null && (task instanceof DownloadTask2)) {
	        	DownloadTask2 taskToCheck = (DownloadTask2) task;
	            String url = taskToCheck.getFileName();
	            if (!TextUtils.isEmpty(url) && url.endsWith(".qbs")) {
	            	String skinName = urlMapper.getSkinNameFromPath(url.substring(0, url.length() - 4));
	            	if ((currentSkin != null) && currentSkin.name.equals(skinName)) {
	            		// Takes the same lock as the timer task, so a running tick finishes before
	            		// the reset, and later ticks see a null timer and return.
	            		synchronized (SkinDownloadBar.this) {
	            			stopTimer();
	            			loading = false;
	            			downloadedBytes = 0;
	            		}
	                    uiHandler.sendEmptyMessage(8196);
	                    // The listener is removed after both failure and completion, so a retry
	                    // must go through startDownload or resumeDownload again.
	                    downloadManager.removeListener(taskListener);
	                    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.a01), Toast.LENGTH_SHORT);
	            	}
	            }
        	}
        }

        @Override
		public void onTaskCompleted(NetTask task) {
        	if (task != null && (task instanceof DownloadTask2)) {
	        	DownloadTask2 taskToCheck = (DownloadTask2) task;
	            String url = taskToCheck.getFileName();
	            if (!TextUtils.isEmpty(url) && url.endsWith(".qbs")) {
	            	String skinName = urlMapper.getSkinNameFromPath(url.substring(0, url.length() - 4));
	            	if ((currentSkin != null) && currentSkin.name.equals(skinName)) {
	            		stopTimer();
	            		loading = false;
	            		// Sets the item's status to 2; refreshStatus shows the size label only for
	            		// statuses 4 and 5, so the label stays hidden afterwards.
	            		currentSkin.status = 2;
	                    uiHandler.sendEmptyMessage(8197);
	                    downloadManager.removeListener(taskListener);
	            	}
	            }
        	}
        }

        @Override
		public void onTaskCreated(NetTask task) {
        }

        @Override
		public void onTaskExtEvent(NetTask netTask) {
        }
    };

	public SkinDownloadBar(Context c) {
		super(c);
		context = c;
		settings = BrowserEngine.getInstance().getSettings();
		downloadManager = BrowserEngine.getInstance().getPluginManager();
		urlMapper = BrowserEngine.getInstance().getLoader();
		preview = new SkinPreviewView2(context);
		preview.downloadBar = this;
		bottomBar = new QBRelativeLayout(context);
		statusText = new QBImageTextView(context);
		selectIcon = new QBImageTextView(context);
		sizeText = new QBImageTextView(context);
		progressView = new SkinProgressView(context);
		progressView.model = this;
		// In landscape the screen height is used, so the same side of the screen is measured in
		// both orientations.
		if (!BrowserEngine.getInstance().isLandscape()) {
			screenWidth = BrowserEngine.getInstance().getScreenWidth();
		}
		else {
			screenWidth = BrowserEngine.getInstance().getScreenHeight();
		}
		
		// Scales 12 px against a 720 px width: 1080 gives 12*1080/720 = 18 px, and 480 gives 8 px.
		margin = (int) (12.0f * screenWidth / 720);
		initLayout();
	}
	
	/**
	 * The view becomes VISIBLE only in the end action, after the 100 ms fade to alpha 1.
	 */
	private void fadeIn(final View v) {
		ViewPropertyAnimatorWrapper.animate(v).alpha(1f).setDuration(100L).withEndAction(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(View.VISIBLE);
			}
		}).start();
	}
	
	private void fadeOut(final View v) {
		ViewPropertyAnimatorWrapper.animate(v).alpha(0f).setDuration(100L).withEndAction(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(View.INVISIBLE);
			}
		}).start();
	}

	/**
	 * Reloads the preview image and the title from currentSkin. A size string ending in B loses
	 * that letter, so "2.3MB" would show as "2.3M".
	 */
	public void refreshStatus() {
		String skinName = settings.getCurrentSkinName();

		if (preview != null)
			preview.applyShader();
		if (currentSkin != null) {
			statusText.setText(currentSkin.title);
			if ((currentSkin.status == 5) || (currentSkin.status == 4)) {
				if (!loading) {
	            	String idx = StringUtils.getSkinSizeString(currentSkin.size);
	            	if (idx.endsWith("B"))
	            		idx = idx.substring(0, idx.length() - 1);
	            	sizeText.setText(idx);
					sizeText.setVisibility(View.VISIBLE);
				}
				else {
					sizeText.setVisibility(View.INVISIBLE);
				}
			}
			else {
				sizeText.setVisibility(View.INVISIBLE);
			}
		}
		// When this is the skin named in settings, the mark is shown at once without the fade and
		// applied is set; nothing here ever clears them.
		if ((currentSkin != null) && currentSkin.name.equals(skinName)) {
			selectIcon.setVisibility(View.VISIBLE);
			applied = true;
			if (selection != null)
				selection.currentSkinItem  = currentSkin;
		}
	}

	public void setTotalSize(long totalSize) {
		if (totalSize > 0)
			this.totalSize = totalSize;
	}

	public void setCurrentSkin(SkinItem currentSkin) {
		this.currentSkin = currentSkin;
	}

	/**
	 * The preview fills the card inside the margin, and the bottom bar has a fixed height along
	 * the bottom. The status and size text both span the whole strip and differ only in gravity
	 * and margins. The mark and the progress view share one corner and both start hidden, which is
	 * why showSelectIcon hides the progress view first.
	 */
	public void initLayout() {
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-1, -1);
		lp2.setMargins(margin, margin, margin, margin);
		preview.setLayoutParams(lp2);
		addView(preview);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.adm));
		lp3.addRule(12);
		lp3.setMargins(margin, 0, margin, margin);
		addView(bottomBar, lp3);
		if (preview != null) {
			RelativeLayout.LayoutParams lp31 = new RelativeLayout.LayoutParams(-1, -1);
			lp31.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.adf), 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.adg));

			statusText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
			statusText.setTextId("skin_status_text");
			statusText.setGravity(83);

			bottomBar.addView(statusText, lp31);

			RelativeLayout.LayoutParams lp32 = new RelativeLayout.LayoutParams(-1, -1);
			lp32.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.adn), ResourceHelper.getDimensionPixelSize(R.dimen.ado));
			bottomBar.addView(sizeText, lp32);
			sizeText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
			sizeText.setTextId("skin_status_text");
			sizeText.setGravity(85);
			sizeText.setVisibility(View.VISIBLE);
		}
		
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.ade), ResourceHelper.getDimensionPixelSize(R.dimen.ade));
		lp.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.adh), ResourceHelper.getDimensionPixelSize(R.dimen.adh));
		lp.addRule(11);
		lp.addRule(12);

		selectIcon.setImageId("skin_item_bar_select_normal");
		selectIcon.setUseMaskForNightMode(true);
		bottomBar.addView(selectIcon, lp);
		selectIcon.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.adi), ResourceHelper.getDimensionPixelSize(R.dimen.adj));
		lpProgress.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.adk), ResourceHelper.getDimensionPixelSize(R.dimen.adl));
		lpProgress.addRule(11);
		lpProgress.addRule(12);
		bottomBar.addView(progressView, lpProgress);
		progressView.setVisibility(View.INVISIBLE);
	}

	// Below 80% of the total the shown progress advances in fixed steps; above it follows the real byte count.
	public void updateProgress(long downloadedBytes2) {
    	// With totalSize 1,048,576 the 80% bound is 838,860 and delta starts at 10,485. Above 512
    	// KiB, delta is rescaled to 10,485*524,288/2/1,048,576 = 2,621, so large files step about
    	// 2.6 KB per tick. At 400,000 bytes, delta stays 4,000.
    	long maxSection1 = totalSize * 8l / 10l;
    	long delta = totalSize / 100l;
    	if (totalSize > 512l * 1024l) {
    		delta = delta * 512 * 1024 / 2 / totalSize;
    	}
		// Steps only while both the real and the shown counts are below 80%; if the shown count
		// crosses 80% first, it waits for the real one. With totalSize 0, neither branch changes
		// anything.
		if ((downloadedBytes2 < maxSection1) && (downloadedBytes < maxSection1)) {
			downloadedBytes += delta;
		}
		else if ((downloadedBytes2 >= maxSection1) && (downloadedBytes2 < totalSize) && (downloadedBytes < downloadedBytes2)) {
			downloadedBytes = downloadedBytes2;
		}
	}
	
	public void showSelectedMark() {
		if (applied == false) {
			applied = true;
			uiHandler.sendEmptyMessage(8193);
		}
	}

	/**
	 * A null currentSkin, selection or selected item counts as not selected; the items are
	 * compared by name.
	 */
	public void checkPress() {
		if ((currentSkin != null) && (selection != null) &&
				( 
					(selection.currentSkinItem != null) && (currentSkin.name.equals(selection.currentSkinItem.name))
				)
			) {
				showSelectedMark();
		}
		else {
			// The hide is posted only when the mark was shown, matching showSelectedMark.
			if (applied == true) {
				applied = false;
				uiHandler.sendEmptyMessage(8194);
			}
		}
	}


	public void onShown() {
		if (applied == false) {
			onResume();
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void showSelectIcon() {
		if (selectIcon != null) {
			if (progressView.getVisibility() == VISIBLE) {
				progressView.setVisibility(INVISIBLE);
			}
			fadeIn(selectIcon);
		}
	}

	public void hideSelectIcon() {
		fadeOut(selectIcon);
	}

	/**
	 * Must run before the task starts, because onTaskStarted needs the listener and the timer made
	 * here. The shown progress starts at one eighth of the size, so 1,048,576 starts at 131,072.
	 */
	public void startDownload() {
        loading = true;
        setTotalSize(currentSkin.size);
        downloadedBytes = currentSkin.size/8l;
        downloadManager.addListener(taskListener);
        timer = new Timer(currentSkin.toString(), true);
	}

	public void scheduleProgress(final DownloadTask2 task) {
		if (timer != null) {
			// The tick remembers its own timer; once stopTimer runs or a new timer replaces it,
			// timer no longer equals owner and the tick returns without updating.
			final Timer owner = timer;
			TimerTask timerTask = new TimerTask() {

                @Override
				public void run() {
                	synchronized (SkinDownloadBar.this) {
                		if (timer != owner) {
                			return;
                		}
                		updateProgress(task.getDownloadedSize());
                	}
                    uiHandler.sendEmptyMessage(8198);
                }
            };
            if (progressTask != null) {
            	progressTask.cancel();
            }
            progressTask = timerTask;
            // The first tick comes after 50 ms, then one every 50 ms.
            timer.schedule(timerTask, 50L, 50L);
		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Reattaches to an existing task found by the skin name when its status is 2 or 1. Unlike
	 * startDownload, it starts from the real downloaded size, shows the progress view at once and
	 * schedules the tick itself instead of waiting for onTaskStarted.
	 */
	public void resumeDownload() {
		DownloadTask2 task = downloadManager.loadTaskByFileName(currentSkin.name);
        if (task != null && (task.getStatus() == 2 || task.getStatus() == 1)) {
        	selection.skinId = urlMapper.selectedName;
        	loading = true;
            setTotalSize(currentSkin.size);
            downloadedBytes = task.getDownloadedSize();
            downloadManager.addListener(taskListener);
            uiHandler.sendEmptyMessage(8195);
            timer = new Timer(currentSkin.toString(), true);
            scheduleProgress(task);
        }
		
	}

}
