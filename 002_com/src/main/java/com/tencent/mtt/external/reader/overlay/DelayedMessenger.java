/*
 * Wraps an Android Handler so callers can send immediate, delayed or cancellable messages that all
 * end in one MessageCallback. The no-argument Handler binds to the looper of the thread that
 * builds this object, so callbacks run there. After release, both delivery paths return without
 * calling back.
 */
package com.tencent.mtt.external.reader.overlay;

import android.os.Handler;
import android.os.Message;

public class DelayedMessenger {

	MessageCallback callback = null;

	/**
	 * Checked by both the Handler and the Runnable, so anything still queued after release is
	 * ignored.
	 */
	boolean released = false;
	final Runnable delayedTask = new Runnable() {
		public void run() {
			if (released) {
				return;
			}
			if (callback != null) {
				callback.onMessage(null);
			}
		}
	};
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (released) {
				return;
			}
			if (callback != null) {
				callback.onMessage(msg);
			}
		}
	};

	/**
	 * Later sends are still queued by the handler, but the released flag makes their delivery a
	 * no-op.
	 */
	public void release() {
		callback = null;
		handler.removeCallbacksAndMessages(null);
		released = true;
		handler.removeCallbacks(delayedTask);
	}

	public void sendEmpty(int what) {
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}

	public void sendWithArg(int what, int arg0) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg0;
		handler.sendMessage(msg);
	}

	public void sendWithObject(int what, Object obj) {
		Message msg = handler.obtainMessage(what);
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Queues the one shared delayedTask, which calls back with a null Message. Each call posts it
	 * again rather than replacing an earlier post.
	 */
	public void postDelayed(int delayMs) {
		handler.postDelayed(delayedTask, delayMs);
	}

	public void sendDelayed(int what, int delayMs) {
		Message msg = handler.obtainMessage(what);
		handler.sendMessageDelayed(msg, delayMs);
	}

	public interface MessageCallback {
		void onMessage(Message msg);
	}

	public void setCallback(MessageCallback callback) {
		this.callback = callback;
	}

	/**
	 * Removes only queued Messages with this what; a pending delayedTask is not affected.
	 */
	public void cancel(int what) {
		handler.removeMessages(what);
	}
}
