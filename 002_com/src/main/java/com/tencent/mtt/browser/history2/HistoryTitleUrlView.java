/*
 * Stacks an entry's title above its URL as two single-line texts that end in an ellipsis when too
 * long. Text given to the three-argument constructor is shown only when it is non-empty. Later
 * setTitle and setUrl calls, which HistoryItemView makes on every bind, replace the text every
 * time, so an empty string clears it.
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

public class HistoryTitleUrlView extends SkinLinearLayout {

    ThemeTextView titleView, urlView;
    /**
     * Hold the last text set on each view.
     */
    String title, url;
    Context context;
    
    public HistoryTitleUrlView(Context context)
    {
        this(context, null, null);
    }
    
    public HistoryTitleUrlView(Context context, String title, String url) {
        super(context);

        this.context = context;
        this.title = title;
        this.url = url;

        // 本布局
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.MATCH_PARENT);
        // WRAP_CONTENT width with weight 1 lets this column take the horizontal space left over
        // after the icon and the optional button in the HistoryItemView row.
        lp.weight = 1;
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        
        initViews();
    }
    
    private void initViews() {
        titleView = new ThemeTextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        titleView.setLayoutParams(lp);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextColorKey("theme_history_title_text_normal");
        titleView.setTextSize(ResourceHelper
                .getDimensionPixelSize(R.dimen.history_edit_title_item_text_size));
        // Only non-empty initial text is shown; otherwise the view starts blank.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Horizontal scrolling stops the text from wrapping, so it stays on one line and the END
        // ellipsis cuts it there.
        titleView.setHorizontallyScrolling(true);
        titleView.setClickable(false);
        titleView.setLongClickable(false);
        addView(titleView);

        urlView = new ThemeTextView(context);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        // The URL line gets a top margin to keep it apart from the title above.
        lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.common_ui_item_height_4);
        lp.gravity = Gravity.LEFT;
        urlView.setLayoutParams(lp);
        urlView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        urlView.setTextColorKey("theme_history_url_text_normal");
        urlView.setTextSize(ResourceHelper
                .getDimensionPixelSize(R.dimen.history_edit_title_item_text_size));
        if(!TextUtils.isEmpty(url)){
            urlView.setText(url);
        }
        urlView.setLines(1);
        urlView.setEllipsize(TextUtils.TruncateAt.END);
        urlView.setHorizontallyScrolling(true);
        urlView.setClickable(false);
        urlView.setLongClickable(false);
        addView(urlView);
    }
    
    /**
     * Unlike the constructor path, an empty or null title is passed through, which clears what a
     * reused row showed.
     */
    public void setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    public void setUrl(String url) {
        this.url = url;
        urlView.setText(this.url);
    }
}
