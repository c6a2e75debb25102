/*
 * Serializable holder for HomepageCard items. The list is created lazily on the first addItem, and
 * getItems returns the live list, which may be null until then.
 */
package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.browser.homepage.content.HomepageCard;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSiteList implements Serializable
{
    private ArrayList<HomepageCard> items;
    private boolean dirty = false;

    public HomeSiteList()
    {
        items = null;
    }

    public HomeSiteList(ArrayList<HomepageCard> items)
    {
        this.items = items;
    }

    public void addItem(HomepageCard item)
    {
        if (items == null)
            items = new ArrayList<>();

        items.add(item);
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasItems()
    {
        return items != null && items.size() > 0;
    }

    public ArrayList<HomepageCard> getItems()
    {
        return items;
    }
}
