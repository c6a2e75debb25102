/*
 * Wraps a view click listener and drops clicks that arrive sooner than a set interval after the
 * last accepted click. The view and dialog paths share one timestamp, and the first click always
 * passes because lastClickTime starts at 0.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.DialogInterface;
import android.view.View;

public class NovelClickGuards {
	public static class ThrottledClickListener implements
			DialogInterface.OnClickListener, View.OnClickListener {
		private long lastClickTime = 0L;
		private long clickIntervalMillis = 2000L;
		View.OnClickListener viewClickListener = null;
		DialogInterface.OnClickListener dialogClickListener = null;

		public ThrottledClickListener(View.OnClickListener l,
				long millisInterval) {
			this.viewClickListener = l;
			this.clickIntervalMillis = millisInterval;
		}

		/**
		 * Only dialogClickListener is forwarded here; the constructor sets just the view listener,
		 * so this field stays null unless code in the same package assigns it.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			long now = System.currentTimeMillis();
			if((lastClickTime != 0) && (now - lastClickTime < this.clickIntervalMillis)) {
				return ;
			}
			lastClickTime = now;
			
			if(this.dialogClickListener != null) {
				dialogClickListener.onClick(dialog, which);
			}
		}

		@Override
		public void onClick(View v) {
			long now = System.currentTimeMillis();
			// Example with interval 2000: clicks at t, t+1000, t+2500 and t+3100 pass, drop, pass,
			// drop, because dropped clicks do not move lastClickTime.
			if((lastClickTime != 0) && (now - lastClickTime < this.clickIntervalMillis)) {
				return ;
			}
			lastClickTime = now;
			
			if(this.viewClickListener != null) {
				viewClickListener.onClick(v);
			}
			
		}

	}
}
