/*
 * Follows one push of the video to a chosen renderer and reacts to the result codes DlnaController
 * forwards from the UPnP listener. setPlayInfo sets playState to 2; it becomes 3 once the URI is
 * accepted and 4 once playback starts, while 6 marks stopped and 1 a removed device. Most cases
 * ignore messages that arrive before state 3. After playback starts, a pending seekTarget is
 * applied directly if the duration is known. Otherwise a duration query and a timed media-info
 * poll (message 22) run until a duration arrives. Many endings call scheduleStop for teardown
 * after 5 minutes, and several success paths skip it for local files. It also listens for
 * connectivity broadcasts and destroys the controller on any change.
 */
package com.tencent.mtt.browser.video.dlna;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.video.browser.export.media.DlnaUpnp;

import java.io.File;

public class DlnaPlayHandler implements ConnectivityListener {
	
	/**
	 * retryCount is static, so it is shared by all instances. It is set to RETRY_LIMIT when a URI
	 * is accepted, and each message 22 spends one, giving at most 10 polls one second apart.
	 */
	private static final int		RETRY_LIMIT = 10;
	static int						retryCount = 0;

	static int						startPosition = 0;
	int								playState						= 2;
	DlnaUpnp						upnp							= null;
	int								deviceIndex						= -1;
	public Handler					handler							= null;
	long							durationMillis					= 0;
	
	String							videoTitle						= null;
	String							deviceName						= null;
	/**
	 * 1 while a seek waits for the track duration; it is reset once the seek is sent or the wait
	 * is abandoned.
	 */
	int								positionQueryPending			= 0;
	String							videoUrl						= null;
	
	/**
	 * Target in seconds; a value of 0 or below means no seek.
	 */
	int								seekTarget						= -1;
	
	DlnaController					controller						= null;

	public DlnaPlayHandler(DlnaController controller, DlnaUpnp upnp) {
		this.upnp = upnp;
		this.controller = controller;
		initHandler();
	}

	/**
	 * Registers this object as a connectivity listener; release must be called to unregister it.
	 */
	protected void initHandler() {
		durationMillis = 0;
		
		BrowserEngine.getInstance().getBrowserLoader().addConnectivityListener(this);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (controller == null) {
					return;
				}
				
				switch (msg.what) {
				case 1:
					// Result of setUri: 0 moves to state 3 and starts playback on the renderer;
					// any failure shows a toast and schedules teardown.
					if (msg.arg1 == 0) {
						playState = 3;
						retryCount = RETRY_LIMIT;
						
						upnp.playUri(deviceIndex);
					} else {
						ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.video_dlna_remote_push_failed), 3000);
						
						controller.scheduleStop(5 * 60 * 1000);
					}
					break;
					
				case 2:
					// Cancels pending message-4 polls. A start report before the URI is accepted,
					// or a repeat while already playing, is ignored.
					handler.removeMessages(4);
					if (playState < 3 || playState == 4)
						break;
					
