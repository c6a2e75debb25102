/*
 * Data holder for one plugin entry; toString joins package, title, version and download URL with
 * four spaces.
 */
package com.tencent.mtt.browser.plugin.engine;

public class PluginRecord 
{
    public String downloadUrl;
    public String packageName;
    public String version;
    public String title;
    public String mimeType;
    public String url;
    public String md5;
    
    @Override
    public String toString()
    {
        return packageName + "    " + title + "    " + version + "    " + downloadUrl;
    }
}
