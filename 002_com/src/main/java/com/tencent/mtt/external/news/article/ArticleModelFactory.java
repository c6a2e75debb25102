/*
 * Picks the summary controller for an article model id, using the same ids as the adapter factory:
 * 1 yields a FocusSummaryController, and 0 or any other value yields a ReadPageCache, both built
 * around the given article.
 */
package com.tencent.mtt.external.news.article;

import com.tencent.mtt.external.news.read.FocusSummaryController;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadPageCache;
import com.tencent.mtt.external.read.SummaryController;

public class ArticleModelFactory
{
    public static SummaryController createArticleModel(ReadInstance article, int modelId)
    {
        SummaryController controller = null;

        switch (modelId)
        {
            case 0:
                controller = new ReadPageCache(article);
                break;
            case 1:
                controller = new FocusSummaryController(article);
                break;
            default:
                controller = new ReadPageCache(article);
                break;
        }

        return controller;
    }
}
