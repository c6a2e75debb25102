/*
 * Manages a share binding to a peer and sends share tasks over one of two senders. The binding is
 * kept in bindInfo and bindId and saved to a file so the constructor can reload it. state chooses
 * which sender receives tasks. A handler on the main looper turns the senders' numbered messages
 * into calls on ShareManager. It also runs a 5-second watchdog that marks a download as failed
 * when no progress arrives.
 */
package com.tencent.mtt.browser.share.lanfile;

import MTT.MessageCMD;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.fastspread.SpreadDeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class SpreadManager {
	/**
	 * One item to send. The File constructor makes a type 5 task and the name/url/mimeType
	 * constructor makes a type 0 task. startTask picks its statistics key by this type.
	 */
	public static class ShareTask {
		public int type;
		public File file;
		public String url;
		public String name;
		public String mimeType;

		public ShareTask() {

		}

		public ShareTask(File file) {
			this.type = 5;
			this.file = file;
		}

		public ShareTask(String name, String url, String mimeType) {
			this.type = 0;
			this.name = name;
			this.url = url;
			this.mimeType = mimeType;
		}
	}

	ShareManager ui;
	LanFileTransfer remoteSender;
	WlanTransferManager lanSender;

	/**
	 * Selects the sender: 1 means the remote transfer and any other value means LAN. Message 2
	 * sets it and setBindInfo resets it to 0. Values 0 and 3 also choose statistics keys.
	 */
	byte state = 0;
	/**
	 * Id of the binding that message 2 accepted or that was loaded from disk. A non-null value
	 * makes isBound() true, and message 13 clears it.
	 */
	String bindId = null;
	public TransferConfig bindInfo;
	private static HashMap<String, String> mimeTypeMap;

	/**
	 * Takes the text after the last dot and lowercases it, then tries the local table, then the
	 * platform MimeTypeMap, then application/octet-stream. For example, "Report.PDF" gives "pdf"
	 * and "application/pdf". A name with no dot, or one that ends in a dot, is looked up with an
	 * empty extension.
	 */
	public static String getMimeType(String fileName) {
		String ext = "";
		if (fileName != null && fileName.length() > 0) {
			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex > -1 && dotIndex < fileName.length() - 1) {
				ext = fileName.substring(dotIndex + 1);
			}
		}
		ext = ext.toLowerCase();
		String type = null;
		type = SpreadManager.getMimeTypeMap().get(ext);
		if (TextUtils.isEmpty(type)) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (TextUtils.isEmpty(type)) {
			type = "application/octet-stream";
		}
		return type;
	}

	// state 1 routes tasks through the remote transfer, any other state through the LAN sender
	private ShareActionListener currentSender() {
		return state == 1 ? remoteSender : lanSender;
	}

	/**
	 * Built on the first lookup and kept afterwards. Its entries take priority over the platform
	 * map.
	 */
	private static HashMap<String, String> getMimeTypeMap() {
		if (mimeTypeMap == null) {
			mimeTypeMap = new HashMap<String, String>();
			mimeTypeMap.put("doc", "application/vnd.ms-word");
			mimeTypeMap.put("docx", "application/vnd.ms-word");
			mimeTypeMap.put("xls", "application/vnd.ms-excel");
			mimeTypeMap.put("xlsx", "application/vnd.ms-excel");
			mimeTypeMap.put("ppt", "application/vnd.ms-powerpoint");
			mimeTypeMap.put("ppts", "application/vnd.ms-powerpoint");
			mimeTypeMap.put("pps", "application/vnd.ms-powerpoint");
			mimeTypeMap.put("pdf", "application/pdf");
			mimeTypeMap.put("zip", "application/zip");
			mimeTypeMap.put("7z", "application/x-rar");
			mimeTypeMap.put("webp", "image/webp");
			mimeTypeMap.put("aac", "audio/aac");
			mimeTypeMap.put("mp1", "audio/mpeg");
			mimeTypeMap.put("mp2", "audio/mpeg");
			mimeTypeMap.put("mp3", "audio/mpeg");
			mimeTypeMap.put("mpg", "video/mpeg");
			mimeTypeMap.put("mpeg", "audio/mpeg");
			mimeTypeMap.put("mp4a", "audio/mp4");
			mimeTypeMap.put("m4a", "audio/mp4");
			mimeTypeMap.put("oga", "audio/ogg");
			mimeTypeMap.put("wav", "audio/wav");
			mimeTypeMap.put("avi", "video/x-msvideo");
			mimeTypeMap.put("mp4", "video/mp4");
			mimeTypeMap.put("mov", "video/quicktime");
			mimeTypeMap.put("mkv", "video/webm");
			mimeTypeMap.put("webm", "video/webm");
			mimeTypeMap.put("ogg", "video/ogg");
		}

		return mimeTypeMap;
	}

	/**
	 * The binding lives in a single file named bindinfo in the temporary share directory. Load,
	 * save and delete all use this path.
	 */
	private void deleteBindInfo() {
		File file = new File(BrowserFileHelper.getTempShareDir(), "bindinfo");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Reads a serialized TransferConfig, adopts its uuid as the bound id and passes it to the LAN
	 * sender. Returns false when the file is missing or any step throws, and true otherwise.
	 */
	private boolean loadBindInfo() {
		ObjectInputStream oin = null;
		FileInputStream fis = null;
		File file = new File(BrowserFileHelper.getTempShareDir(), "bindinfo");
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				oin = new ObjectInputStream(fis);
				bindInfo = (TransferConfig) oin.readObject();
				bindId = bindInfo.uuid;
				lanSender.setServerInfo(bindInfo);
			} catch (Exception e) {
				return false;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {

					}
				}

				if (oin != null) {
					try {
						oin.close();
					} catch (IOException e) {

					}
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Overwrites bindinfo with the current bindInfo. Write failures are swallowed, so the binding
	 * still applies in memory even when nothing is saved.
	 */
	private void saveBindInfo() {
		ObjectOutputStream oout = null;
		FileOutputStream fos = null;
		try {
			File file = new File(BrowserFileHelper.getTempShareDir(), "bindinfo");
			fos = new FileOutputStream(file);
			oout = new ObjectOutputStream(fos);
			oout.writeObject(bindInfo);
		} catch (Exception e) {

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}

			if (oout != null) {
				try {
					oout.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Runs on the main looper. Cases 4 to 8 report download progress through onDownloadEvent,
	 * cases 9 to 12 dispatch send actions, and the rest handle binding, errors and toasts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					// a download without progress for 5 s is reported as failed via message 6
					sendMessageDelayed(obtainMessage(6, msg.obj), 5000);
					ui.onDownloadEvent(4, (ShareTask) msg.obj, 0, msg.arg2);
				}
				break;
			}

			case 5: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					// Each progress message moves the timeout back another 5 s. removeMessages(6)
					// drops every pending message 6 before a fresh one is scheduled.
					removeMessages(6);
					sendMessageDelayed(obtainMessage(6, msg.obj), 5000);
					ui.onDownloadEvent(5, (ShareTask) msg.obj, Integer.valueOf(msg.arg1).intValue(), msg.arg2);
				}
				break;
			}

			case 6: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					// A timeout is reported exactly like an explicit failure: event 8 with
					// progress -1.
					ui.onDownloadEvent(8, (ShareTask) msg.obj, -1, msg.arg2);
				}
				break;
			}

			case 7: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					removeMessages(6);
					// Completion cancels the pending timeout and reports 100%.
					ui.onDownloadEvent(7, (ShareTask) msg.obj, 100, msg.arg2);
				}
				break;
			}

			case 8: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					ui.onDownloadEvent(8, (ShareTask) msg.obj, -1, msg.arg2);
				}
				break;
			}

			case 9: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					ui.dispatchAction(9, 0, (ShareTask) msg.obj);
				}

				break;
			}

			case 10: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					ui.dispatchAction(10, msg.arg1, (ShareTask) msg.obj);
				}
				break;
			}

			case 11: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					ui.dispatchAction(11, 100, (ShareTask) msg.obj);
					StatManager3.getInstance().reportBehaviorOnce("N412");
				}

				break;
			}

			case 12: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					ui.dispatchAction(12, -1, (ShareTask) msg.obj);
					if (state == 3) {
						StatManager3.getInstance().reportBehaviorOnce("N430");
					}
				}

				break;
			}

			case 13: {
				// Unbinds: clears the id and the saved file, passes the Boolean in obj to the UI
				// (onEvent sends true), then resets both senders. obj must be a Boolean here.
				bindId = null;
				deleteBindInfo();
				ui.onSpreadCancelled(((Boolean) msg.obj).booleanValue());
				lanSender.resetAll();
				remoteSender.release();
				break;
			}

			case 14: {
				resumeSending();
				break;
			}

			case 15: {
				if (msg.obj != null && (msg.obj instanceof ShareTask)) {
					ui.handleShareToPc(15, (ShareTask) msg.obj);
				}
				int deviceType = state;
				if (deviceType == 0) {
					StatManager3.getInstance().reportBehaviorOnce("N416");
				} else if (deviceType == 3) {
					StatManager3.getInstance().reportBehaviorOnce("N429");
				}
				break;
			}

			case 16: {
				ui.handleShareToPc(16, (ShareTask) msg.obj);
				break;
			}

			case 2: {
				// Accepted only when the message carries a state byte and bindInfo's uuid differs
				// from bindId. A repeated request for the same binding is therefore ignored. The
				// binding is saved before the new state takes effect.
				if (msg.obj != null && (bindId == null || !bindId.equals(bindInfo.uuid))) {
					saveBindInfo();
					bindId = bindInfo.uuid;
					state = ((Byte) msg.obj).byteValue();
					ui.handleFastSpreadRequest(state);
					StatManager3.getInstance().reportBehaviorOnce("N409");
					if (state == 0) {
						StatManager3.getInstance().reportBehaviorOnce("AHHK101");
					} else {
						StatManager3.getInstance().reportBehaviorOnce("AHHK100");
					}
				}
				break;
			}

			case 0: {
				ui.autoSpreadIfReady();
				break;
			}

			case 1: {
				ui.stopFastSpread();
				break;
			}

			case 3: {
				ui.showBusyToast();
				StatManager3.getInstance().reportBehaviorOnce("N410");
				break;
			}

			case 17: {
				ui.showConnectError(msg.arg1);
				break;
			}

			default:
				break;
			}

		}

	};

	/**
	 * The handler field is initialised before this body runs, so both senders get a working
	 * handler. loadBindInfo uses lanSender, so it must come last.
	 */
	public SpreadManager(ShareManager ui) {
		this.ui = ui;
		remoteSender = new LanFileTransfer(handler);
		lanSender = new WlanTransferManager(handler);
		loadBindInfo();
	}

	/**
	 * If the remote transfer is connected it is asked to stop. Otherwise it takes the stored
	 * bindInfo and the LAN sender confirms the login.
	 */
	public void resumeSending() {
		if (remoteSender.isConnected()) {
			remoteSender.requestStop();
		} else {
			remoteSender.setConfig(bindInfo);
			lanSender.confirmLogin();
		}
	}

	public void enqueueTask(ShareTask o) {
		// Posted as message 9 so that ui.dispatchAction runs on the main thread whichever thread
		// calls this.
		Message.obtain(handler, 9, o).sendToTarget();
	}

	public void addListener(SpreadListener listener) {
		ui.addListener(listener);
	}

	/**
	 * Ignores a config that is null or has no uuid. It stores the config, switches to LAN routing
	 * and connects, but leaves bindId alone. isBound() changes only through message 2, message 13
	 * or the load at construction.
	 */
	public void setBindInfo(TransferConfig config) {
		if (config != null && config.uuid != null) {
			bindInfo = config;
			state = 0;
			lanSender.connect(bindInfo);
		}
	}

	/**
	 * Device info starts a LAN download. Command "1" becomes message 2 with state 0, command "2"
	 * becomes message 13 with true, and other commands are ignored.
	 */
	public void onEvent(Object o) {
		if (o instanceof SpreadDeviceInfo) {
			SpreadDeviceInfo deviceInfo = (SpreadDeviceInfo) o;
			lanSender.addDownloadTask(deviceInfo.deviceId, deviceInfo.deviceModel, deviceInfo.timestamp, deviceInfo.url);
		} else if (o instanceof MessageCMD) {
			switch (((MessageCMD) o).cmd) {
			case "1": {
				Message.obtain(handler, 2, Byte.valueOf((byte) 0))
						.sendToTarget();
				break;
			}

			case "2": {
				Message.obtain(handler, 13, Boolean.valueOf(true)).sendToTarget();
				break;
			}

			}
		}
	}

	public void pauseSending() {
		this.currentSender().onPause();
	}

	public void startTask(ShareTask task) {
		// Goes to whichever sender state selects at the moment of the call. Type 5 tasks also
		// report their file name to FastSpreadManager with false.
		this.currentSender().onItemAdded(task);
		if (task.type == 5) {
			StatManager3.getInstance().reportBehaviorOnce("N411");
			FastSpreadManager.getInstance().reportSendStatus(task.file.getName(), false);
		} else if (task.type == 0) {
			StatManager3.getInstance().reportBehaviorOnce("N415");
		}
	}

	public void removeListener(SpreadListener listener) {
		ui.removeListener(listener);
	}

	/**
	 * Pauses, then completes, the sender that state selects.
	 */
	public void cancelAll() {
		this.currentSender().onPause();
		this.currentSender().onComplete();
	}

	public byte getState() {
		return state;
	}

	public boolean isBound() {
		return bindId != null;
	}
}
