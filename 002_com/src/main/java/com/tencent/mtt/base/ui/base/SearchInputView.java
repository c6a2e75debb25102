/*
 * Builds a horizontal search box with three parts: an edit view (id 9) that fills the free width,
 * a clear button (id 8), and the row itself (id 10). The class also serves as the edit view's
 * EditConfig, so the edit view reads its settings and reports events back through it. The entered
 * text is cached in a field. That cache drives two things: the hint is shown only when the text is
 * empty, and the clear button is shown only when the text is non-empty, the field is focused and
 * hiding is off. Gaining focus loads the history items, reapplies the stored settings, attaches a
 * text watcher and notifies the focus listener. Losing focus, the back key (when auto-dismiss is
 * on) and editor actions all go through dismiss, which clears those items and updates the button.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.QSize;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

/**
 * ClassName	: com.tencent.mtt.base.ui.base.SearchInputView
 * Description	: 创建搜索框（输入框）
 *
 */
public class SearchInputView extends SkinLinearLayout implements View.OnClickListener, MttEditTextViewNew.EditConfig {

	private static char passwordMaskChar = '\u2022';

	/**
	 * This must be set before initView runs, because createEditText builds the edit view from it.
	 */
	protected Context context;            // 上下文
	private String hint;					 // 提示字符内容
	public MttEditTextViewNew editText; 	 // 输入框
	private int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS; // 输入框的默认文本类型
	private int imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN; // 输入法默认选项
	/**
	 * This is a cached copy of the content. It is updated by setInputText, by the clear button and
	 * by onTextUpdated, and it is what updateClearVisibility and getInputText read.
	 */
	protected String text;				// 输入框文本内容
	private int maxLength = 1024; 			// 输入限制
	private int textColor = 0; 				// 默认文本字体颜色
	private int textSize; 					// 默认文本大小
	private int colorOverride = 0;
	private boolean multiLine = true; 		// 是否多行

	private boolean clickPending = false;
	/* 删除按钮 */
	public Bitmap clearIcon;
	public QSize clearButtonSize;
	public QBImageView2 clearButton;
	private int clearMarginLeft = 5;
	private int clearMarginRight = 0;
	protected boolean clearHidden = false;

	private int paddingLeft, paddingRight, paddingTop, paddingBottom; // 控件的四向padding

	private String tag; // 对外调用的字符串tag
	private TextWatcher textWatcher; // 文本监听器
	InputTextListener textChangeListener; // 文本改变监听器

	/* 是否可编辑 */
	private boolean editable = true;

	private Handler handler;

  private int inputMode = 1;
  private boolean autoSelect = false;
  private Animation.AnimationListener animationListener = null;

  private View.OnClickListener clickListener = null;

  private boolean autoDismiss = false;

  private boolean readOnly = false;

  private String allowedChars = "";
  private int hintTextSize = 0;

  private InputFocusListener focusListener; // 输入框焦点事件监听器

	/**
	 * These views are handed to the edit view as items each time it gains focus, and removed from
	 * it on dismiss; this list itself keeps growing through addHistory.
	 */
	private ArrayList<SearchInputView> history = new ArrayList<SearchInputView>();

	/**
	 * 初始化上下文成员，设置view属性
	 */
	private void initView(Context context) {
		
		// 设置布局方向为水平布局
		setOrientation(HORIZONTAL);

		// 设置控件的id为10
		setId(10);
		
		// 添加点击事件
		setOnClickListener(this);

		// 初始化四向padding
		paddingLeft = paddingRight = (int)ResourceHelper.getDimension(R.dimen.h7);
		paddingTop = paddingBottom = (int)ResourceHelper.getDimension(R.dimen.h8);

		// 创建输入框
		this.editText = this.createEditText(this);
    // It is added before the clear button, so in the horizontal order it sits on the left.
    this.addView(this.editText);
		// 设置输入框的提示字符
    this.hint = "";

    // 初始SIZE的空间
    clearButtonSize = new QSize();
    // 设置删除按钮的默认宽高
    this.clearButtonSize.mHeight = ResourceHelper.getDimensionPixelSize(R.dimen.el);
    this.clearButtonSize.mWidth = ResourceHelper.getDimensionPixelSize(R.dimen.ek);

    // 设置输入框提示文字颜色为 input_box_text
    this.editText.setHintTextColor(ResourceHelper.getColor("input_box_text"));

    this.editText.setGravity(Gravity.CENTER_VERTICAL);

    // 设置 editText 的左边距为paddingLeft
    this.editText.setPadding(this.paddingLeft, 0, 0, 0); 
    // 创建提交按钮(删除按钮)
    this.clearButton = new QBImageView2(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    		this.clearButtonSize.mWidth,
    		this.clearButtonSize.mHeight);
    this.clearIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_adrbar_input_btn_clear_fg_normal);
    /* 设置点击事件  */
    this.clearButton.setOnClickListener(this);
    //是否显示删除按钮
    this.clearButton.setVisibility(View.GONE); 
    // The button cannot take focus, so tapping it leaves the edit view focused. That keeps the
    // isFocused test in updateClearVisibility true after a clear.
    this.clearButton.setFocusable(false);
    
