/*
 * Builds a row with a password-style edit field on the left and a clear button on the right,
 * placed with relative-layout rules. A text-change listener keeps the button in step with the
 * content: it is hidden when the text is empty and shown when there is text and the field has
 * focus. Clicking the button empties the field. About 300 ms after construction, a handler message
 * gives the field focus and activates it.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ClearableEditRow extends QBRelativeLayout implements View.OnClickListener {

    public MttEditTextViewNew editText;
    QBImageView2 clearButton;

    /**
     * These ids link the pieces: the edit field's LEFT_OF rule and the click switch both use the
     * clear button id. Because the ids are constant variables, they can serve as case labels.
     */
    private final int clearButtonId = 10006;
    private final int editTextId = 10002;
    private int imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN; // 输入法默认选项
    private final int editHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abv);
    private final int editMarginLeft = ResourceHelper.getDimensionPixelOffset(R.dimen.acg);
    private final int clearMarginRight = ResourceHelper.getDimensionPixelOffset(R.dimen.ach);

    /**
     * Used only to measure the icon's height for vertical centring; a null drawable leaves the
     * margins at zero.
     */
    private Drawable clearIcon = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_btn_clear_fg_normal);

    public ClearableEditRow(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, editHeight);
        params.leftMargin = editMarginLeft;
        // The rule names the button's id before the button is added. RelativeLayout resolves it at
        // layout time, so the field ends where the button begins.
        params.addRule(RelativeLayout.LEFT_OF, clearButtonId);
        editText = new MttEditTextViewNew(getContext());
        this.editText.setId(editTextId);
        this.editText.applyDefaultStyle();
        this.editText.applyInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.editText.applyImeOptions(imeOptions);
        this.editText.setHint(ResourceHelper.getStringById(R.string.a6r));
        this.editText.setHintTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a4));
        this.editText.applyTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
        this.editText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.input_box_text));
        this.editText.setCursorVisible(false);
        this.editText.setTextChangeListener(new MttEditTextViewNew.TextChangeListener() {

            @Override
            public void onTextChanged2(CharSequence s) {
                String txt = (String) s;
                if (TextUtils.isEmpty(txt)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    // When there is text but the field is not focused, visibility is left as it
                    // was rather than being forced hidden.
                    if (editText.isFocused()) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
                requestLayout();
                postInvalidate();
            }

        });
        this.addView(editText, params);

        //计算垂直偏移
        int yOffset = 0;
        if(clearIcon != null){
            // This centres the icon inside the edit height. For example, a height of 48 and an
            // icon of 24 give 12 px top and bottom; integer division rounds down, so 49 and 24
            // also give 12.
            yOffset = ( editHeight - clearIcon.getIntrinsicHeight() ) / 2;
        }

        clearButton = new QBImageView2(getContext());
        clearButton.setBackgroundNormalPressIds("theme_adrbar_input_btn_clear_fg_normal", ViewBackgroundHelper.NONE ,"theme_adrbar_input_btn_clear_fg_normal", "theme_common_color_b1");
        clearButton.setVisibility(View.GONE);
        clearButton.setEnabled(true);
        clearButton.setId(clearButtonId);
        clearButton.setOnClickListener(this);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.setMargins(editMarginLeft, yOffset, clearMarginRight, yOffset);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(clearButton, params2);
        // The handler field is initialised before the constructor body runs, so it already exists
        // here. It is bound to the looper of the thread that built the view.
        handler.sendEmptyMessageDelayed(0, 300);
    }
    
	/**
	 * Message 0 is the delayed focus request posted at the end of initViews.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				editText.requestFocus();
				editText.activate();
				break;
			}
		}
	};

    public String getText() {
        return this.editText.getText().toString();
    }

    public void setText(String text) {
        this.editText.setHint(text);
    }

    public void clearText() {
        this.editText.setContentText("");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the clear button registers this listener, so other ids fall through with no action.
        switch (v.getId()) {
                case clearButtonId:
                    clearText();
                    break;
        }
    }

}
