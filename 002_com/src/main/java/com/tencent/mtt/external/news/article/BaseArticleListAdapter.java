/*
 * Shared base for the article list adapters, holding the article, its item list and the summary
 * view that receives detach and refresh events. The constructor reads the auto-load setting,
 * records the start position, caches the total height and sets view mode 1. Subclasses build on
 * these fields.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemInfo;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.LinkedList;

public abstract class BaseArticleListAdapter extends EditableAdapter
{
    protected ReadInstance article;
    protected boolean enabled = true;
    protected LinkedList<ReadItemInfo> items;

    public boolean autoLoad = false;

    int totalHeight = 0;
    public int position = 0;

    Context context = null;
    public int displayMode = 1;

    private ReadSummaryView listener;

    /**
     * article, items and listener must be non-null: the constructor dereferences the first two,
     * and onDetached and onRefresh call into the listener.
     */
    public BaseArticleListAdapter(ScrollbarRecyclerView recyclerView, ReadInstance article, ReadSummaryView listener, int position, LinkedList<ReadItemInfo> items)
    {
        super(recyclerView);

        context = BrowserEngine.getInstance().getContext();

        this.listener = listener;
        this.article = article;

        autoLoad = ReadManager.getInstance().isAutoLoad();
        // Articles flagged autoPlay never auto-load, whatever the global setting says.
        if (this.article.autoPlay) autoLoad = false;
        this.position = position;

        this.items = items;

        recomputeTotalHeight();

        setMode(displayMode);
    }

    public void applyItem(ArticleImageView holder, String url, int height, int scale, int side)
    {
        // The image url is derived from the base url plus height and scale before the view starts
        // loading it.
        String image = ReadUrlHelper.buildImageUrl(url, height, scale);
        holder.setImageUrl(image);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public int getTotalHeight()
    {
        return totalHeight;
    }

    @Override
    public void onDetached()
    {
        listener.pauseAndReport();
    }

    public void switchToEditMode()
    {
        displayMode = 3;
        setMode(displayMode);
    }

    public void switchToViewMode()
    {
        displayMode = 1;
        setMode(displayMode);
    }

    @Override
    public void onRefresh()
    {
        listener.forceRead();
    }

    public void recomputeTotalHeight()
    {
        // Sums the index field of every item into totalHeight, and an empty list gives 0.
        // getTotalHeight returns this cached value, so rerun this method after the list changes.
        int height = 0;
        for (ReadItemInfo item: items)
        {
            height = item.index + height;
        }
        totalHeight = height;
    }

}
