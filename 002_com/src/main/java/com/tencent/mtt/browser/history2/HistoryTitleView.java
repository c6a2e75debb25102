/*
 * Builds the date header row of the history list: a padded horizontal bar with a themed background
 * colour and a single line of ellipsized text. The adapter creates it for header positions and
 * calls setTitle on each bind.
 */
package com.tencent.mtt.browser.history2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class HistoryTitleView extends SkinLinearLayout {

    ThemeTextView titleView;
    Context context;

    public HistoryTitleView(Context context) {
        super(context);

        this.context = context;

        // 本布局
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setOrientation(LinearLayout.HORIZONTAL);
        int padding = ResourceHelper
                .getDimensionPixelSize(R.dimen.history_two_button_padding_bottom);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only a background colour key is set; there is no background image.
        setNormalImages(ViewBackgroundHelper.NONE,
                "theme_history_title_item_bkg_color_normal");
        // Neither the row nor its text reacts to clicks, in line with the adapter's clickable =
        // false for header holders.
        setClickable(false);
        setLongClickable(false);

        // 填充
        initViews();
    }

    private void initViews() {

        // 标题
        titleView = new ThemeTextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(lp);
        titleView.setClickable(false);
        titleView.setLongClickable(false);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView
                .setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.history_edit_title_item_text_size));
        titleView
                .setTextColorKey("theme_history_title_item_text_color_normal");
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    public void setTitle(String title) {
        // Empty or null titles are ignored, so a reused header keeps the text of the row it showed
        // before.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
