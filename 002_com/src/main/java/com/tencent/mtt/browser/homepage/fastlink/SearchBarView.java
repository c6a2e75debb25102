package com.tencent.mtt.browser.homepage.fastlink;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SearchBarView extends SkinLinearLayout implements View.OnClickListener {

    public SearchBarView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setPadding(0, 0, 0, 0);

        SkinLinearLayout searchBoxLayout = new SkinLinearLayout(context);
        searchBoxLayout.setBackgroundNormalPressIntIds(
                R.drawable.theme_tos_home_nav_search_bar,
                0, ViewBackgroundHelper.NONE);
        searchBoxLayout.setPadding(0, 0, 0, 0);
        searchBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
        searchBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The box height comes from DimenRemapper rather than straight from resources.
        int height = DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.a78);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        addView(searchBoxLayout, lp);

        ThemeTextView tv = new ThemeTextView(getContext());
        tv.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.abw));
        tv.setTextColorKey("theme_tos_color_searchview_text");
        tv.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a6q));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The setOnClickListener call below makes the label clickable again on Android, so taps on
        // it still reach onClick.
        tv.setClickable(false);

        int inputMarginLeft = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.da);
        LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llp.leftMargin = inputMarginLeft;
        // Weight 1 lets the hint fill whatever width the fixed-width button leaves in the row.
        llp.weight = 1;
        tv.setLayoutParams(llp);
        tv.setOnClickListener(this);
        searchBoxLayout.addView(tv);

        tv = new ThemeTextView(getContext());
        tv.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.abx));

        tv.setTextColorKey("theme_tos_color_searchview_button_text");
        tv.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a6q));
        tv.setOnClickListener(this);
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.CENTER);

        // The button's width is fixed from a dimension resource, and its height matches the box.
        int webSearchWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.d9);
        llp = new LayoutParams(webSearchWidth, LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(llp);
        searchBoxLayout.addView(tv);
    }

    @Override
    public void onClick(View v) {
        // Both labels share this handler. The view argument is not checked, so either label opens
        // the input window with the same arguments (1, true, false).
        AddressBarController.getInstance().showInputWindow(
                1,
                true, false);
    }
}
