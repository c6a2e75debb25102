/*
 * Tracks the X5 core's back/forward history for one page container. It reloads the page at the new
 * entry and tells the owning tab when the index moves, an item is added or an item is removed. The
 * class keeps lastIndex between callbacks so onIndexChanged can tell a forward move from a
 * backward one. The crash-recovery snapshot is refreshed after these navigations, except for form
 * submissions and the home entry at index 0. History item ids serve as keys for native pages, so
 * removing an item also drops its native page.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public class WebBackForwardListClient implements IX5WebBackForwardListClient
{
    private X5PageContainer page;

    public WebBackForwardListClient(X5PageContainer page)
    {
        this.page = page;
    }

    @Override
    public void onIndexChanged( IX5WebHistoryItem item, int index )
    {
        String url = null;
        if ( item != null )
        {
            url = item.getUrl();
        }

        page.refreshSettings();
        page.owningTab.syncPageState(page);
        if ( item != null )
        {
            page.owningTab.onHistoryIndexChanged( item.getId(), item
                    .getOriginalUrl(), item.getUrl() );
        }
        if ( !StringUtils.isEmpty( url ) )
        {
            // The direction argument is 0 when the new index is greater than the last one seen,
            // and 1 otherwise. For example, lastIndex 2 and index 3 give 0, and lastIndex 2 and
            // index 1 give 1. The very first change after construction compares against -1, so it
            // counts as 0.
            page.loadPage( url, true, lastIndex < index ? 0 : 1, item.getId() );
            AbnormalRecoveryManager.getInstance().savePage( page.owningTab );
        }
        lastIndex = index;
    }

    @Override
    public void onNewHistoryItem( IX5WebHistoryItem item )
    {
        String url = item.getUrl();

        if ( !page.isActive() )
        {
            // An inactive page goes through loadPageOrNative and skips the tab sync and
            // notification done in the active branch.
            page.loadPageOrNative( url, false, item.getId() );
        } else
        {
            // The load is skipped only when the tab's home option for this url is 2. The sync and
            // the added-item notification still run.
            if ( page.owningTab.parseHomeOption( url ) != 2 )
            {
                page.loadPage( url, false, -1, item.getId() );
            }
            page.owningTab.syncPageState(page);
            page.owningTab.onHistoryItemAdded( item.getId(), 
                    item.getOriginalUrl(), item.getUrl() );
        }

        if ( page.getWebView() != null )
        {
            // When the page has no web view, lastIndex keeps its previous value and that value is
            // used in the check below.
            lastIndex = page.getWebView().getCurrentHistoryItemIndex();
        }

        if (!item.getIsSubmitForm() && url != null
                && (!url.startsWith("qb://home") || (lastIndex != 0)))
        {
            AbnormalRecoveryManager.getInstance().savePage( page.owningTab );
        }
    }

    /**
     * Starts at -1 and is updated by onIndexChanged and onNewHistoryItem.
     */
    private int lastIndex = -1;

    @Override
    public void onRemoveHistoryItem( IX5WebHistoryItem item )
    {
        // The native page registered under this history item id is dropped before the tab is told
        // the item is gone.
        page.nativePageManager.removePage( item.getId() );
        page.owningTab.onHistoryItemRemoved( item.getId(), 
                item.getOriginalUrl(), item.getUrl() );
    }
}
