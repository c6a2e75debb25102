/*
 * Builds a rename page on a PageStack: it reads the parent directory and current name from the
 * saved state, shows a multi-line editor with the base name preselected, and an error line below
 * it. Each text change is checked for reserved characters, a leading dot and the length limit, and
 * the result toggles the title bar's confirm button. On confirm, a name that collides with another
 * existing file is rejected with a toast; otherwise the name is returned as "newFileName" through
 * FunctionWindowManager.finishWithResult. If either saved value is empty, the constructor returns
 * without building any views.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.base.MttCtrlEditTextViewBaseNew;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.TabManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件重命名窗口
 */
public class FileRenameWindow implements WindowListener
{
	/**
	 * 编辑区
	 */
	public class NameEditText extends MttCtrlEditTextViewBaseNew implements FeatureFlags.InputMethodListener
	{
		/**
		 * margin is used both as the editor's outer margin and, doubled, in the height sums of
		 * updateHeight.
		 */
		private int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.nc);
		private int paddingH = ResourceHelper.getDimensionPixelOffset(R.dimen.qf);
		private int paddingV = ResourceHelper.getDimensionPixelOffset(R.dimen.qe);
		
		public NameEditText(Context context) {
			super(context);
		}

		/**
		 * 长度限制
		 */
		private class ByteLengthFilter implements InputFilter
		{
			/**
			 * The limit is in bytes from String.getBytes with the platform default charset, not in
			 * characters.
			 */
			private int maxBytes;
			private LengthFlagSetter lengthCallback;

			public ByteLengthFilter(int maxBytes, LengthFlagSetter callback)
			{
				this.maxBytes = maxBytes;
				this.lengthCallback = callback;
			}

			/**
			 * Returns null to accept the input unchanged, "" to drop it, or a shortened prefix of
			 * source. For example, with maxBytes 250, a 248-byte dest and one inserted character
			 * that encodes to 3 bytes, remain goes 2 then -1, so source.subSequence(start, start)
			 * is returned and nothing is inserted. Bytes of a range being replaced are added back
			 * first.
			 */
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// 删除源单独处理
				if(source.length() == 0) {
					lengthCallback.setNameTooLong(false);
					return null;
				}

				// 算出可以添加的
				int remain = maxBytes - dest.toString().getBytes().length;

				// 如果替换字符，则加上原有的字符
				if(dstart < dend) {
					remain += dest.subSequence(dstart, dend).toString().getBytes().length;
				}

				// 如果已经超过限制
				if(remain <= 0) {
					lengthCallback.setNameTooLong(true);
					return "";
				}

				// 看看加上新字串后会不会超过限制
				for(int i=start; i<end; i++)
				{
					remain -= String.valueOf(source.charAt(i)).getBytes().length;
					if(remain < 0) {
						// 超过限制时，将source截短
						lengthCallback.setNameTooLong(true);
						return source.subSequence(start, i);
					}
				}

