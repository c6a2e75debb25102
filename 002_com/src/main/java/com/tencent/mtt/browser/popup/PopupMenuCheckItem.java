/*
 * Builds one horizontal popup-menu row. The row has a text label that stretches across the free
 * width and a check icon at the right edge whose image follows the checked flag. The constructor
 * stores the flag before building the layout because buildLayout reads it to pick the first icon,
 * and setChecked later swaps that icon in place.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.view.Gravity;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class PopupMenuCheckItem extends SkinLinearLayout {
    /**
     * Read by buildLayout and setChecked to choose between the selected image id and
     * ViewBackgroundHelper.NONE; it has no other effect on the row.
     */
    boolean checked;
    public ThemeTextView label;
    private QBImageView2 iconView;

    public PopupMenuCheckItem(Context context, boolean isChecked) {
        super(context);
        this.checked = isChecked;
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        this.setOrientation(HORIZONTAL);

        LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.yy));
        this.setLayoutParams(para);
        int icon_margin = ResourceHelper.getDimensionPixelSize(R.dimen.ss);
        label = new ThemeTextView(context);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Weight 1 lets the label take all the width the icon leaves, so the icon stays pinned at
        // the right edge.
        para = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        label.setLayoutParams(para);
        label.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
        label.setTextColorNormalIds("theme_menu_item_text_normal");
        addView(label);

        iconView = new QBImageView2(context);
        para = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        para.rightMargin = icon_margin;
        iconView.setLayoutParams(para);
        iconView.setImageSize(ResourceHelper.getDimensionPixelSize(R.dimen.z8), ResourceHelper.getDimensionPixelSize(R.dimen.z9));
        String id = checked ? "theme_popup_item_selected_normal" : ViewBackgroundHelper.NONE;
        iconView.setImageNormalIds(id);
        addView(iconView);
        setUseMaskForNightMode(true);
    }

    /**
     * Needs iconView, so it works only after the constructor has run buildLayout; passing the
     * current state again just reapplies the same image id.
     */
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        String id = checked ? "theme_popup_item_selected_normal" : ViewBackgroundHelper.NONE;
        iconView.setImageNormalIds(id);
    }
}
