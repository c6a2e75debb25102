/*
 * Serializable record of one home site: title, URL and guid, a column and row span that start at
 * 1, and a group id that starts at -1.
 */
package com.tencent.mtt.browser.homepage;

import java.io.Serializable;

public class HomeSite implements Serializable
{
    public String title = null;
    public String url = null;
    public String guid = null;
    public int colSpan = 1;
    public int rowSpan = 1;
    public int groupId = -1;

    @Override
    public String toString()
    {
        return "Title: " + title + ", Url: " + url;
    }
}
