/*
 * Keeps a file name, a page rectangle and a visibility flag in fields, and update copies them into
 * one TextView. Setters called before initialize only store their values, because update skips a
 * null bar. initialize then creates the bar, adds it along the bottom of the container if attach
 * came first, and applies the stored state. release takes the bar out and drops the container.
 */
package com.tencent.mtt.external.reader.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The bar under a PDF page: the file and the page area shown; the flag shows or hides it. */
public class BottomPanel extends OverlayPanel {
	final Context context;
	TextView bar = null;
	Rect pageRect = null;
	String pdf = "";
	boolean shown = true;

	public BottomPanel(Context context) {
		this.context = context;
	}

	@Override
	public int initialize() {
		bar = new TextView(context);
		if (container != null) {
			container.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		update();
		return 0;
	}

	public void setInfo(Rect pageRect, String pdf) {
		this.pageRect = pageRect;
		this.pdf = pdf == null ? "" : pdf;
		update();
	}

	public void setFlag(boolean shown) {
		this.shown = shown;
		update();
	}

	public void update() {
		if (bar != null) {
			bar.setVisibility(shown ? View.VISIBLE : View.GONE);
			// A 300 by 400 rect with file a.pdf gives "a.pdf  300x400"; with no rect the text is
			// the file name alone.
			bar.setText(pageRect == null ? pdf : pdf + "  " + pageRect.width() + "x" + pageRect.height());
		}
	}

	@Override
	public void release() {
		if (bar != null && container != null) {
			container.removeView(bar);
		}
		bar = null;
		super.release();
	}
}
