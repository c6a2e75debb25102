/*
 * Drives casting of the current video to a network renderer. Discovery starts on a background
 * thread, and device names come back through the shared DlnaUpnp listener. Through
 * DlnaDialogHelper the user then sees a loading dialog, a device chooser or an error. Picking a
 * device calls dlnaPlay, which prepares a DlnaPlayHandler and posts a message so the main-thread
 * handler pushes the video URL. Listener callbacks are re-posted to the main looper: code 0
 * refreshes the device list, and every other code is forwarded to the play handler. Teardown of
 * the UPnP stack is delayed through a static handler shared by all controllers, so a new search
 * before it fires reuses the running stack.
 */
package com.tencent.mtt.browser.video.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.media.DlnaUpnp;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;

import java.util.ArrayList;

public class DlnaController extends IH5VideoQbAbilityControllerHolder.VideoMediaDlnaAbilityController
		implements DlnaUpnp.IDlnaUpnpListener {
	private static String logTag = "H5VideoDlnaController";

	/**
	 * Shared by every controller. It is null until the first search, and the stop task sets it
	 * back to null when it runs, so a null value makes the next search count as a first search.
	 */
	private static Handler stopHandler = null;

	private boolean searching = false;
	private boolean firstSearch = false;
	
	/**
	 * Records whether pauseIfPlaying really paused playback, so resumeIfPaused restarts only what
	 * it paused. It starts true, so a resume before any pause still dispatches play.
	 */
	private boolean resumeAfterPause = true;

	public DlnaUpnp dlnaUpnp = null;
	/**
	 * Device names in discovery order; a 1-based position N used by dlnaPlay maps to index N-1.
	 */
	public ArrayList<String> deviceList = new ArrayList<String>();
	public String[] devices = null;
	public int lastDeviceCount = 0;
	public int deviceCount = 0;
	public DlnaPlayHandler dlnaPlayer = null;
	public DlnaDialogHelper dialogHelper = null;
	
	protected IH5VideoMediaController mediaController;

	@Override
	public void dlnaPlay(int pos, int callerType) {
		if (mediaController == null) {
			return;
		}
		
		if (pos <= 0 || pos > deviceList.size()) {
			return;
		}
		
		if (dlnaPlayer == null) {
			dlnaPlayer = new DlnaPlayHandler(this, dlnaUpnp);
		}
		
		if (dlnaPlayer != null) {
			dlnaPlayer.setPlayInfo(pos, deviceList.get(pos - 1), mediaController.getVideoTitle(), mediaController.getVideoUrl());
			
			Message msg = handler.obtainMessage(44);
			msg.obj = Integer.valueOf(pos);
			handler.sendMessage(msg);
			
			if (! mediaController.getIsCompletioned() && ! mediaController.isLiveStreaming())
				dlnaPlayer.setSeekTarget(mediaController.getCurrentPosition() / 1000);
		}
	}

	public DlnaController(IH5VideoMediaController controller) {
		super(BrowserEngine.getInstance().getContext(), controller);
		
		mediaController = controller;
		
	}

	private Runnable stopTask = new DlnaStopTask();
	
	/**
	 * Clears stopHandler first, so the next search shows the loading dialog again. If the stack
	 * was never set up it stops there; otherwise it detaches the listener and releases the stack
	 * on a separate thread.
	 */
	public static class DlnaStopTask implements Runnable {

		@Override
		public void run() {
			stopHandler = null;
			
			if (!DlnaUpnp.getInstance().hasSetup()) {
				return;
			}
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					DlnaUpnp.getInstance().setIDlnaUpnpListener(null);
					DlnaUpnp.getInstance().release();
				}
			}, "dlnaDeviceStop").start();
		}
		
	}

	public String getVideoUrl() {
		if (mediaController != null) {
			return mediaController.getVideoUrl();
		}
		
		return null;
	}

	/**
	 * Ends the searching state and cancels the pending search timeout, so no chooser pops up
	 * later. Any queued stop task is replaced by one due after millis; while stopHandler is null
	 * nothing is queued.
	 */
	public void scheduleStop(long millis) {
		searching = false;
		handler.removeMessages(43);
		
		if (stopHandler != null) {
			stopHandler.removeCallbacksAndMessages(null);
			stopHandler.postDelayed(stopTask, millis);
		}
	}
	
	/**
	 * A null or empty array only zeroes deviceCount; deviceList keeps its previous entries.
	 */
	public void updateDeviceList(String[] strings) {
		if (strings == null || strings.length <= 0) {
			deviceCount = 0;
			return;
		}
		
		deviceCount = strings.length;
		deviceList.clear();
		for (int i = 0; i < deviceCount; ++i) {
			deviceList.add(strings[i]);
		}
	}

	public boolean isLiveStreaming() {
		return mediaController != null && mediaController.isLiveStreaming();
	}

	public void pauseIfPlaying() {
		if (mediaController != null && mediaController.isPlaying()) {
			resumeAfterPause = true;
			mediaController.onCallRingPause();
		} else {
			resumeAfterPause = false;
		}
	}
	
	@Override
	public void cancel() {
	}
	
	public void resumeIfPaused() {		
		if (mediaController != null) {
			if (resumeAfterPause) {
				mediaController.dispatchPlay();
			}
		}
	}

	@Override
	public void destory() {		
		if (dialogHelper != null) {
			dialogHelper.dismissAll();
		}

		if (dlnaPlayer != null) {
			dlnaPlayer.release();
			dlnaPlayer = null;
		}

		synchronized (this) {
			if (dlnaUpnp != null) {
				dlnaUpnp.setIDlnaUpnpListener(null);
				dlnaUpnp = null;
			}
		}
		
		scheduleStop(2 * 60 * 1000);

		handler.removeCallbacksAndMessages(null);
		
		mediaController = null;
	}

	@Override
	public ArrayList<String> getDeviceList() {
		return deviceList;
	}

	@Override
	public boolean getSearchStartStatus() {
		return searching;
	}

	/**
	 * Main-looper handler. Message 45 closes the dialogs, 44 pushes the URL to the device position
	 * in obj, and 43 is the search timeout, which shows the chooser or the error.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 45:
				if (dialogHelper != null) {
					dialogHelper.dismissAll();
				}
				break;
			case 44:
				int integer = (Integer) msg.obj;
				String videoUrl1 = getVideoUrl();
				if (videoUrl1 != null && dlnaUpnp != null && mediaController != null) {
					// A URL beginning with '/' is treated as a local path and goes through
					// pepareConnectRender instead of setUri.
					if (videoUrl1.charAt(0) == '/') {
						dlnaUpnp.pepareConnectRender(integer, videoUrl1);
						break;
					}
					dlnaUpnp.setUri(videoUrl1, mediaController.getVideoTitle(), integer, 0, 0);
				}
				break;
				
			case 43:
				request(null);
				searching = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onVideoStartShowing() {
		pauseIfPlaying();
		searchDlnaDevice();
	}

	@Override
	public void removeDevice(int pos) {
		deviceList.remove(pos);
	}

	@Override
	public void request(Object obj) {
		handler.removeMessages(43);

		if (dialogHelper != null) {
			dialogHelper.dismissAll();
		}
		
		if (devices != null && devices.length > 0) {
			dialogHelper.showDeviceChooser(devices);
		} else {
	  	dialogHelper.showErrorDialog(
	  		ResourceHelper.getStringById(R.string.av4));
		}
	}

	@Override
	public void searchDlnaDevice() {
		searching = true;

		handler.removeCallbacksAndMessages(null);
		if (dlnaPlayer != null && dlnaPlayer.handler != null) {
			dlnaPlayer.handler.removeCallbacksAndMessages(null);
		}
		
		if (stopHandler == null) {
			stopHandler = new Handler(Looper.getMainLooper());
			firstSearch = true;
		} else {
			stopHandler.removeCallbacks(stopTask);
			firstSearch = false;
		}
		
		dlnaUpnp = DlnaUpnp.getInstance();
		
		dlnaUpnp.init();
		
		if (dialogHelper == null) {
			dialogHelper = new DlnaDialogHelper(FunctionWindowManager.getInstance().getCurrentActivity(), this);
		}

		if (dialogHelper != null) {
			if (firstSearch) {
				dialogHelper.showLoading();
				handler.sendEmptyMessageDelayed(43, 40000);
			} else {
				devices = dlnaUpnp.getDeviceList();
				updateDeviceList(devices);
				if (devices != null) {
					lastDeviceCount = devices.length;
					
					handler.sendEmptyMessageDelayed(43, 1);
				} else {
					dialogHelper.showLoading();
					handler.sendEmptyMessageDelayed(43, 40000);
				}
			}
		}
		
		new Thread(new Runnable() {
			public void run() {
				DlnaUpnp upnp = null;
				synchronized (DlnaController.this) {
					if (dlnaUpnp != null && mediaController != null) {
						upnp = dlnaUpnp;
						upnp.setIDlnaUpnpListener(DlnaController.this);
					}
				}
				if (upnp != null) {
					upnp.start();
				}
			}
		}, "dlnaDeviceStart").start();		
	}

	@Override
	public void setSearchStartStatus(boolean start) {
		searching = start;
	}

	@Override
	public void onReceivedMessage(final int what, final int arg1, final int arg2, final Object obj) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (what == 0) {
					if (dlnaUpnp == null) {
						return;
					}
					devices = dlnaUpnp.getDeviceList();
					updateDeviceList(devices);
					
					if (searching) {
						if (deviceCount > 0) {
							request(null);
							searching = false;
						} else {
							handler.sendEmptyMessageDelayed(43, 2500 * 60);
						}
					}
					lastDeviceCount = deviceCount;
				} else {
					if (dlnaPlayer != null) {
						Message msg = dlnaPlayer.handler.obtainMessage(what, arg1, arg2, obj);
						dlnaPlayer.handler.sendMessage(msg);
					}
				}
			}
		});
		
	}

	public boolean isDialogShowing() {
		if (dialogHelper == null) {
			return false;
		}
		
		return dialogHelper.isBusy();
	}

}
