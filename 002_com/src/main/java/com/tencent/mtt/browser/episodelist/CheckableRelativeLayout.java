package com.tencent.mtt.browser.episodelist;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

/**
 * Holds only a checked flag: isChecked() reads it, uncheck() clears it, and neither touches the view.
 */
public class CheckableRelativeLayout extends QBRelativeLayout {
	protected boolean checked = false;
	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public void setChecked(boolean enable) {
		this.checked = enable;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void uncheck() {
		this.checked = false;
	}

}
