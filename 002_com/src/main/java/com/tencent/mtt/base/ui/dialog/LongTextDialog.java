/*
 * Top-anchored dialog for editing long text on behalf of a bound LongTextHost. bind sets the input
 * type, the initial text and cursor, the selection and clipboard support from the host. Each edit
 * to a host that is not secure and asks to persist is scheduled into clipboard history. onDismiss
 * hands the text back through saveText unless Cancel was pressed, then reset unbinds the host and
 * clears the editor. onStart clears the cancel flag and restores the background, so each showing
 * starts fresh.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.addressbar.input.LongTextEdit;
import com.tencent.mtt.browser.clipboard.ClipChosenListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class LongTextDialog extends BaseDialog implements android.content.DialogInterface.OnDismissListener,
		android.text.TextWatcher, android.view.View.OnClickListener {


	/**
	 * These sizes are read once, when the dialog object is constructed.
	 */
	private final int buttonTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
	private final int titleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hp);
	private final int buttonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.qo);
	private QBRelativeLayout contentLayout;
	private QBRelativeLayout toolbarLayout;
	private ThemeTextView titleText;
	private SkinLinearLayout buttonRow;
	private QBRelativeLayout editContainer;
	private ThemeTextView cancelButton;
	private ThemeTextView confirmButton;
	private LongTextEdit editText;
	/**
	 * Set only by the cancel button, cleared in onStart, and read in onDismiss to skip saving.
	 */
	private boolean cancelled = false;

	private LongTextHost host = null;

	public LongTextDialog(Context context) {
		super(context, R.style.a3);
		initWindow();
		initViews();
	}


	private void initWindow() {
		// 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, which is why
		// initWindow runs before initViews.
		requestWindowFeature(1);
		// initViews inflates its layout with this activity context, so it must be assigned first.
		context = FunctionWindowManager.getInstance().getCurrentActivity();
		Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setWindowAnimations(R.style.bd);
		window.setBackgroundDrawableResource(com.tencent.mtt.R.color.transparent);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP;
		window.setAttributes(params);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.l, null);
		setContentView(root);

		contentLayout = (QBRelativeLayout) findViewById(R.id.bk);
		contentLayout.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_func_content_bkg_normal");

		toolbarLayout = (QBRelativeLayout) findViewById(R.id.bl);
		buttonRow = new SkinLinearLayout(getContext());
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		buttonRow.setNormalImages("clipboard_title_bkg", ViewBackgroundHelper.NONE);
		toolbarLayout.addView(buttonRow);

		String confirmBtnText = ResourceHelper.getStringById(R.string.bd);
		String cancelBtnText = ResourceHelper.getStringById(R.string.be);
		String titles = ResourceHelper.getStringById(R.string.n7);
		int btnMargin = ResourceHelper.getDimensionPixelSize(R.dimen.t2);

		cancelButton = new ThemeTextView(getContext());
		// Gravity 17 is Gravity.CENTER.
		cancelButton.setGravity(17);
		cancelButton.setText(cancelBtnText);
		cancelButton.setTextSize(buttonTextSize);
		LinearLayout.LayoutParams clct2 = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		clct2.leftMargin = btnMargin;
		cancelButton.setLayoutParams(clct2);
		cancelButton.setBackgroundNormalPressIds("theme_input_longtext_cancel_btn_normal", ViewBackgroundHelper.NONE, "theme_input_longtext_cancel_btn_pressed", ViewBackgroundHelper.NONE);
		buttonRow.addView(cancelButton);

		titleText = new ThemeTextView(getContext());
		titleText.setGravity(17);
		titleText.setTextColorName("theme_input_longtext_title");
		titleText.setTextSize(titleTextSize);
		titleText.setText(titles);
		// Weight 1 lets the title take the width left between the two fixed-width buttons.
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		buttonRow.addView(titleText);

		confirmButton = new ThemeTextView(getContext());
		confirmButton.setText(confirmBtnText);
		confirmButton.setGravity(17);
		confirmButton.setTextSize(buttonTextSize);
		LinearLayout.LayoutParams clct = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		clct.rightMargin = btnMargin;
		confirmButton.setLayoutParams(clct);
		confirmButton.setBackgroundNormalPressIds("theme_input_longtext_cancel_btn_normal", ViewBackgroundHelper.NONE, "theme_input_longtext_cancel_btn_pressed", ViewBackgroundHelper.NONE);
		buttonRow.addView(confirmButton);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		editContainer = (QBRelativeLayout) findViewById(R.id.bm);
		editContainer.setBackgroundNormalIds("uifw_theme_styledbtn_bg_normal", ViewBackgroundHelper.NONE);
		editText = (LongTextEdit) findViewById(R.id.bn);
		editText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.dialog_edit_text_color_long_text));
		editText.addWatcher(this);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Showing the keyboard with the dialog is only wired on SDK 8 and later.
		if (DeviceUtils2.getSdkVersion() >= 8)
			CompatUtils.showKeyboardOnShow(this, editText);
		// computeTopOffset reads the toolbar's layout params, so it runs only after the content
		// view is set.
		editText.setTopOffset(computeTopOffset());
	}
	
	/**
	 * Unbinds the host and clears the text; the background removed here is set again in onStart.
	 */
	private void reset() {
		bind(null);
		editText.setContentText(null);
		contentLayout.setBackgroundNormalIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
	}

	/**
	 * Adds two dimension resources and the toolbar's top and bottom margins; returns -1 when the
	 * toolbar view is missing.
	 */
	private int computeTopOffset() {
		View ancestor = findViewById(R.id.bl);
		if (ancestor == null) {
			return -1;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ancestor.getLayoutParams();
		int top = ResourceHelper.getDimensionPixelOffset(R.dimen.qp);
		top += params.topMargin;
		top += params.bottomMargin;
		top += ResourceHelper.getDimensionPixelOffset(R.dimen.q0);
		return top;
	}

	public void showFullScreen() {
		super.show();
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The window goes fullscreen only when the settings report that browser windows are not
		// kept out of fullscreen.
		if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null)) {
			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public void setMaxLength(int maxLength) {
		// The value is forwarded unchanged to the editor's setInputType.
		editText.setInputType(maxLength);
	}

	public void bind(LongTextHost host) {
		this.host = host;
		if (host != null) {
			// The secure check comes first, so a host that is both secure and numeric gets the
			// secure value.
			if (host.isSecure()) {
				setMaxLength(655489);
			} else if (host.isNumeric()) {
				setMaxLength(131075);
			} else
				setMaxLength(655361);
			setEditText(host.getTitle());
			int selectionStart = host.getSelectionStart();
			int selectionEnd = host.getSelectionEnd();
			// -1 at either end means no selection, and the cursor stays at the end set by
			// setEditText.
			if (selectionStart != -1 && selectionEnd != -1) {
				editText.setSelectionRange(selectionStart, selectionEnd);
			}

			// Clipboard support is enabled only for hosts that also implement ClipChosenListener.
			if (host instanceof ClipChosenListener) {
				editText.setClipboardEnabled(true);
				editText.setClipboardListener(((ClipChosenListener) host).getClipListener());
			} else {
				editText.setClipboardEnabled(false);
			}
		}
	}

	public void afterTextChanged(Editable editable) {
		// Secure hosts are never written to history; other text is trimmed and stored under the
		// host's key.
		if ((host != null) && !host.isSecure()) {
			if ((editable != null) && host.shouldPersist()) {
				String key = host.getPersistKey();
				BrowserEngine.getInstance().getClipboardHistory().scheduleSaveDefault(editable.toString().trim(), key);
			}
		}
	}

	@Override
	public void markResumePending() {
		super.markResumePending();
		// Reapplies the skin and text color, which are otherwise set only once in initViews.
		contentLayout.switchSkin();
		editText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.dialog_edit_text_color_long_text));
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onClick(View view) {
		if (view == cancelButton) {
			// Only the cancel button marks the dialog cancelled; the confirm button just
			// dismisses, so the text is saved.
			cancelled = true;
		}
		dismiss();
	}

	public void onDismiss(DialogInterface dialogInterface) {
		// Text is saved for any dismissal not caused by the cancel button, as long as a host is
		// bound.
		if (!cancelled && (host != null)) {
			host.saveText(editText.getText().toString());
		}
		reset();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = super.onKeyDown(keyCode, event);
		// Back is handled here only if the superclass did not consume it, and it dismisses without
		// setting cancelled.
		if ((!consumed) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			dismiss();
			consumed = true;
		}
		return consumed;
	}

	protected void onStart() {
		super.onStart();
		cancelled = false;
		contentLayout.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_func_content_bkg_normal");
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Places the cursor after the last character; a failure to set the cursor is ignored and
	 * leaves the text in place.
	 */
	private void setEditText(CharSequence title) {
		editText.setContentText(title);
		if (title != null) {
			try {
				editText.setCursorPosition(title.length());
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Contract for the owner of the edited text: it supplies the starting text, input kind,
	 * selection (-1 for none) and persistence key, and receives the final text through saveText.
	 */
	public static abstract interface LongTextHost {
		public abstract void saveText(CharSequence editText);

		public abstract boolean isSecure();

		public abstract boolean isNumeric();

		public abstract String getTitle();

		public abstract boolean shouldPersist();

		public abstract String getPersistKey();

		public abstract int getSelectionStart();

		public abstract int getSelectionEnd();
	}
}
