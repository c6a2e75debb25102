/*
 * Empty-state panel in which a vertical column, centred in the parent, holds a watermark icon
 * followed by title, detail and action text views. The constructor builds everything through
 * initViews and leaves only the icon visible. The text views start as GONE and are public so the
 * owner can fill and show them.
 */
package com.tencent.mtt.external.news.article;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class EmptyStateView extends QBRelativeLayout
{
    public SkinLinearLayout container = null;
    public QBImageView2 icon;
    public ThemeTextView titleView;
    public ThemeTextView detailView;
    public ThemeTextView actionView;

    private boolean initialized = false;

    public EmptyStateView()
    {
        super(BrowserEngine.getInstance().getContext());
        // Each call to initViews appends a new column, so calling it again after construction
        // would stack a second set of views.
        initViews();
    }

    public void initViews()
    {
        container = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
        // -2 is WRAP_CONTENT for both sides, so the column is only as large as its contents and
        // CENTER_IN_PARENT can centre it.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-2, -2);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);

        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(rl);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container);

        icon = new QBImageView2(BrowserEngine.getInstance().getContext());
        icon.setImageNormalIds("read_summary_watermark");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        icon.setLayoutParams(layoutParams);
        // The half-strength night mask is applied once here, when the icon is built.
        ReadUrlHelper.enableNightMask(icon, 0.5f);
        container.addView(icon);

        titleView = ReadUrlHelper.createErrorHintView();
        titleView.setVisibility(View.GONE);
        container.addView(titleView);

        detailView = ReadUrlHelper.createErrorSubHintView();
        detailView.setVisibility(View.GONE);
        container.addView(detailView);

        actionView = ReadUrlHelper.createErrorActionView();
        actionView.setVisibility(View.GONE);
        container.addView(actionView);
    }

}
