/*
 * Shows queued dialogs one at a time, head first. Each enqueued dialog carries a dismiss message
 * that, unless the queue is paused, removes it and shows the new head. enqueue never shows a
 * dialog; requestShowNext or resume does.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

public class DialogQueue {
	boolean paused = false;
	Vector<Dialog> pendingDialogs = new Vector<Dialog>();
	
	// 0: a queued dialog was dismissed, 2: show next, 3: resumed
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!paused) {
					pendingDialogs.remove(msg.obj);
					showFirst();
				}
				break;
				
			case 2:
				if (!paused) {
					showFirst();
				}
				break;
				
			case 3:
				// Resuming shows the head whatever the paused flag was.
				showFirst();
				break;
				
			default:
				break;
			}
		}
	};
	
	public void requestShowNext() {
		if (pendingDialogs.size() > 0 && pendingDialogs.get(0).isShowing()) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}
	
	/**
	 * priority is an insert index, and values outside 0..size append. With two queued, 0 goes to
	 * the head and 5 to the tail.
	 */
	public void enqueue(Dialog dialog, int priority) {
		if (dialog == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.obj = dialog;
		// Dialog sends this message when dismissed, which runs case 0.
		dialog.setDismissMessage(msg);
		if (priority >= 0 && priority <= pendingDialogs.size()) {
			pendingDialogs.add(priority, dialog);
		} else {
			pendingDialogs.add(dialog);
		}
	}
	
	public void resume() {
		paused = false;
		if (pendingDialogs.size() > 0 && pendingDialogs.get(0).isShowing()) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.sendToTarget();
	}
	
	public void suspend() {
		paused = true;
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}
	
	void showFirst() {
		if (pendingDialogs.size() > 0) {
			pendingDialogs.get(0).show();
		}
	}
}