					if (msg.arg1 == 0) {
						playState = 4;
						
						ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.video_dlna_device) + deviceName
								+ ResourceHelper.getStringById(R.string.video_dlna_device_tail), 3000);
						
						// With a seek pending and no duration yet, it asks for position info and
						// polls media info: first after 1 s for a remote URL, 3 s for a local
						// file. A live stream skips the query and keeps the seek pending.
						if (seekTarget > 0) {
							if (durationMillis <= 0) {
								positionQueryPending = 1;
								if (!controller.isLiveStreaming()) {
									upnp.getPositionInfo(deviceIndex);
									if (!FileUtils.isLocalFile(videoUrl)) {
										handler.sendEmptyMessageDelayed(22, 1000);
									} else {
										handler.sendEmptyMessageDelayed(22, 3000);
									}
								}
								break;
							}
							
							upnp.seekUri(deviceIndex, seekTarget);
						} else {
							retryCount = 0;
							if (!FileUtils.isLocalFile(videoUrl)) {
								controller.scheduleStop(5 * 60 * 1000);
							}
						}
					} else {
						ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.video_dlna_play_fail), 3000);
						
						controller.scheduleStop(5 * 60 * 1000);
					}
					break;
					
				case 5:
					if (playState < 3 || playState == 6)
						break;
					
					if (msg.arg1 == 0)
						seekTarget = -1;
					
					if (!FileUtils.isLocalFile(videoUrl)) {
						controller.scheduleStop(5 * 60 * 1000);
					}
					
					break;
					
				case 4:
					if (playState < 3 || playState == 6)
						break;
					
					// A success with arg2 equal to 103 re-polls itself: after 30 s while in state
					// 3, and after 3 s otherwise. Any other success marks playback stopped.
					if (msg.arg1 == 0 && msg.arg2 == 103) {
						if (playState == 3) {
							handler.sendEmptyMessageDelayed(4, 30 * 1000);
						} else
							handler.sendEmptyMessageDelayed(4, 3000);
						return;
					}
					
					if (msg.arg1 == 0) {
						playState = 6;
						
						ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.video_dlna_play_control_stop_msg), 3000);
						
						if (!FileUtils.isLocalFile(videoUrl)) {
							controller.scheduleStop(5 * 60 * 1000);
						}
					}
					
					break;
					
				case 11:
					// A local-file push: a success carries the start position in arg2. A failure
					// of 1002 aborts; any other failure pushes from position 0. File length, date,
					// type and readability are copied onto the upnp fields after setUri.
					if (msg.arg1 == 0) {
						startPosition = msg.arg2;
						upnp.setUri(videoUrl, videoTitle, deviceIndex, startPosition, 1);
						
						File fileForLen = new File(videoUrl);
						upnp.mLocalFileLen = fileForLen.length();
						upnp.mLocalLastModified = fileForLen.lastModified();
						upnp.mLocalIsDirectory = fileForLen.isDirectory();
						upnp.mLocalIsReadable = fileForLen.canRead();
					} else {
						if (msg.arg1 == 1002) {
							ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.video_dlna_play_fail), 3000);
							controller.scheduleStop(5 * 60 * 1000);
							return;
						}
						
						upnp.setUri(videoUrl, videoTitle, deviceIndex, 0, 1);
						
						File fileForLen = new File(videoUrl);
						upnp.mLocalFileLen = fileForLen.length();
						upnp.mLocalLastModified = fileForLen.lastModified();
						upnp.mLocalIsDirectory = fileForLen.isDirectory();
						upnp.mLocalIsReadable = fileForLen.canRead();
					}
					
					break;
					
					case 0x0C:
					if (msg.arg1 != 0 && playState >= 4) {
						
						upnp.stopUri(deviceIndex);
					}
					
					break;
					
				case 9:
					if (playState < 3)
						break;
					
					if (msg.arg1 == 0) {
						// The duration comes in seconds and is stored in ms, so 125 becomes
						// 125000; the value 1003 is ignored. With a pending seek and a positive
						// duration, the seek is sent now. If retries have run out, the wait is
						// abandoned and teardown is scheduled for a remote URL.
						int trackDurationSec = msg.arg2;
						if (trackDurationSec != 1003) {
							
							durationMillis = trackDurationSec * 1000;
							
							if (durationMillis > 0 && positionQueryPending == 1 && seekTarget > 0) {
								upnp.seekUri(deviceIndex, seekTarget);
								positionQueryPending = 0;
							} else if (positionQueryPending == 1 && retryCount == 0) {
								if (!FileUtils.isLocalFile(videoUrl)) {
									controller.scheduleStop(5 * 60 * 1000);
								}
								positionQueryPending = 0;
							}
						}
					} else if (positionQueryPending == 1 && retryCount == 0) {
						if (!FileUtils.isLocalFile(videoUrl)) {
							controller.scheduleStop(5 * 60 * 1000);
						}
						positionQueryPending = 0;
					}
					
					break;
					
				case 0x15:
					
					if (msg.arg1 == 0) {
						// Acts only when the removed index is the current device. deviceIndex is
						// 1-based, so with deviceIndex 3 and a list of size 3 it removes index 2.
						// The handler then drops to state 1.
						int removedIndex = msg.arg2;
						if (DlnaPlayHandler.this.deviceIndex != removedIndex)
							break;
						
						if (controller.getDeviceList().size() >= DlnaPlayHandler.this.deviceIndex) {
							controller.removeDevice(DlnaPlayHandler.this.deviceIndex - 1);
						}
						
						DlnaPlayHandler.this.deviceIndex = -1;
						playState = 1;
						
						ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.av6), 3000);
						
						controller.scheduleStop(5 * 60 * 1000);
					}
					
					break;
					
				case 22:
					// Each tick queries media info and schedules the next tick 1 s later, until
					// retryCount reaches 0.
					if (retryCount > 0) {
						upnp.getMediaInfo(deviceIndex);
						handler.sendEmptyMessageDelayed(22, 1000);
						--retryCount;
					}
					break;
					
				case 30:
					controller.scheduleStop(5 * 60 * 1000);
				}
			}
		};
	}
	
	public void setSeekTarget(int seekTarget) {
		this.seekTarget = seekTarget;
	}

	/**
	 * Resets per-push state for a new device. seekTarget is left as it is; dlnaPlay sets it
	 * separately afterwards.
	 */
	public void setPlayInfo(int deviceIndex, String deviceName, String videoTitle, String videoUrl) {
		this.deviceIndex = deviceIndex;
		this.deviceName = deviceName;
		this.videoTitle = videoTitle;
		this.videoUrl = videoUrl;
		
		durationMillis = 0;
		playState = 2;
		positionQueryPending = 0;
		startPosition = 0;
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (controller != null) {
					if (controller.isDialogShowing()) {
						ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.video_dlna_network_lost), 3000);
					}
					controller.destory();
					controller.scheduleStop(1);
					return;
				}
			}
		}
	}

	/**
	 * Drops queued messages and stops connectivity callbacks. A later call on handler would find
	 * it null.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		BrowserEngine.getInstance().getBrowserLoader().removeConnectivityListener(this);
	}

}
