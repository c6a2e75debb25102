/*
 * Builds a vertical section with a fixed-height title row above a FastLinkPanel of history items.
 * The whole section is shown only when the preference check passes and the panel holds at least
 * one item. While attached to a window it is registered with the bookmark helper, so each history
 * change posts a visibility refresh onto the view's message queue. Detaching removes the
 * registration. refreshPanelCache asks the panel to refresh its cache only when the panel already
 * has items.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryChangeListener;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.List;

public class FoldSectionView extends SkinLinearLayout implements HistoryChangeListener {
    /**
     * Read once when the class loads; it fixes the height of the title row added in initViews.
     */
    public static final int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.c1);

    private FastLinkPanel listView = null;

    public FoldSectionView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);

        ThemeTextView titleView = new ThemeTextView(context);
        titleView.setText(ResourceHelper.getStringById(R.string.a5j));
        titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.a6k));
        titleView.setTextColorKey("theme_tos_home_nav_fold_title_text_normal");
        titleView.setPadding(FastLinkPanel.rowHeight, 0, FastLinkPanel.rowHeight, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                headerHeight);
        addView(titleView, lp);

        listView = new FastLinkPanel(context);
        // Items are bound at construction so the panel has content from the start;
        // refreshVisibility binds again on every refresh.
        listView.bindItems();

        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(listView, lp);
    }

    public void refreshVisibility() {
        // With the preference off, the section is hidden and returns early, so the panel is not
        // rebound.
        if (!BrowserEngine.getInstance().getPreferences().isEnabled()) {
            setVisibility(View.GONE);
            return;
        }
        // Rebinding first makes the count below reflect the latest history. A null or empty list
        // hides the section, and one or more items show it.
        listView.bindItems();

        List<HistoryItem> items = listView.getItems();

        if (items != null && items.size() >= 1) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void refreshPanelCache() {
        List<HistoryItem> items = listView.getItems();

        // A null or empty item list skips the cache refresh entirely.
        if (items != null && items.size() > 0) {
            listView.refreshCache();
        }
    }

    @Override
    public void onHistoryChanged() {
        // refreshVisibility changes view visibility, so it is posted to run on the view's thread instead of
        // the caller's.
        post(new Runnable() {
            @Override
            public void run() {
                refreshVisibility();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so history callbacks are tied to the
        // time the view spends in a window.
        BrowserEngine.getInstance().getBookmarkHelper().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BrowserEngine.getInstance().getBookmarkHelper().removeListener(this);
    }
}
