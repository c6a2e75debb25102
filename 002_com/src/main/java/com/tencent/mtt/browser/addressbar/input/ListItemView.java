/*
 * Two-line list item: a horizontal top row holds the title and optional extra views, and a url
 * line sits below it. Callers fill it through the setters. setExtraView keeps the title as the
 * row's first child and replaces whatever follows it, and clear resets the extras, title and url
 * together.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ListItemView extends SkinLinearLayout
{
    ThemeTextView titleView;
    ThemeTextView urlView;
    SkinLinearLayout container;
    
    /**
     * Field initializers run before the constructor body, so both sizes are already set when
     * initViews applies them.
     */
    private int titleSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
    private int urlSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
    
    public ListItemView(Context context) {
        super(context);
        initViews();
    }
    
    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.container = new SkinLinearLayout(this.getContext());
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        // Fixed ids: 0 for the title row and 1 for the url line.
        this.container.setId(0);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        this.addView(this.container, params);
        this.titleView = new ThemeTextView(this.getContext());
        this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.titleView.setSingleLine();
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setThemeColorKey("theme_adrbar_input_list_text_normal");
        this.titleView.setTextSize(titleSize);
        this.container.addView(this.titleView, new LinearLayout.LayoutParams(-2,-2));
        this.urlView = new ThemeTextView(this.getContext());
        this.urlView.setGravity(Gravity.LEFT | Gravity.TOP);
        this.urlView.setSingleLine();
        this.urlView.setEllipsize(TextUtils.TruncateAt.END);
        this.urlView.setId(1);
        this.urlView.setTextSize(urlSize);
        this.urlView.setThemeColorKey("theme_adrbar_input_list_url_normal");
        final LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(-2, -2);
        this.addView(this.urlView, vparams);
    }
    
    public int getTitleSize() {
        return titleSize;
    }
    
    /**
     * Removes every child of the row after index 0, which is the title, before adding. The row
     * therefore holds the title plus at most the one view given, and a null view simply strips the
     * extras.
     */
    public void setExtraView(final View view, final LinearLayout.LayoutParams params) {
        final int cnt = this.container.getChildCount();
        if (cnt > 1) {
            this.container.removeViews(1, cnt - 1);
        }
        if (view != null) {
            this.container.addView(view, params);
        }
    }
    
    public void setTitle(final String title) {
        this.titleView.setText(title);
    }
    
    public void setTitleHighlight(final String highlight, final String content) {
        this.titleView.setTextColorKeys(highlight, content);
    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden url line takes no space and the item shrinks to the
     * title row.
     */
    public void setUrlVisible(final boolean visible) {
        this.urlView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Empties the row extras, title and url in one call.
     */
    public void clear() {
        setExtraView(null, null);
        setTitle("");
        setUrl("");
    }
    
    public void setUrl(final String url) {
        this.urlView.setText(url);
    }
    
    public void setUrlHighlight(final String highlight, final String content) {
        this.urlView.setTextColorKeys(highlight, content);
    }
}
