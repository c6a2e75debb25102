/*
 * Shows a centred, dimmed dialog for choosing an upload source: camera, image gallery and, unless
 * the first accepted MIME type starts with "image/", a general file browser. The constructor reads
 * the title, builds the option views, sizes the window and then lays out the title, dividers,
 * options and a cancel button. That order matters because the layout reads both the title and the
 * option list. A click marks the result as delivered, dismisses the dialog and then opens the file
 * browser window or checks the camera. Any dismissal without a click reports a null pick to the
 * file manager.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.utils.CameraHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class SharePickerDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Set by the caller; it switches the browser modes chosen in onClick.
	 */
	private boolean imageOnly = false;
	/**
	 * Set in onClick before dismiss, so dismiss does not also report a null pick.
	 */
	private boolean resultDelivered = false;
	/**
	 * Raw accept string; only its first entry is examined.
	 */
	private String acceptTypes = null;
	private String title;
	private int titleHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ii);
	private int dialogWidth;
	private int dialogHeight;

	private int itemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.rh);
	private int itemWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.rj);
	private int itemVerticalMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ri);
	private int itemHorizontalMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.rk);

	private SkinLinearLayout rootLayout;
	private ArrayList<QBImageTextView> options = new ArrayList<QBImageTextView>();

	public SharePickerDialog(Context context,boolean imageOnly, String acceptType) {
		super(context, R.style.a3);
		this.imageOnly = imageOnly;
		this.acceptTypes = acceptType;	

		// Width fits three item columns plus the option row's side margins. For example, with 100
		// px items and 20 px margins the width is 3×100+2×20 = 340 px.
		this.dialogWidth = itemWidth * 3 + itemHorizontalMargin * 2;
		// Height adds the option row, the title and the cancel button (both titleHeight tall), 2
		// px for the two 1-px dividers, and the row's vertical margins above and below.
		this.dialogHeight = itemHeight + titleHeight * 2 + 2 + itemVerticalMargin * 2;

		loadTitle();

		// 解析可接受的上传文件类型
		buildOptions();

		// 组装对话框组件
		initWindow();

		buildContent();	
	}

	private void initWindow() {

		Window window = getWindow();

		// Uses the fixed size computed in the constructor.
		window.setLayout(dialogWidth, dialogHeight);

		// 设定动画
		window.setWindowAnimations(R.style.ak);

        // 设置窗口虚化
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams attrs = window.getAttributes();
        // The dialog is centred with no vertical offset and half-dimmed behind.
        attrs.gravity = Gravity.CENTER;
        attrs.y = 0;
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);

		// 点击外部不退出弹出框
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The view id doubles as the action code read back in onClick. Options keep insertion order.
	 */
	private void addOption(int id, int textId, int imageId) {
		QBImageTextView option = new QBImageTextView(getContext());

		option.setId(id);
		option.setText(ResourceHelper.getStringById(textId));
		option.imageView.setImageBitmap(ResourceHelper.getBitmapById(imageId));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		// These vertical margins apply only when all three options are shown; buildContent
		// replaces them otherwise.
		layoutParams.setMargins(0, itemVerticalMargin, 0, itemVerticalMargin);

		option.setLayoutParams(layoutParams);
		option.setOnClickListener(this);

		option.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
				ViewBackgroundHelper.NONE, "theme_common_color_d3");
		option.setTextId("share_grid_text");
		option.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
		
		// In night mode options are drawn at half opacity.
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			ViewAlphaHelper.applyAlpha(option, 0.5f);
		} else {
			ViewAlphaHelper.applyAlpha(option, 1.0f);			
		}

		options.add(option);
	}

	/**
	 * Besides showing the message, this reports a null pick to the file manager and so closes the
	 * pending request. It is static so FileChooserHelper can call it without a dialog.
	 */
	public static void showMessage(String message) {
		new DialogBuilder().setMessage(message).setTitle((String) null).setButton1(R.string.bd)
		.show();
		
		BrowserEngine.getInstance().getFileManager().onFilePicked(null);
	}

	private void loadTitle() {
		title = ResourceHelper.getStringById(R.string.ml);
	}

	private void buildContent() {

		// root layout
		rootLayout = new SkinLinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setNormalImages(ViewBackgroundHelper.NONE, "theme_collect_page_summary_bg_color");
		setContentView(rootLayout);

		// title
		QBImageTextView dialogTitle = new QBImageTextView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, titleHeight);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		dialogTitle.setLayoutParams(layoutParams);
		dialogTitle.setText(title);
		dialogTitle.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
		dialogTitle.setTextId("theme_dialog_title_text");
		dialogTitle.setFocusable(false);
		rootLayout.addView(dialogTitle);

		// item
		int margin = ResourceHelper.getDimensionPixelSize(R.dimen.qb);
		// A 1-px divider under the title, counted in the dialog height.
		SkinnableView itemDivider = new SkinnableView(getContext());
		itemDivider
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
		itemDivider.setResourceKeys(ViewBackgroundHelper.NONE,
				"theme_common_color_d4");
		rootLayout.addView(itemDivider);

		// option content
		SkinLinearLayout contentLayout = new SkinLinearLayout(getContext());
		// Row height equals the item height plus its top and bottom margins.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, itemHeight + itemVerticalMargin * 2);
		contentParams.setMargins(itemHorizontalMargin, 0, itemHorizontalMargin, 0);
		contentLayout.setLayoutParams(contentParams);

		// option item
		if(options.size() == 3) {
			Iterator<QBImageTextView> iterator = options.iterator();
			while(iterator.hasNext()) {
				contentLayout.addView(iterator.next());
			}
			
		} else {
			// 不足三项时均分剩余宽度作为间距
			int itemNumber = options.size();
			// Spreads the width of the missing columns into equal gaps. With two options and
			// itemWidth 90, totalMargin is 90 and margin is 30, giving 30, item, 30, item, 30.
			itemNumber = itemNumber > 3 ? 3 : itemNumber;
			int totalMargin = itemWidth * (3 - itemNumber);
			margin = totalMargin / (itemNumber + 1);
			int currentPos = 0;
			Iterator<QBImageTextView> iterator = options.iterator();
			while(iterator.hasNext()) {
				QBImageTextView item = iterator.next();
				LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
				int startMargin = currentPos == 0 ? margin : 0;
				// Only the first item gets a start margin, and every item gets the end margin. Top
				// and bottom margins become 0 here, replacing those set in addOption.
				optionParams.setMargins(startMargin, 0, margin, 0);
				item.setLayoutParams(optionParams);
				contentLayout.addView(item);
				currentPos++;
			}
		}

		rootLayout.addView(contentLayout);

		// 底部的分割线
		SkinnableView divider = new SkinnableView(getContext());
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		divider.setResourceKeys(ViewBackgroundHelper.NONE,
				"theme_common_color_d4");
		rootLayout.addView(divider);

		// cancel button
		StyledButton cancel = new StyledButton(getContext(),
				ButtonType.DEFAULT);
		// The cancel button dismisses without marking a result, so dismiss reports null.
		cancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
		cancel.setText(ResourceHelper.getStringById(R.string.be));
		cancel.setFocusable(false);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

			}
		});

		rootLayout.addView(cancel);
	}

	private void buildOptions() {
		String type = null;
		// The string is split on ";" when present, else on ",". For example,
		// "image/png,image/jpeg" yields "image/png", so the file option is dropped and two options
		// remain. An empty or null string keeps all three.
		if (!TextUtils.isEmpty(acceptTypes)) {
			String[] acceptTypeList = null;
			if (acceptTypes.contains(";")) {
				acceptTypeList = acceptTypes.split(";");
		    } else {
		    	acceptTypeList = acceptTypes.split(",");
			}
			type = acceptTypeList[0];
		}

		// The camera option (id 1) is added first, so it sits leftmost, followed by the gallery
		// option (id 0).
		addOption(1,
				R.string.mn,
				com.tencent.mtt.R.drawable.theme_dialog_file_picker_camre);
		
		addOption(0,
				R.string.mm,
				com.tencent.mtt.R.drawable.theme_dialog_file_picker_photo);
		
		if (TextUtils.isEmpty(type) || !type.startsWith("image/")) {
			addOption(2,
					R.string.mo,
					com.tencent.mtt.R.drawable.theme_dialog_file_picker_file);
		}

	}
	
	/**
	 * Returns true only when the current tab page's URL begins with that prefix. No page or an
	 * empty URL gives false.
	 */
	private boolean isQzoneUrl(){
		boolean isQzUrl = false;
		BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentPage();
		String orginalUrl = "";
		if(page != null){
			orginalUrl = page.getUrl();
		}
		
		if (!TextUtils.isEmpty(orginalUrl)) {
			isQzUrl = orginalUrl.startsWith("http://m.qzone.com");
		}
		return isQzUrl;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the window closes; the option views already placed in the layout stay there.
		options.clear();

		if (!resultDelivered) {
			// 未选择任何选项时也返回空结果
			BrowserEngine.getInstance().getFileManager().onFilePicked(null);
		}

	}

	@Override
	public void onClick(View v) {

		// The flag is set before dismiss so closing does not report null. A busy SD card, an
		// unavailable camera or an unknown id then reports null through showMessage or
		// onFilePicked. When no activity is current, nothing is reported.
		resultDelivered = true;

		dismiss();

		if (FileUtils2.isSdcardBusy()) {
			showMessage(ResourceHelper.getStringById(R.string.xs));
			return;
		}

		int id = v.getId();
		
		Activity at = FunctionWindowManager.getInstance().getCurrentActivity();
		if (at != null) {
			ArrayList<FilePageParam> pageParams = new ArrayList<FilePageParam>(1);
			Bundle args = null;
			switch (id) {
			case 0:
				// 选择图片
				StatCollector.getInstance().recordAction(465);
				
			    // The gallery opens the image category page without the title tab or clean page,
			    // outside the stack, with the uploadPicture extra. The mode is 2 when image-only
			    // or on that URL, otherwise 1.
			    FilePageParam imgParam = FilePageParamFactory.createCategoryPageParam((byte) 2);
			    imgParam.mShowTitleTab = false;
			    imgParam.mShowCleanPage = false;
			    imgParam.mIsInPageStack = false;
			    pageParams.add(imgParam);
			    imgParam.extras = new Bundle();
			    imgParam.extras.putBoolean("uploadPicture", true);
			    args = FileBrowserWindow.createParamBundle(pageParams, false, 
						imageOnly || isQzoneUrl() ? 2 : 1);

				FunctionWindowManager.getInstance().openFunctionWindow(
						105, args);
				break;
			case 1:
				// 拍照
				if (!CameraHelper.isCameraAvailable(at)) {
					// This message also reports a null pick.
					SharePickerDialog.showMessage(ResourceHelper.getStringById(R.string.mq));
				}

				break;
			case 2:
				// 选择文件
				StatManager3.getInstance().reportBehaviorOnce("N235");
				
				StatCollector.getInstance().recordAction(466);
				// The file option opens the recent page with mode 4 when image-only, otherwise 3.
				FilePageParam recentParam = FilePageParamFactory.createRecentPageParam(true);
				recentParam.mShowTitleTab = false;
				pageParams.add(recentParam);
				args = FileBrowserWindow.createParamBundle(pageParams, true,
						imageOnly ? 4 : 3);
				FunctionWindowManager.getInstance().openFunctionWindow(
						105, args);
				break;
			default:
				// Any other id reports a null pick.
				BrowserEngine.getInstance().getFileManager().onFilePicked(null);				
				break;
			}
		}

	}		
}
