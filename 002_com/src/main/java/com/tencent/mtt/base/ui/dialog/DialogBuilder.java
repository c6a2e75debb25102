/*
 * Collects dialog settings through chained setters and turns them into a CommonDialog. Setters
 * that take a resource id resolve the string at once with the application context captured in the
 * constructor. build(Context) passes the stored text, styles, type and flags to the CommonDialog
 * constructor and then applies the message, listeners and display options. build() and show() use
 * the current activity from FunctionWindowManager and yield null when there is none, so callers
 * must check the result.
 */
package com.tencent.mtt.base.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class DialogBuilder {
	/**
	 * Passed unchanged to CommonDialog; 101 unless setType overrides it.
	 */
	private byte type = 101;
	private String title;
	private View.OnClickListener buttonClickListener;
	private DialogInterface.OnDismissListener dismissListener;
	private String button1Text;
	private String button2Text;
	private String button3Text;
	private int button1Style;
	private int button2Style;
	private int button3Style;
	private String message;
	private boolean cancelable;
	private boolean showHeader;
	private boolean dimBackground;
	private boolean autoDismiss;
	private CommonDialog.HeaderStyle style;
	/**
	 * Passed unchanged to CommonDialog; -1 unless setWindowFlags is called.
	 */
	private int windowFlags = -1;
	private Context context;
	
	public DialogBuilder () {
		this.button2Style = CommonDialog.ButtonType.DEFAULT;
		this.button1Style = CommonDialog.ButtonType.GREEN;
		this.button3Style = CommonDialog.ButtonType.DEFAULT;
		this.message = "";
		this.cancelable = true;
		this.showHeader = true;
		this.dimBackground = false;
		this.autoDismiss = true;
		this.style = CommonDialog.HeaderStyle.WHITE_WITHOUT_HEADER;
		// Resource-id setters resolve strings with this context when they are called, while build
		// uses the Context it is given for the dialog itself.
		context = BrowserEngine.getInstance().getContext();
	}
	
	public DialogBuilder setOnClickListener(View.OnClickListener clickListener) {
		this.buttonClickListener = clickListener;
		return this;
	}
	
	public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public DialogBuilder setTitle(int resId) {
		return setTitle(context.getResources().getString(resId));
	}
	
	public DialogBuilder setButton1(String text, int style) {
		this.button1Text = text;
		this.button1Style = style;
		return this;
	}
	
	public DialogBuilder setButton1(int resId, int style) {
		return setButton1(context.getResources().getString(resId), style);
	}
	
	public DialogBuilder setButton2(String text, int style) {
		this.button2Text = text;
		this.button2Style = style;
		return this;
	}

	public DialogBuilder setButton2(int resId, int style) {
		return setButton2(context.getResources().getString(resId), style);
	}
	
	public DialogBuilder setButton3(String text, int style) {
		this.button3Text = text;
		this.button3Style = style;
		return this;
	}	

	public DialogBuilder setMessage(String msg) {
		this.message = msg;
		return this;
	}
	
	public DialogBuilder setMessage(int resId) {
		return setMessage(context.getResources().getString(resId));
	}	

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
		return this;
	}
	
	public DialogBuilder setDimBackground(boolean dimBackground) {
		this.dimBackground = dimBackground;
		return this;
	}
	
	/**
	 * Changes only the text, so the button keeps its current style, GREEN unless set otherwise.
	 */
	public DialogBuilder setButton1(String text) {
		this.button1Text = text;
		return this;
	}

	/**
	 * Changes only the text, so the button keeps its current style, DEFAULT unless set otherwise.
	 */
	public DialogBuilder setButton2(String text) {
		this.button2Text = text;
		return this;
	}
	
	public void setStyle(CommonDialog.HeaderStyle style) {
		this.style = style;
	}	
	
	/**
	 * Creates the dialog from the stored values, then adds the message only when it is non-null
	 * and non-empty, so the default empty message adds no text. showHeader is the value given to
	 * setCenterText and dimBackground the value given to setTitleBold. Null listeners are passed
	 * on as they are.
	 */
	public CommonDialog build(Context context)
	{
		CommonDialog dialog =
			new CommonDialog(context, title, button1Text, button1Style, button2Text, button2Style,
					button3Text, button3Style, style, cancelable, type, windowFlags);
		
		if (!TextUtils.isEmpty(message)) {
			dialog.addContentText(message, ResourceHelper.getColor(R.color.theme_common_color_a1),
					ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hl));
		}
		dialog.setCenterText(showHeader);
		dialog.setClickListener(buttonClickListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.setTitleBold(dimBackground);
		return dialog;
	}
	
	/**
	 * Returns null when FunctionWindowManager has no current activity.
	 */
	public CommonDialog build()
	{
		Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
		return context == null ? null : build(context);
	}	
	
	/**
	 * Same activity lookup as build(); shows the dialog only when one was built and returns it, or
	 * null.
	 */
	public CommonDialog show() {
		Activity context = FunctionWindowManager.getInstance().getCurrentActivity();
		CommonDialog dialog = context == null ? null : build(context);
		if (dialog != null) {		
			dialog.show();
		}
		return dialog;
	}	
		
	/**
	 * Resolves the id through the constructor's context and keeps the button's existing style.
	 */
	public DialogBuilder setButton1(int resId) {
		setButton1(context.getResources().getString(resId));
		return this;
	}

	public DialogBuilder setButton2(int resId) {
		setButton2(context.getResources().getString(resId));
		return this;
	}
	
	public void setType(byte type) {
		this.type = type;
	}

	public void setWindowFlags(int windowFlags) {
		this.windowFlags = windowFlags;
	}	
}
