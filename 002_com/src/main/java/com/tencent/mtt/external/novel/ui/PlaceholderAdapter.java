/*
 * Fills a list with a single loading row of a given height. Each holder builds a LoadingView from
 * the browser engine's context, sets its state with the R.string.arq text, and makes it full width
 * and height pixels tall.
 */
package com.tencent.mtt.external.novel.ui;

import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

/**
占位页
 */
public class PlaceholderAdapter extends EditableAdapter {
    public static final int defaultHeight =  ResourceHelper.getDimensionPixelSize(R.dimen.u);
    /**
     * Pixel height of the only row; it is also reported as the item height and the total height.
     */
    int height = 0;
    public PlaceholderAdapter(int height, ScrollbarRecyclerView listView) {
        super(listView);
        this.height = height;
    }

    public void onAttached() {

    }

    public void onRelease() {

    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        return new PlaceholderHolder();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemHeight(int pos) {
        return height;
    }

    @Override
    public int getTotalHeight() {
        return height;
    }

    /**
     * A single fixed view type, so every holder the list asks for is a PlaceholderHolder.
     */
    @Override
    public int getItemViewType(int pos) {
        return 100;
    }


    public class PlaceholderHolder extends EditableItemBase{
        public PlaceholderHolder(){
            // Takes the context from the browser engine rather than from a parameter, so the
            // adapter needs only a height and the list.
            LoadingView loadingView = new LoadingView(BrowserEngine.getInstance().getContext());
            loadingView.setState(0, ResourceHelper.getStringById(R.string.arq), -1, -1,-1);
            this.contentView = loadingView;
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }
}
