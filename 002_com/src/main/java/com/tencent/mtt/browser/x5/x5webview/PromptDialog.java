/*
 * A confirm/cancel dialog with two stacked text inputs, the second one masked as a password field.
 * configure sets the title, the initial texts and the Listener. A click on id 100 reports both
 * input texts, while a click on id 101 or the back key reports a cancel, and each of these
 * dismisses the dialog. show posts a delayed message so the first input takes focus after the
 * dialog appears.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class PromptDialog extends CommonDialog implements View.OnClickListener, CommonDialog.BackListener {
    /**
     * This is null until configure runs. onClick calls it without a check, so configure must run
     * before the dialog can be clicked.
     */
    private Listener callback;
    private Context dialogContext;

    /**
     * This field is package-private, and focusHandler reads it to move focus to the first input.
     */
    SearchInputView firstButton;
    private SearchInputView secondButton;

    protected final int buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.sd);
    protected final int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.sb);
    private SkinLinearLayout container;

    // focuses the first input once the dialog has been shown
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            firstButton.refocusEditor();
            firstButton.focusEditor();
        }
    };

    public PromptDialog(Context context) {
        super(context, ResourceHelper.getStringById(R.string.c3), ResourceHelper.getStringById(R.string.c6), ResourceHelper.getStringById(R.string.c7));

        this.dialogContext = context;

        // The inputs are built and added to the content inside the constructor, so configure can
        // fill them at any time afterwards.
        buildContainer();

        setContainerBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));

        setBackListener(this);
    }

    private void buildContainer() {
        container = new SkinLinearLayout(getContext());

        // The container is tall enough for two inputs plus the gap between them. For example,
        // buttonHeight 48 and margin 8 give 104.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, buttonHeight * 2 + margin);
        lp.setMargins(margin, 0, margin, 0);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClickable(false);

        firstButton = createButton(R.string.c4);
        secondButton = createButton(R.string.c5);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, buttonHeight);
        // Only the second input gets a top margin, which creates the gap counted in the container
        // height.
        lp2.setMargins(0, margin, 0, 0);
        secondButton.setLayoutParams(lp2);

        secondButton.setPasswordInput();

        container.addView(firstButton);
        container.addView(secondButton);

        addToContent(container);
    }

    /**
     * An empty title falls back to the default title string. An empty first or second value leaves
     * that input's current text as it is, so a reused dialog keeps its earlier text.
     */
    public void configure(String title, String first, String second, Listener callback) {
        if (!StringUtils.isEmpty(title))
            setTitleText(title);
        else
            setTitleText(ResourceHelper.getStringById(R.string.c3));

        if (!StringUtils.isEmpty(first)) {
            if (null != firstButton)
                firstButton.setInputText(first);
        }

        if (!StringUtils.isEmpty(second)) {
            if (null != secondButton)
                secondButton.setInputText(second);
        }

        // Each call replaces the previous listener.
        this.callback = callback;
    }

    public static interface Listener {
        public void onCancel();

        public void onConfirm(String first, String second);
    }

    @Override
    public void onClick(View v) {
        // Id 101 goes to onCancel, and id 100 goes to onConfirm with both field texts. Any other
        // id only dismisses.
        if (v.getId() == 101) {
            callback.onCancel();
        } else if (v.getId() == 100) {
            callback.onConfirm(firstButton.getInputText(), secondButton.getInputText());
        }

        dismiss();
    }

    /** The back key cancels the prompt like the cancel button. */
    @Override
    public void onBack() {
        if (callback != null) {
            callback.onCancel();
        }
        dismiss();
    }

    /**
     * Builds one input row of buttonHeight with the given hint resource, centred, using the shared
     * paddings, text sizes and theme colours.
     */
    protected SearchInputView createButton(int hint) {
        SearchInputView temp = new SearchInputView(dialogContext);
        temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, buttonHeight));
        temp.setEditTextSizePx(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        int paddingLeft = ResourceHelper.getDimensionPixelOffset(R.dimen.s6);
        int paddingRight = ResourceHelper.getDimensionPixelOffset(R.dimen.s7);
        temp.setInnerPadding(paddingLeft, 0, paddingRight, 0);
        temp.setClickable(true);
        temp.setGravity(Gravity.CENTER);

        int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        temp.setTextSize((float) textSize);
        temp.setHintRes(hint);
        temp.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_disable));
        temp.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_item_bg_normal));
        temp.setAutoDismiss(true);
        return temp;
    }

    @Override
    public void show() {
        super.show();
        // Each show posts another message, and after 500 ms it moves focus to the first input.
        focusHandler.sendEmptyMessageDelayed(0, 500);
    }
}
