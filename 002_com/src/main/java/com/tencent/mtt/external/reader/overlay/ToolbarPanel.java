/*
 * Keeps a title and an insertion-ordered map of item values, and show rebuilds the bar's text from
 * them whenever either changes. initialize creates the bar, makes this panel its click listener,
 * adds it at the top of the container if attached, and shows what the setters stored earlier.
 * release clears the bar and the callback, so later taps reach no one and setters only store.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * The bar over the top of the document: the title and the values of its items; a tap on it is
 * sent to the reader as event 0.
 */
public class ToolbarPanel extends OverlayPanel implements View.OnClickListener {
	final Context context;
	TextView bar = null;
	EventCallback callback = null;
	String title = "";
	final LinkedHashMap<Object, String> items = new LinkedHashMap<Object, String>();

	public ToolbarPanel(Context context) {
		this.context = context;
	}

	public void setCallback(EventCallback callback) {
		this.callback = callback;
	}

	@Override
	public int initialize() {
		bar = new TextView(context);
		bar.setOnClickListener(this);
		if (container != null) {
			container.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		show();
		return 0;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		show();
	}

	public void updateItem(Object item, String value) {
		// Putting an item that is already there replaces its value but keeps its first position.
		// Title "Doc" with items a="1" and b="2" shows "Doc  1  2".
		items.put(item, value);
		show();
	}

	void show() {
		if (bar != null) {
			StringBuilder text = new StringBuilder(title);
			for (String value : items.values()) {
				text.append("  ").append(value);
			}
			bar.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.handleEvent(0, null, null);
		}
	}

	@Override
	public void release() {
		if (bar != null && container != null) {
			container.removeView(bar);
		}
		bar = null;
		callback = null;
		super.release();
	}
}
