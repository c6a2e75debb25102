/*
 * Builds a small form with a clearable name field and one confirm button, and sends the entered
 * name through WeiyunManager. createInitialView must run first: it creates nameInput and
 * contentLayout, then initViews adds the hint and the button. A button click shows a
 * LoadingDialog, registers this view as an operation listener and calls requestShare with the
 * text. onOperationResult later dismisses the dialog on the main thread and either shows an error
 * dialog or calls setItemMode on the host's controller. onDestroy removes the text watcher and the
 * listener.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.ClearableEditRow;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class WeiyunCreateFolderView extends LinearLayout implements OnClickListener, FilePage, WeiyunManager.OperationListener {
	private FilePageParam pageParam;
	private TextWatcher nameWatcher;
	private Context context;
	private final int topPadding;
	private final int buttonHeight;
	private final int sideMargin;
	private SkinLinearLayout contentLayout;
	private ThemeTextView hintView;
	/**
	 * Enabled only while nameInput holds text; initViews sets its first state and nameWatcher
	 * updates it on each edit.
	 */
	StyledButton confirmButton;
	ClearableEditRow nameInput;

	/**
	 * Created on each confirm click, but only when a current Activity exists, so it may stay null
	 * and every dismiss checks for that.
	 */
	LoadingDialog progressDialog;

	/**
	 * setController casts to this type, so any other FileController throws ClassCastException
	 * there.
	 */
	HostedFileAdapter host;
	
	/**
	 * Only reads dimensions and stores the arguments; no child views exist until
	 * createInitialView.
	 */
	public WeiyunCreateFolderView(Context context, FilePageParam pageParam) {
		super(context);
		topPadding = 0;
		buttonHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abv);
		sideMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.acg);
		this.context = context;
		this.pageParam = pageParam;
	}
	
	
	/**
	 * Needs nameInput and contentLayout to exist already. The button gets id 0, equal to
	 * CONFIRM_BUTTON_ID, so onClick handles it. Its enabled state is set here from the preset
	 * text, because the watcher fires only on later edits.
	 */
	private void initViews() {
		hintView = new ThemeTextView(context);
		LayoutParams hintParams = new LayoutParams(-2, -2);
		hintParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.mw);
		hintParams.gravity = Gravity.CENTER_HORIZONTAL;
		hintView.setLayoutParams(hintParams);
		hintView.setText(ResourceHelper.getStringById(R.string.zg));
		hintView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_detail_text));
		hintView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
		contentLayout.addView(hintView);

		StyledButton button = new StyledButton(context, 0x4);
		LayoutParams params = new LayoutParams(-1, buttonHeight);
		params.setMargins(sideMargin, ResourceHelper.getDimensionPixelOffset(R.dimen.mr), sideMargin, 0);
		button.setLayoutParams(params);
		button.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
		button.setText(ResourceHelper.getStringById(R.string.bd));
		button.setId(0);
		confirmButton = button;
		confirmButton.setOnClickListener(this);

		if(TextUtils.isEmpty(nameInput.getText())) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}		
		
		contentLayout.addView(button);
	}
	
	/**
	 * Builds a one-button dialog with the given message; clickListener may be null, and the dialog
	 * is returned without being shown.
	 */
	public CommonDialog createDialog(String text,OnClickListener clickListener){
		final CommonDialog  dialog;
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.setButton1(ResourceHelper.getStringById(R.string.bd));
		dialogBuilder.setMessage(text);
		dialogBuilder.setOnClickListener(clickListener);
		dialog = dialogBuilder.build();
		
		return dialog;
	}

	/**
	 * Registers this view before sending the request, so onOperationResult can receive the
	 * outcome.
	 */
	private void createFolder() {
		String text = nameInput.getText();
		
		WeiyunManager.getInstance().addOperation(this);
		WeiyunManager.getInstance().requestShare(text);
	}
	
	@Override
	public void setController(FileController controller) {
		this.host = (HostedFileAdapter)controller;
	}

	@Override
	public void setEditMode(boolean editMode) {
	}

	@Override
	public void onPageState(boolean onPage, int pageState) {
	}
	  
	@Override
	public void onPageScrolled(int pageState) {
	}

	@Override
	public void onOperationDone(boolean result) {
		
	}
	
	OnClickListener clearListener = new OnClickListener(){

		@Override
		public void onClick(View v) {			
			nameInput.clearText();
		}
		
	};

	/**
	 * All UI work is posted to a Handler on the main Looper, because this callback may arrive on
	 * another thread. Failure codes 23 and 22 each have their own message string, and every other
	 * code shares a third.
	 */
	@Override
	public void onOperationResult(final boolean result, final int errorCode) {
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {					
			@Override
			public void run() {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				CommonDialog dialog;
				if(!result){
					if(errorCode == 23){
						dialog = createDialog(ResourceHelper.getStringById(R.string.zj),null);
						dialog.show();
					}else if(errorCode == 22){						 
						// Only this dialog passes clearListener, whose click calls
						// nameInput.clearText().
						dialog = createDialog(ResourceHelper.getStringById(R.string.zi),clearListener);
						dialog.show();
					}else{
						dialog = createDialog(ResourceHelper.getStringById(R.string.zk),null);
						dialog.show();
					}
				}else{
					// Success shows no dialog; the host reloads its current page.
					host.controller.setItemMode(false, (byte) 0);
				}
			}
		});
	}

	@Override
	public void onErrorCode(int errorCode) {
		
	}
	
	/**
	 * nameInput gets its preset text before the watcher is attached, and initViews runs last
	 * because it adds into contentLayout and reads nameInput.
	 */
	@Override
	public void createInitialView() {
		this.setOrientation(VERTICAL);
		
		nameInput = new ClearableEditRow(context);
		LayoutParams titleRowParams = new LayoutParams(-1, -2);
		titleRowParams.leftMargin = sideMargin;
		titleRowParams.rightMargin = sideMargin;
		titleRowParams.topMargin = sideMargin;
		nameInput.setBackgroundNormalIds("theme_item_bg_normal", ViewBackgroundHelper.NONE);
		nameInput.setText(ResourceHelper.getStringById(R.string.zl));
		
		
		// Re-checks the text on every change, so emptying the field disables confirm and typing
		// enables it again.
		nameInput.editText.addWatcher(nameWatcher = new TextWatcher() {
				
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {	
				
				if(TextUtils.isEmpty(nameInput.getText())) {
					confirmButton.setEnabled(false);
				} else {
					confirmButton.setEnabled(true);
				}
				
				confirmButton.invalidate();		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		addView(nameInput, titleRowParams);

		
		contentLayout = new SkinLinearLayout(context);
		LayoutParams contentParams = new LayoutParams(-1, -1);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(VERTICAL);
		addView(contentLayout);
		initViews();
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	/**
	 * Detaches the watcher, dismisses any progress dialog and unregisters from WeiyunManager, so
	 * later results are not delivered here.
	 */
	@Override
	public void onDestroy() {
		
		nameInput.editText.removeWatcher(nameWatcher);
		
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		WeiyunManager.getInstance().removeOperationListener(this);	
	}

	@Override
	public FileController getController() {
		return host;
	}


	@Override
	public void onReload() {
		
	}


	@Override
	public FilePageParam getPageParam() {
		
		return pageParam;
	}


	/**
	 * This page has no list container, so callers get null.
	 */
	@Override
	public ScrollbarRecyclerView getEditableContainer() {
		
		return null;
	}


	@Override
	public boolean isEditMode() {
		
		return false;
	}


	@Override
	public void onContentChanged() {
		
	}

	/**
	 * The loading dialog appears only when a current Activity exists, but createFolder runs either
	 * way.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case CONFIRM_BUTTON_ID:
			Activity ma = FunctionWindowManager.getInstance().getCurrentActivity();
			if(ma!=null){
				progressDialog = new LoadingDialog(ma);
				progressDialog.showLoading((Drawable) null, ResourceHelper.getStringById(R.string.zh));
				progressDialog.startLoading();
				progressDialog.show();
			}
			createFolder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must match the id that initViews gives confirmButton.
	 */
	final static int CONFIRM_BUTTON_ID = 0;
}
