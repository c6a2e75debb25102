/*
 * One fixed-height row for a video group. A horizontal root holds a vertical column with a title
 * line and a count line, which takes the leftover width, followed by a trailing arrow icon. The
 * views are built once in the constructor, and setTitle and setCount only update their text
 * afterwards.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class GroupItemView extends QBFrameLayout {

    private String title = null;
    private int count = 0;

    private int itemHeight = 0;

    private SkinLinearLayout root = null;
    private SkinLinearLayout contentLayout = null;
    private ThemeTextView titleView = null;
    private QBImageTextView countView = null;
    private QBImageTextView arrowView = null;

    public GroupItemView(Context context, EditableListView recyclerView, int height) {
        super(context);

        itemHeight = height;
        // Width -1 (MATCH_PARENT) and a fixed height from the caller, so every group row has the
        // same height.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, itemHeight));

        {
            root = new SkinLinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(-1, -1);
            addView(root, lay);

            {
                contentLayout = new SkinLinearLayout(context);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                // Fills the width and wraps the height, with weight 1, so the column takes
                // whatever space the arrow leaves.
                LinearLayout.LayoutParams borderLayoutParams = new LinearLayout.LayoutParams(
                        -1, -2, 1);

                borderLayoutParams.setMargins(
                        ResourceHelper.getDimensionPixelSize(R.dimen.item_margin_horizontal),
                        ResourceHelper.getDimensionPixelSize(R.dimen.item_margin_vertical),
                        ResourceHelper
                                .getDimensionPixelSize(R.dimen.item_margin_horizontal),
                        ResourceHelper.getDimensionPixelSize(R.dimen.item_margin_vertical));

                root.addView(contentLayout, borderLayoutParams);

                titleView = new ThemeTextView(context);
                titleView.setClickable(false);
                // A single line with an end ellipsis keeps long group names from growing the
                // fixed-height row.
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lay0 = new LinearLayout.LayoutParams(
                        -2, -2);
                titleView.setTextColorName("theme_common_color_a1");
                titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.item_text_size));
                contentLayout.addView(titleView, lay0);


                countView = new QBImageTextView(context);
                countView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.item_subtext_size));
                LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(
                        -2, -2);
                countView.setTextId("theme_common_color_a3");
                countView.setClickable(false);
                // The count text also ends in an ellipsis when it is too long.
                countView.textView.setEllipsize(TextUtils.TruncateAt.END);
                contentLayout.addView(countView, lay1);
            }

             {
                 arrowView = new QBImageTextView(context);
                 arrowView.setClickable(false);
                 arrowView.setImageId("theme_item_arrow_normal");

                 // Wraps its width and fills the row height, with a right margin equal to the
                 // horizontal item margin.
                 LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                         -2, -1);
                 lParams.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.item_margin_horizontal), 0);
                 root.addView(arrowView, lParams);
             }
        }
    }

    public void setCount(int c) {
        count = c;
        // The count is passed as the format argument of the string resource, so the stored count
        // and the shown text stay in step.
        countView.setText(ResourceHelper.getString(R.string.video_detector_dialog_title, count));
    }

    public void setTitle(String title) {
        this.title = title;
        // Stored as well as shown.
        titleView.setText(this.title);
    }
}
