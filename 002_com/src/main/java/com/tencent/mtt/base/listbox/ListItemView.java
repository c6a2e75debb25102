/*
 * Single-line text cell for one list box row; ListBoxAdapter creates it with a left padding, calls
 * bind for each position, then reads getIndex and applyHighlight when the row is clicked.
 */
package com.tencent.mtt.base.listbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ListItemView extends ThemeTextView {
    private int index = 0;           // 当前所绑定的list中的index

    private boolean focused = false;
    private boolean selected = false;

    private boolean disabled = false;// 是否可用
    private boolean multiChoice = false;

    protected int highlightColor = 0xffffff;
    protected int normalColor = 0xff4D4D4D;
    protected int checkedColor = 0xff248BF2;
    protected int disabledColor = 0x7f646974;

    protected int extraPadding = 0;

    private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
    private String text;
    private int textSize = 16;
    private int maxTextSize = 16;

    protected int paddingRight  = 4;
    protected int paddingTop    = 2;
    protected int paddingBottom = 2;
    protected int paddingLeft   = 2;
    public ListItemView(Context context, int w) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
        textSize = ListBoxAdapter.TEXT_SIZE_DP;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // w is the left padding in pixels; top and bottom padding are zero, so the vertical
        // gravity centers the text in the row height.
        setPadding(w, 0, paddingRight, 0);

        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setLines(1);
    }

    public void bind(String text, boolean selected, boolean enabled, boolean multChoice, int textSize, int index) {
        this.disabled = !enabled;
        this.selected = selected;
        this.multiChoice = multChoice;

        this.text = text;
        this.index = index;
        // Color precedence: disabled overrides checked, which overrides normal, and multi-choice
        // rows never use the checked color.
        if (multChoice) {
            setTextColor(normalColor);
        } else {
            setTextColor(normalColor);
            if (selected) {
                setTextColor(checkedColor);
            }
        }

        if (this.disabled) {
            this.setTextColor(disabledColor);
        }

        setText(this.text);
    }

    public boolean applyHighlight() {
        // Returns true for a disabled row, which the adapter treats as a click to ignore.
        return this.disabled;
    }

    public int getIndex() {
        // The position from the last bind, which the adapter sends as the single-choice reply.
        return this.index;
    }


}
