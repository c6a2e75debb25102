/*
 * Picks the list adapter for an article model id: 1 builds a ReadFocusAdapter, and 0 or any other
 * value builds a NewsCardAdapter. Each adapter gets the same items, start position, article,
 * recycler view and summary listener.
 */
package com.tencent.mtt.external.news.article;

import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.LinkedList;

public class ArticleListAdapterFactory
{
    public static BaseArticleListAdapter createAdapter(LinkedList<ReadItemInfo> items, int position, ReadInstance article, int modelId, ScrollbarRecyclerView recyclerView, ReadSummaryView listener)
    {
        BaseArticleListAdapter adapter = null;

        // An unknown id, say 5, falls to default and gets the news-card adapter, matching the
        // default in ArticleModelFactory.
        switch (modelId)
        {
            case 0:
                adapter = new NewsCardAdapter(items, position, article, recyclerView, listener);
                break;
            case 1:
                adapter = new ReadFocusAdapter(items, position, article, recyclerView, listener);
                break;
            default:
                adapter = new NewsCardAdapter(items, position, article, recyclerView, listener);
                break;
        }

        return adapter;
    }
}
