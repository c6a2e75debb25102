/*
 * Keeps the browser pages created for one page container's tab, each recorded with the URL it was
 * made for and a numeric id, newest last. getPage reuses a cached page when the cached URL and the
 * requested URL are prefixes of one another and the ids match; otherwise it asks the PageFactory
 * for a new page and records it. The other methods walk the same list to broadcast skin changes,
 * remove or destroy pages, and attach or detach pages that listen to the shared
 * AddressBarController.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.base.page.PageFactory;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.homepage.HomePageBase;

import java.util.ArrayList;

public class WebPageCache
{
    private PageFactory pageFactory;

    /**
     * Insertion order matters: lookups and removal scan from the end, so the most recently created
     * matching page wins.
     */
    private ArrayList<ItemInfo> entries = new ArrayList();

    public WebPageCache(X5PageContainer x5PageContainer)
    {
        pageFactory = new PageFactory(x5PageContainer.owningTab);
    }

    private BrowserPage createPage(String url, int packageType, int packageId)
    {
        // If the factory has no page for this URL, null is returned and nothing is recorded.
        BrowserPage adapter = pageFactory.createPageForUrl(url);
        if (adapter == null)
        {
            return null;
        }
        entries.add(new ItemInfo(url, packageId, adapter));
        return adapter;
    }

    public BrowserPage getPage(String url, int packageId_unused_guard, int packageId)
    {
        return getPageInternal(url, packageId_unused_guard, packageId);
    }

    private BrowserPage getPageInternal(String url, int packageType, int packageId)
    {
        // A null or empty URL never matches a cached page and never creates one.
        if ((url == null) || (url.length() == 0))
        {
            return null;
        }
        // a negative id always gets a new page; a cached page without an id is claimed by the first matching id
        if (packageId < 0)
        {
            return createPage(url, packageType, packageId);
        }

        for (int i = entries.size() - 1; i >= 0; i--)
        {
            ItemInfo info = entries.get(i);

            if (info.name.startsWith(url) || url.startsWith(info.name))
            {
                if (info.code < 0)
                {
                    info.code = packageId;
                }
                // An entry claimed by a different id is skipped and the search moves on to older
                // entries; if none fits, a new page is created.
                if (info.code == packageId)
                {
                    return info.source;
                }
            }
        }

        return createPage(url, packageType, packageId);
    }

    public void notifySkinChanged()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            BrowserPage page = entries.get(i).source;

            // Every cached page is notified here, home pages included, unlike refreshPage.
            page.onSkinChanged();
        }

    }

    /**
     * Removes only the newest entry with this id. A home page is taken out of the cache but is not
     * destroyed.
     */
    public void removePage(int packageId)
    {
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            ItemInfo info = entries.get(i);

            if (info.code != packageId)
            {
                continue;
            }

            BrowserPage adapter = entries.remove(i).source;
            if (!adapter.isHomePage())
            {
                adapter.destroy();
            }
            break;
        }
    }

    public void refreshPage(BrowserPage page)
    {
        if (page != null)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                ItemInfo info = entries.get(i);
                // Only a page held in this cache that is not a HomePageBase is refreshed; a page
                // stored under several entries is refreshed once per entry.
                if (info.source == page && !(info.source instanceof HomePageBase))
                {
                    info.source.refreshSkin();
                }
            }
        }
    }

    public void destroyAll()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            BrowserPage page = entries.get(i).source;
            // Unlike removePage, this destroys home pages too.
            page.destroy();
        }
    }

    public void unregisterAll()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            BrowserPage content = entries.get(i).source;
            if (content instanceof AddressBarController.StatusListener)
                AddressBarController.getInstance().removeStatusListener((AddressBarController.StatusListener) content);
        }
    }

    /**
     * Attaches every cached page that is a StatusListener as the status listener on the shared address bar controller.
     * unregisterAll detaches the same set.
     */
    public void registerAll()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            BrowserPage content = entries.get(i).source;
            if (content instanceof AddressBarController.StatusListener)
                AddressBarController.getInstance().setStatusListener((AddressBarController.StatusListener) content);
        }
    }

}