    //左，  上，  右，  下 设置parent对于Child边距
    params.setMargins(this.clearMarginLeft, 0, this.clearMarginRight, 0); 
    
    // onClick tells a clear tap apart from taps on the edit view or the row by this id.
    this.clearButton.setId(8); // 删除按钮为id 8
    
    int gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    params.gravity = gravity;
    
    // 设置提交按钮（删除按钮）的背景
    this.clearButton.setImageNormalPressIds(
    		"theme_adrbar_input_btn_clear_fg_normal",
            ViewBackgroundHelper.NONE,
            ViewBackgroundHelper.NONE,
            "theme_common_color_b1");
    
    // 添加可识别其子个体布局方式（删除按钮）
    addView(this.clearButton, params);
    // This ends as INVISIBLE rather than GONE, because a freshly created edit view is not focused.
    // The button therefore keeps its laid-out width from the start.
    this.clearButton.setUseMaskForNightMode(true);

    /* 初始化删除按钮 */
    updateClearVisibility();

    // A message with what set to 111 causes a relayout on the thread that built the view.
    handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 111:
					requestLayout();
					break;
				}
			}
    	
    };
	}

	/**
	 * 设置输入框的文本内容
	 * @param text
	 */
	private void setTextInternal(String text) {
		this.text = text;
		// With an edit view present, listeners hear about the change only through the text
		// watcher, which is attached on first focus. Without one, the text listener is called
		// directly. The cursor is put at the start of the new text.
		if (this.editText != null) {
			this.editText.setContentText(this.text);
			this.editText.setCursorPosition(0);
		}
		else if (this.textChangeListener != null) {
			this.textChangeListener.onTextChanged(this, this.text);
		}		
	}

	/**
	 * 更新输入框的提示字符（hint）
	 */
	private void updatePlaceholder(String s) {
		// When the text is null or empty, the configured hint comes back. Any other text blanks
		// the hint, so the two never overlap.
		if (s == null || s.length() <= 0) {
			this.editText.setHint(styledHint());
		} else {
			this.editText.setHint("");			
		}
		updateClearVisibility();
	}

	/**
	 * 根据参数visible设置删除按钮是否显示
	 * @param visible:true显示，false不显示
	 */
	@SuppressWarnings("deprecation")
	private void setClearVisible(boolean visible) {
		
		// 判断删除按钮不为空
		if (this.clearButton != null) {
			if (visible) { // 如果要显示删除按钮
				this.clearButton.setVisibility(View.VISIBLE);
			} else { // 如果要隐藏删除按钮
				// INVISIBLE rather than GONE keeps the button's width reserved, so the edit view
				// does not change size as text comes and goes.
				this.clearButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 失去焦点时重置输入框
	 */
	private void resetEditText() {
		if (this.editText != null) {
			// This undoes refreshEditText: items added on focus are removed when focus is lost.
			this.editText.disableTemporarily();
			this.editText.clearItems();
		}
	}

	/**
	 * 获得焦点时刷新输入框
	 */
	private void refreshEditText() {
		if (this.editText != null) {
			if (this.history.size() > 0) {
				this.editText.addItems(history);
			}
			this.configureEditText();
			if (this.editText.getEditable() != null) {
				// This puts the cursor after the last character each time focus returns.
				this.editText.setCursorPosition(this.editText.length());
			}
		}
	}
	
	/**
	 * 配置EditText
	 */
	@SuppressWarnings("deprecation")
	private void configureEditText() {
		if (this.editText != null) {
			MttEditTextViewNew editView = this.editText;
			editView.applyInputType(this.inputType);
			editView.applyImeOptions(this.imeOptions);
			editView.setCursorVisible(this.editable);
			editView.setInputMode(this.inputMode);
			editView.setSelectAllOnFocus(this.autoSelect);
      editView.setAnimationListener(this.animationListener);
			editView.setOnClickListener(this);
			editView.setReadOnly(this.readOnly);
			editView.setAllowedChars(this.allowedChars);
			
			// The watcher is created only once and reused, while every focus passes it to
			// addWatcher again.
			if (this.textWatcher == null) {
        this.textWatcher = new TextWatcher() {
          @Override
          public void afterTextChanged(Editable s) {
            String txt = s.toString();
            // This keeps the hint and clear button in step with each edit, then forwards the new
            // text to the external listener.
            SearchInputView.this.onTextEdited(txt);
            if (SearchInputView.this.textChangeListener != null) {
              SearchInputView.this.textChangeListener.onTextChanged(
            		SearchInputView.this, txt);
            }
          }
    
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
            String txt = s.toString();
          }
    
          @Override
          public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
          }
        };
			}
			editView.addWatcher(this.textWatcher);
			// The test is an exact match. If any extra flag is set, such as the multi-line flag
			// that setInputType adds when multiLine is false, the cursor is not moved.
			if (this.inputType == (InputType.TYPE_CLASS_TEXT |
          InputType.TYPE_TEXT_VARIATION_PASSWORD |
          InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)) {
				this.editText.setCursorPosition(this.editText.length());
			}
		}
	}

	/**
	 * 添加输入框的的点击事件
	 * @param textView
	 */
	protected MttEditTextViewNew createEditText(MttEditTextViewNew.EditConfig textView) {
		// The given config is what the new edit view consults. The method is protected, so
		// subclasses can supply a different edit view.
		MttEditTextViewNew metvn = new MttEditTextViewNew(this.context, textView);
		metvn.setOnClickListener(this);
		metvn.setId(9);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// A weight of 1 lets the edit view take all the width the clear button leaves free.
		params.weight = 1;
		metvn.setLayoutParams(params);
		return metvn;
	}

	/**
	 * 构造方法
	 */
	public SearchInputView(Context context) {
		super(context);
		this.context = context;
		this.tag = null;
		this.initView(context);
	}
	
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	// ----------------------------Gets/Sets function--------------------------
	// ------------------------------------------------------------------------

	@Override
	public Object getTag() {
		return this.getTagString();
	}

	public String getTagString() {
		return this.tag;
	}

	public void setTextSize(float size) {
		// The size is truncated for the stored value read by getTextSize, so 14.7 is kept as 14.
		this.textSize = (int) size;
		this.setEditTextSizePx((int)size);
	}

	public void setColorOverride(int color){
		this.colorOverride = color;
	}

	public void setClearButtonSize(int w, int h) {
		
		if (this.clearButtonSize == null) {
			// 初始SIZE的空间
		    this.clearButtonSize = new QSize();
		}
		
		// 设置删除按钮的宽高
		this.clearButtonSize.mWidth = w;
	    this.clearButtonSize.mHeight = h;
	    
	    // 设置删除按钮的布局参数
	    ViewGroup.LayoutParams params = this.clearButton.getLayoutParams();
	    // The new size also feeds getClearAreaWidth. The layout params exist once initView has
	    // added the button.
	    if (params != null) {
	    	params.width = w;
	    	params.height = h;
	    }  
	    this.clearButton.setLayoutParams(params);
	}
	
	/**
	 *  设置四向Padding
	 */
	public void setInnerPadding(int left, int top, int right, int bottom) {
		// 设置 editText 的四向边距
		this.editText.setPadding(left, top, right, bottom);
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
	}
	
	/**
	 * 获取输入框的焦点
	 */
	public void focusEditor() {
		if (this.editText != null) {
			this.editText.activate();
		}
	}
		
	/** Draws the hint in its own size, in pixels; 0 keeps the text size. */
	public void setHintTextSize(int px) {
		this.hintTextSize = px;
		this.editText.setHint(styledHint());
	}

	private CharSequence styledHint() {
		// Without a positive size or a non-empty hint, the plain hint is returned. For example, a
		// size of 30 with hint "Search" gives a span of 30 px over all six characters.
		if (this.hintTextSize <= 0 || TextUtils.isEmpty(this.hint)) {
			return this.hint;
		}
		android.text.SpannableString styled = new android.text.SpannableString(this.hint);
		styled.setSpan(new android.text.style.AbsoluteSizeSpan(this.hintTextSize), 0, styled.length(),
				android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return styled;
	}

	public void setHint(String hint) {
		// A null hint is ignored, so the previous hint stays.
		if (hint != null) {
			this.hint = hint;
			this.editText.setHint(styledHint());
		}
	}
	
	public void setMultiLine(boolean isMulti) {
		this.multiLine = isMulti;
		if (!this.multiLine) {
			this.inputType = this.inputType
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		if (this.editText != null) {
			this.editText.applyInputType(this.inputType);
		}
	}

	public void setPasswordInput() {
		this.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		if (this.editText != null) {
			this.editText.setTextColor(this.textColor);
		}
	}

	public void selectRange(int start, int end) {
		if (this.editText != null) {
			this.editText.setSelectionRange(start, end);
		}
	}

	public void applyInnerPadding(int left, int top, int right, int bottom) {
		this.setInnerPadding(left, top, right, bottom);
	}

	/**
	 * 设置输入框的文本内容
	 * @param inputText
	 */
	public void setInputText(String inputText) {
		
		// Null is stored as an empty string. The hint is updated before the text is applied, so
		// updateClearVisibility already sees the new cached value.
		if (inputText == null) {
			this.text = ""; // 传入的文本内容为空
		} else {
			this.text = inputText; // 传入的文本内容
		}

		// 更新输入框的提示字符
		this.updatePlaceholder(this.text);

		// 设置输入框的文本内容
		this.setTextInternal(this.text);

	}

	public void setCursorVisible(boolean isVisible) {
		this.editable = isVisible;
		if (this.editText != null) {
			this.editText.setCursorVisible(this.editable);
		}
	}

	public String getInputText() {
		return this.text;
	}

	void onTextEdited(String txt) {
		this.updatePlaceholder(txt);
	}

	public void setHideClear(boolean hidden) {
		this.clearHidden = hidden;
		this.updateClearVisibility();
	}

	public void setHintRes(int resid) {
		this.setHint(ResourceHelper.getStringById(resid));
	}

	@Override
	public void onFocusChanged2(boolean hasFocus) {
		// Losing focus runs the full dismiss path; gaining focus runs onEditFocused.
		if (!hasFocus) {
			this.dismiss();
		} else {
			this.onEditFocused();
		}
	}

	/**
	 * 在输入框失去焦点时：
	 * 1.	触发关闭输入框之前要做的事情
	 * 2.	回调失去焦点事件处理
	 * 3.	重置输入框
	 * 4.	更新删除按钮
	 *
	 */
	public void dismiss() {
		// The subclass hook runs first, then the listener hears false. Only after that are the
		// items cleared and the button updated.
		this.onDismissed(); // 触发关闭输入框之前要做的事情
		if (this.focusListener != null) {
			this.focusListener
					.onFocusChanged(this, false);
		}
		
		this.resetEditText(); // 重置输入框
		this.updateClearVisibility(); // 更新删除按钮
	}

	/**
	 * 关闭输入框之前调用，供子类覆盖
	 */
	public void onDismissed() {}
	
	public void addHistory(SearchInputView item) {
		this.history.add(item);
	}

	public void setAutoDismiss(boolean dismissAction) {
		this.autoDismiss = dismissAction;
	}

	public void setEditTextSize(int iconSizePx) {
		this.editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) iconSizePx);
	}

	public void setHintColor(int color) {
		this.editText.setHintTextColor(color);
	}

	@Override
	public void onTextUpdated(String content) {
		this.text = content;
	}

	public void setEditTextSizePx(int sizePx) {
		this.editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) sizePx);
	}

	public void refocusEditor() {
		if (this.editText != null) {
			this.editText.activate();
		}
	}
	
	public void setFocusListener(InputFocusListener listener) {
		this.focusListener = listener;
	}
	
	public void setInputType(int type) {
		this.inputType = type;
		if (!this.multiLine) {
			this.inputType = this.inputType
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		if (this.editText != null) {
			this.editText.applyInputType(this.inputType);
		}
	}

	public void setTextChangeListener(InputTextListener listener) {
		this.textChangeListener = listener;
	}
	
	/**
	 * 在输入框获取焦点时：
	 * 1. 更新删除按钮
	 * 2. 刷新输入框
	 * 3. 回调获得焦点事件处理
	 *
	 */
	public void onEditFocused() {
		
		// 更新删除按钮
		this.updateClearVisibility();
		// 刷新输入框
		this.refreshEditText();
		// 回调获得焦点事件处理
		if (this.editText.isFocused() && this.focusListener != null) {
			this.focusListener.onFocusChanged(this, true);
		}
	}

	public void setImeOptions(int imeOptions) {
		this.imeOptions = imeOptions;
		if (this.editText != null) {
			this.editText.applyImeOptions(this.imeOptions);
		}
	}

	public void selectAllText() {
		
		// Selection is skipped when the field is empty.
		if (this.editText != null &&
				!this.editText.getText().toString().equals("")) {
				this.editText.selectAll();
		}
	}

  public void setInputMode(int type) {
    this.inputMode = type;
    if (this.editText != null) {
      this.editText.setInputMode(this.inputMode);
    }
  }

	public MttEditTextViewNew getEditText() {
		return this.editText;
	}

	public void setClearMarginLeft(int width) {
		this.clearMarginLeft = width;
		
		ViewGroup.LayoutParams params = this.clearButton.getLayoutParams();
		if (params != null) {
			((LinearLayout.LayoutParams) params).leftMargin = this.clearMarginLeft; 
			this.clearButton.setLayoutParams(params);
		}
	}
	
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	// ------------------------future function-----------------------------
	// ------------------------------------------------------------------------
	// ------------------------------------------------------------------------
	
	@Override
	public void onBackPressed() {
		// The back key dismisses only when auto-dismiss was switched on.
		if (this.autoDismiss) {
      this.dismiss();
    }
  }

	@Override
	public void onEditorAction(int actionId) {
	  // 点击软键盘的确认按钮，关闭输入框
	  this.dismiss();
	}

	protected void updateClearVisibility() {
		// All three conditions must hold. For example, text "abc" with the edit view focused and
		// hiding off shows the button; if any one of them fails, the button is made invisible.
		setClearVisible(!this.clearHidden &&
				!StringUtils.isEmpty(this.text) &&
				this.editText.isFocused());
	}

	@Override
	public void setFocusState(int state) {
		// Any state other than VISIBLE blanks the hint; VISIBLE restores the styled hint.
		if (state != View.VISIBLE) {
			this.editText.setHint("");
		} else {
			this.editText.setHint(styledHint());
		}
	}

	@Override
	public int getBackgroundColor() {
		// In full-screen mode the background colour is 0.
		if (BrowserEngine.getInstance().getSettings().isFullScreen()) {
			return 0; // Color.TRANSPARENT;
		}

		return ColorUtils.clamp(0, ColorUtils.randomInt(0, 70));
	}

	@Override
	public int getMaxLength() {
		return this.maxLength;
	}

	@Override
	public float getTextSize() {
		return this.textSize;
	}

	@Override
	public void onClick(View v) {
		if (this.clickPending) {
			if (this.textChangeListener != null) {
				this.clickPending = false;
				this.textChangeListener.onTextChanged(this, this.text);
			}
		}

		// On the first click outside full screen, a colour override that has not been set yet is
		// loaded from resources.
		if (this.colorOverride == 0) {
			if (!BrowserEngine.getInstance().getSettings().isFullScreen()) {
				this.setColorOverride(ResourceHelper
						.getColor(com.tencent.mtt.R.color.common_input_text_color));
				}
		}

		this.clickPending = false;

		// 删除按钮
		if (v.getId() == 8) {
			// 清空输入框
			this.text = "";
			if (this.editText != null) {
				this.editText.setContentText(this.text);
			}
			// 更新状态
			this.updatePlaceholder(this.text);			
			this.invalidate(); // 重绘
		}
		else if (v.getId() == 9 || v.getId() == 10 ) {
				// Taps on the edit view or the row go to the extra click listener if one is set,
				// and then focus the editor.
				if (this.clickListener != null) {
					this.clickListener.onClick(v);
				}
				this.focusEditor();
				this.postInvalidate();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}
	
	@Override
	public String getHint() {
		return this.text;
	}
	
	@Override
	public int getInputType() {
		
		if (this.textColor == 0) {
			return ResourceHelper.getColor(com.tencent.mtt.R.color.input_box_text);
		}

		return this.textColor;
	}
	
	@Override
	public void reset() {
		this.editText.requestFocus();
	}
	
	@Override
	public int getImeOptions() {
		return this.clearButton != null ? this.clearButton.getVisibility() : View.INVISIBLE;
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		if (this.clearButton != null) {
			// The alpha is 153/255, or 0.6, over a light wallpaper, and 1.0 otherwise.
			int alpha = BrowserEngine.getInstance().getLoader()
					.wallpaperLight ? 153 : 255;
			ViewAlphaHelper.setViewAlpha(this.clearButton, alpha / 255f);
		}
		this.editText.setHintTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.input_hint_text));
	}

	public int getClearAreaWidth()
	{		
		// This is the horizontal space the clear button takes; for example, a width of 40 with
		// margins of 5 and 0 gives 45.
		return this.clearButtonSize.mWidth +
			this.clearMarginLeft +
			this.clearMarginRight;
	}

	/**
	 * This is called with true from onEditFocused and with false from dismiss.
	 */
	public interface InputFocusListener {
		void onFocusChanged(SearchInputView view, boolean focus);
	}

	public View getClearButton()
	{
		return clearButton;
	}
}