				// 长度未超过限制
				lengthCallback.setNameTooLong(false);
				return null;
			}
		}

		/** 保存字符超长标记的处理器 */
		private class LengthFlagSetter {
			/**
			 * Writes the outer nameTooLong flag and shows the length error only when the flag is
			 * true. Clearing the message is left to handleTextChanged.
			 */
			public void setNameTooLong(boolean isTooLong) {
				FileRenameWindow.this.nameTooLong = isTooLong;
				if(FileRenameWindow.this.nameTooLong) {
					FileRenameWindow.this.errorTipView.setText(ResourceHelper.getStringById(R.string.xy));
				}
			}
		}
		
		/** 设置名称最大长度 */
		private void setMaxLength(int len) {
			if (len < 0) {
				return;
			}
			InputFilter[] filters = new InputFilter[] {
					new ByteLengthFilter(len, new LengthFlagSetter())
			};
			
			applyFilters(filters);
		}
		
		/**
		 * Any of the nine reserved characters disables confirm. Without them, an empty trimmed
		 * name shows no error but leaves confirm disabled, and a name whose only dot is its first
		 * character (".txt", not ".a.b") shows an error with confirm disabled. Every other name
		 * enables confirm, even when the length error is shown.
		 */
		@Override
		protected void handleTextChanged(CharSequence text, int start, int before, int count) {
			super.handleTextChanged(text, start, before, count);
			// setupView calls setText on the editor before errorTipView exists, so this guard
			// covers text changes that arrive that early.
			if (FileRenameWindow.this.errorTipView == null)
				return;
			
			//非法字符判断
			String errString = null;
			boolean valid = true;
			boolean enableConfirm = false;
			for (int i = text.length() - 1; i >= 0; i--) {
				char ch = text.charAt(i);
				if (ch == '\\' || ch == '/' || ch == ':' || ch == '*' || ch == '?'|| 
					ch == '"' || ch == '<' || ch == '>' || ch == '|') {
					errString = ResourceHelper.getStringById(R.string.xz);
					valid = false;
				}
			}
				
			//.打头判断
			if (errString == null) {
				String name = text.toString().trim();
				if (name.length() == 0) {
					errString = null;
				} else {
					if (name.lastIndexOf(".") == 0)
					{
						errString = ResourceHelper.getStringById(R.string.y0);
					}
					else
					{
						if (!TextUtils.isEmpty(name))
						{
							//长度超过限制
							if (name.length() == 250 || nameTooLong)
							{
								errString = ResourceHelper.getStringById(R.string.xy);
							}
							enableConfirm = valid;
						}
					}
				}
			} else {
				enableConfirm = valid;
			}
			
			FileRenameWindow.this.errorTipView.setText(errString == null ? "" : errString);
			setConfirmEnabled(enableConfirm);
		}

		/**
		 * Styles and lays out the editor, installs the 250-byte limit and registers it as an
		 * input-method listener, which onDetachedFromWindow removes. About 300 ms later the
		 * handler gives it focus and re-applies the stored selection.
		 */
		public void getLineAtCursor()
		{
			setGravity(Gravity.LEFT | Gravity.TOP);
			setSingleLine(false);
			setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_history_title_text_normal));
			applyTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ResourceHelper.getDimensionPixelSize(R.dimen.qu));
			setLineSpacing(0, 1.0f);
			applyImeOptions(1);
			setHorizontallyScrolling(false);
			setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_item_bg_normal));
			setPadding(paddingH, paddingV, paddingH, paddingV);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = margin;
			layoutParams.topMargin = margin;
			layoutParams.rightMargin = margin;
			layoutParams.bottomMargin = margin;
			setLayoutParams(layoutParams);
			handler.sendEmptyMessageDelayed(0, 300);
			
			BrowserEngine.getInstance().getViewManager().addInputMethodListener(this);
			setMaxLength(250);
		}

		/**
		 * Holds the range set from setupView until the delayed handler message uses it.
		 */
		protected int selStart = 0;
		protected int selEnd = 0; 
		public void setSelectionRange(int start, int end)
		{
			selStart = start;
			selEnd = end;
		}

		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					requestFocus();
					setSelectionRange(selStart, selEnd);
					break;
				}
			}
		};
		
		@Override
		protected void onDetachedFromWindow() {
			BrowserEngine.getInstance().getViewManager().removeInputMethodListener(this);
			super.onDetachedFromWindow();
		}
		
		/**
		 * Fills the screen minus the status bar, title bar, two margins and the error line. When
		 * the keyboard is shown, its height and the system bar (or, in portrait, a fallback
		 * dimension when that reports 0) are also taken off. A reported keyboard height of 0 gives
		 * a fixed 300. For example, screen 1920, status 60, title 120, margin 20 and tip 50 give
		 * 1650 with the keyboard hidden. The result is never below editMinHeight.
		 */
		private void updateHeight(final boolean isShowInputMethod)
		{
			final int height = TabManager.statusBarHeight;
			int h = -1;
			int screenHeight = BrowserEngine.getInstance().getScreenHeight();
			int titleHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a44);
			if (isShowInputMethod) 
			{
				FeatureFlags viewManager = BrowserEngine.getInstance().getViewManager();
				int iHeight = viewManager.getInputMethodHeight();
				if (iHeight == 0) {
					h = 300;
				} else {
					int systemHeight = viewManager.getSystemBarHeight();
					if (systemHeight == 0 && !BrowserEngine.getInstance().isLandscape()) {
						systemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a46);
					}				
					h = screenHeight - height - titleHeight - margin * 2 
							- errorTipView.getHeight() - iHeight - systemHeight;
				}
			}
			else {
				h = screenHeight - height - titleHeight - margin * 2 
						- errorTipView.getHeight();
			}
			h = Math.max(h, editMinHeight);
			setHeight(h);
			postInvalidate();
		}
		
		@Override
		public void onHiddenInputMethod() {
			// Height is adjusted only in portrait.
			if (!BrowserEngine.getInstance().isLandscape()) 
			{
				updateHeight(false);
			}
		}
		
		@Override
		public void onInputMethodViewSizeChange(int width, int height, int oldw,
				int oldh) { }
		
		@Override
		public void onShowInputMethod() {
			if (!BrowserEngine.getInstance().isLandscape()) 
			{
				updateHeight(true);
			}
		}
		
	}
	
	public FileRenameWindow(Context context, PageStack pageWindow)
	{
		this.pageWindow = pageWindow;
		this.context = context;
		
		// Expects "fileParentPath" and "fileName" in the page's saved state.
		Bundle params = pageWindow.getSavedState();
		if (params != null)
		{
			parentPath = params.getString("fileParentPath");
			fileName = params.getString("fileName");
		}
		
		if (TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(fileName)) {
			return;
		}
		// Minimum height is the text height of the error font size plus 4. It is also used as the
		// error line's height.
		editMinHeight = ColorUtils.getTextHeight(ResourceHelper.getDimensionPixelSize(R.dimen.adz))+ 4;
		setupView();
	}
	
	public void setConfirmEnabled(boolean enabled) {
		confirmEnabled = enabled;
		WindowLayout.WindowStyle style = pageWindow.getTopPage();
		// The top page is replaced only when the confirm state actually changes, not on every
		// keystroke.
		if (style.showRight != enabled) {
			style.showRight = enabled;
			pageWindow.replaceTopPage(style, null);
		}
	}
	
	protected void setupView()
	{
		// context must be a MttFunctionActivity. Adjust-resize lets the window shrink when the
		// keyboard opens.
		Window window = ((MttFunctionActivity)context).getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();
		wmlp.softInputMode =  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(wmlp);
		
		// 添加页面
		WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
		style.showBack = false;
		style.showTitle = true;
		style.titleAlpha = 105;
		style.title = ResourceHelper.getStringById(R.string.be);
		style.leftClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before asking the activity, with code 2, whether it may go
				// back.
				hideKeyboard();
				((MttFunctionActivity)context).askCanBack(2);
			}
		};
		style.customTitle = ResourceHelper.getStringById(R.string.rb);
		style.leftAlpha = 105;
		style.subtitle= ResourceHelper.getStringById(R.string.a1g);
		style.showRight = true;
		style.rightClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String newName = nameEditor.getText().toString().trim();
				// A trimmed name whose only dot is the first character is refused with a toast, as
				// in handleTextChanged.
				if(newName.lastIndexOf(".") == 0)
				{
					ToastHelper.showCenterToast(R.string.y2, 0);
				}
				else
				{
					String illegalChar = "";
					Pattern p = Pattern.compile(illegalChar);
			    Matcher m = p.matcher(newName);
			    newName = m.replaceAll("").trim();

			    // 重命名
					if (!fileName.equals(newName) && new File(parentPath, newName).exists())
					{
						ToastHelper.showBottomToast(R.string.y1, 0);
						return;
					} else
					{
						Intent intent = new Intent();
						intent.putExtra("newFileName", newName);
						hideKeyboard();
						FunctionWindowManager.getInstance().finishWithResult(intent);
					}
				}
			}
		};
		pageWindow.replaceTopPage(style, null);
		
		// 编辑区域
		nameEditor = new NameEditText(context);
		nameEditor.setText(fileName);
		// A dot after the first character limits the selection to the base name, so "movie.mp4"
		// selects "movie". ".hidden" and "readme" are selected whole.
		int pos = fileName.lastIndexOf(".");
		boolean b = (pos > 0);
		nameEditor.setSelectionRange(0, b? pos : fileName.length());
		nameEditor.getLineAtCursor();
		
		errorTipView = new ItemTextView(context, 
				ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1),
				ResourceHelper.getDimensionPixelSize(R.dimen.adz));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, editMinHeight);
		errorTipView.setLayoutParams(lp);
		
		container = new LinearLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(nameEditor);
		container.addView(errorTipView);
		
		pageWindow.updateTopView(container);
    }
	
	@Override
	public void onWindowEvent(int event, int data) {
		
	}
	
	@Override
	public void onWindowResult(int requesyCode, int result, Intent data) {
		
	}
	
	@Override
	public boolean onBackPressed(int keyCode)
	{
		// Hides the keyboard and returns false, leaving the back handling to the caller.
		hideKeyboard();
		return false;
	}
	
	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the container's window token, so it needs the views that setupView builds.
		imm.hideSoftInputFromWindow(container.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onWindowStateChanged(int newState) {
		
	}
	
	@Override
	public void onWindowShow() {
	}
	
	@Override
	public void onWindowHide() {
	}
	
	@Override
	public boolean isInterceptBack() {
		return false;
	}
	
	@Override
	public boolean canClose() {
		return true;
	}

	@Override
	public void onWindowRelease() {
		
	}

	@Override
	public void onWindowPause() {
		
	}
	
	@Override
	public void onWindowResume() {
		
	}
	
	@Override
	public void onSkinChanged() {
		
	}
	
	private PageStack pageWindow;  
	
	protected Context context;
	protected String parentPath, fileName;

	protected int editMinHeight;
	
	protected NameEditText nameEditor;
	protected ItemTextView errorTipView;
	
	/**
	 * Set by the byte filter and read by handleTextChanged to show the length error.
	 */
	protected boolean nameTooLong = false;
	
	protected boolean confirmEnabled = true;
	
	private LinearLayout container;
}
