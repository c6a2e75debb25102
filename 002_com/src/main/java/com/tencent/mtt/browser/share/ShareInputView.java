/*
 * Wraps an input row inflated into a given parent: a title, a count with its icon, a single-line
 * edit text, clear and send controls, and a divider. Callers read the text, set the count and
 * maximum length, add text watchers, reapply theme colours, and may assign a ShareDialog to menu.
 * Clicks on the send or clear control hide the soft keyboard and show that dialog when one is set.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class ShareInputView implements View.OnClickListener {
	
	public Context context;
	private Context getContext() {
		return context;
	}
	
	public ViewGroup parent;
	
	public RelativeLayout rootLayout;
	
	public TextView titleView;
	
	public RelativeLayout countLayout;
	public ImageView countIcon;
	public TextView countView;
	
	public EditTextWithLine editText;
	
	public ImageView clearButton;
	
	public RelativeLayout sendButton;
	
	public View divider;
	
	public ShareDialog menu;
	
	/**
	 * Read once, when the object is created, from the resources of that moment.
	 */
	public int padding = ResourceHelper.getDimensionPixelOffset(R.dimen.qw);
	
	public int pendingCount;
	
	public int count;
	
	/**
	 * Inflates and wires the views at construction, so every view field is set once this returns.
	 */
	public ShareInputView(ViewGroup parent) {
		this.context = parent.getContext();
		this.parent = parent;
		initViews();
	}
	
	private void initViews() {
		// Inflating with a parent attaches the layout and returns the parent, so the lookups below
		// search the parent's whole tree.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.g, parent);
		rootLayout = (RelativeLayout) root.findViewById(R.id.al);
		
		titleView = (TextView) root.findViewById(R.id.ar);
		
		editText = (EditTextWithLine)root.findViewById(R.id.am);
		editText.setSingleLine(true);
		editText.setInputMode(1);
		
		clearButton = (ImageView) root.findViewById(R.id.at);
		
		countLayout = (RelativeLayout) root.findViewById(R.id.ao);
		countIcon = (ImageView) root.findViewById(R.id.aq);
		countView = (TextView) root.findViewById(R.id.ap);
		countView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
		
		sendButton = (RelativeLayout) root.findViewById(R.id.as);
		
		divider = root.findViewById(R.id.an);
		
		clearButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		// Edit-text clicks reach onClick too, but they match neither case there, so they change
		// nothing.
		editText.setOnClickListener(this);
		
		editText.setHintColorId(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a4));
	}
	
	private void showMenu() {
		if (menu != null) {
			// Hides the keyboard first; when no menu is set, nothing happens at all.
			hideKeyboard();
			menu.show();
		}
	}
	
	public String getText() {
		return editText.getText().toString();
	}
		
	public void setCount(int count) {
		this.count = count;
		countView.setText(String.valueOf(this.count));
	}
	
	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextWatcher(watcher);
	}
	
	public void setDividerVisible(boolean visible) {
		if (divider != null) {
			// Uses GONE rather than INVISIBLE, so a hidden divider takes no space.
			if (visible) divider.setVisibility(View.VISIBLE);
			else divider.setVisibility(View.GONE);
		}
	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void setMaxLength(int length) {
		editText.setMaxLength(length);
	}
	
	public void applyTheme() {
		titleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
		countView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
		editText.setTextColorId(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
		divider.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_edittext_spliteline));
		
		// The loader's background alpha dims both icons by the same amount.
		int alpha = BrowserEngine.getInstance().getLoader().getBackgroundAlpha();
		countIcon.setAlpha(alpha);
		clearButton.setAlpha(alpha);
	}
	
	public void requestInputFocus() {
		editText.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Send and clear share the same action.
			case R.id.as:
			case R.id.at:
				showMenu();
				break;
		}
	}
}
