/*
 * Confirm dialog with one masked text field, for a password-style entry. The left button acts as
 * OK and stays disabled while the field is empty. The text listener keeps inputText current for
 * getText and toggles that button. Confirm notifies the ConfirmListener and, unlike cancel and
 * Back, does not call dismiss. Cancel and Back call onCancel and then dismiss. Half a second after
 * show, the editor is refocused and its text is selected.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.base.InputTextListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ConfirmDialog extends CommonDialog implements DialogInterface.OnKeyListener {

	public interface ConfirmListener {
		public void onConfirm();

		public void onCancel();
	};

	/**
	 * May be null; every call site checks it before use.
	 */
	private ConfirmListener listener2 = null;
	protected final int contentPadding = ResourceHelper.getDimensionPixelSize(R.dimen.sd);
	protected SearchInputView contentView2 = null;
	String inputText = "";

	public ConfirmDialog(Context context, ConfirmListener listener) {
		super(context, ResourceHelper.getStringById(R.string.ak0),
			    ResourceHelper.getStringById(R.string.bd),
			    ResourceHelper.getStringById(R.string.be)		
				);
		
		setButtonTypes(ButtonType.GREEN, ButtonType.DEFAULT);
		
		// Replaces the context before initLayout and createContentView build views with it, so
		// this assignment must stay before those calls.
		this.context = FunctionWindowManager.getInstance().getCurrentActivity();
		listener2 = listener;

		setTitleTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		setTitleTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_title_text));

		initSizes();
		initLayout();
		
		// Starts disabled because the field starts empty; only the text listener enables it.
		setOkEnabled(false);
		setPaddedContent(false);
	}
	
	private Object tag = null;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	private void initSizes() {
		int title_height = ResourceHelper.getDimensionPixelSize(R.dimen.a85);

		setTitleHeight(title_height);

		titleView.setPadding(0, 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.a6l));
	}

	private void initLayout() {
		int content_height = ResourceHelper.getDimensionPixelSize(R.dimen.a85);

		QBFrameLayout layout = new QBFrameLayout(context);

		contentView2 = createContentView();
		contentView2.setPadding(0, 0, 0, 0);

		layout.addView(contentView2);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, content_height));

		this.addToContent(layout);

		setCancelable(true);
		setOnKeyListener(this);

		// Dispatches by button id: 100 goes to confirm, 101 goes to cancel, and any other id is
		// ignored.
		setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				switch (view.getId()) {
				case 100:
					onConfirmClicked();
					break;

				case 101:
					onCancelClicked();
					break;
				}
			}

		});
	}

	/**
	 * Enabling also reapplies the green and default button types; disabling touches only the
	 * enabled state.
	 */
	void setOkEnabled(boolean enabled) {
		if (enabled) {
			getLeftButton().setEnabled(true);
			setButtonTypes(ButtonType.GREEN, ButtonType.DEFAULT);
		} else {
			getLeftButton().setEnabled(false);
		}
	}

	protected SearchInputView createContentView() {
		SearchInputView editText = new SearchInputView(context);
		
		editText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ResourceHelper.getDimensionPixelSize(R.dimen.ea));

		
		editText.setEditTextSizePx(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
		layoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.i9), 0, ResourceHelper.getDimensionPixelSize(R.dimen.i9), 0);
		// 48 is Gravity.TOP, so the field sits at the top of the fixed-height frame.
		layoutParams.gravity = 48;
		editText.setLayoutParams(layoutParams);
		editText.setEnabled(true);
		editText.setTextSize((float) ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		editText.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_disable));
		editText.setNormalImages("theme_adrbar_inputbox_bkg_normal", ViewBackgroundHelper.NONE);
		editText.setPasswordInput();
		editText.setAutoDismiss(true);
		editText.setInputText("");
		editText.setHintRes(R.string.ajy);
		
		// A null or empty text disables OK; any other text enables it, and inputText is updated
		// first.
		editText.setTextChangeListener(new InputTextListener() {
			public void onTextChanged(SearchInputView view, String text) {
				inputText = text;
				
				if(TextUtils.isEmpty(text)){
					setOkEnabled(false);
				}else{
					setOkEnabled(true);
				}
			}
		});
		
		return editText;
	}

	public String getText() {
		return inputText;
	}

	/**
	 * The listener runs before auto dismiss is turned off, and this path does not dismiss the
	 * dialog itself.
	 */
	void onConfirmClicked() {
		if (listener2 != null) {
			listener2.onConfirm();
		}
		
		setAutoDismiss(false);
	}

	void onCancelClicked() {
		if (listener2 != null) {
			listener2.onCancel();
		}
		dismiss();
	}

	/**
	 * Handler() binds to the Looper of the thread constructing the dialog, so the runnable runs
	 * there.
	 */
	Handler handler2 = new Handler();
	Runnable refreshRunnable = new Runnable(){

		@Override
		public void run() {
			// Refocuses the editor, selects all its text, and then gives it focus, in that order.
			contentView2.refocusEditor();
			contentView2.selectAllText();
			contentView2.focusEditor();
		}

	};
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			  // Only the first down event of Back acts, so a held key does not fire twice.
			  // listener2 may be null here, as on the click paths.
			  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				  if (listener2 != null) {
					  listener2.onCancel();
				  }
				  dismiss();
				  return true;
			  }
		}
		// Other keys, and repeated or up events, are left to default dialog handling.
		return false;
	}

	public void show() {
		super.show();
		// The 500 ms delay lets the window finish showing before the editor is focused.
		handler2.postDelayed(refreshRunnable, 500);
	}

}
