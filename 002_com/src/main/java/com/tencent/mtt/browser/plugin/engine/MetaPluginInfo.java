/*
 * Reads plugin descriptors from the package's manifest meta-data, on top of the base package info,
 * and holds a signature string that the caller sets afterwards. PluginManager builds one of these
 * for each accepted plugin package and copies its getters into an InstalledPlugin.
 */
package com.tencent.mtt.browser.plugin.engine;

import android.content.Context;
import android.content.pm.PackageInfo;

public class MetaPluginInfo extends PluginInfo 
{       

    private String signature;
    private String action;
    private String link;
    private String mime;
    private String pluginPackage;
    private String activityName;

    public MetaPluginInfo(Context context, PackageInfo packageInfo) 
    {
        super(context, packageInfo);        

        // appInfo is null when the base constructor's package lookup threw, and then every
        // descriptor field stays null.
        if (appInfo != null && appInfo.metaData != null)
        {
            action = appInfo.metaData.getString("plugin_action");
            mime = appInfo.metaData.getString("plugin_mime");
            link = appInfo.metaData.getString("plugin_link");
            pluginPackage = appInfo.metaData.getString("plugin_pkname");
            activityName = appInfo.metaData.getString("plugin_activityname");
            link = appInfo.metaData.getString("plugin_link");
        }
    }
    
    public void setSignature(String text)
    {
        this.signature = text;
    }

    public String getAction()
    {
        return action;
    }

    public String getActivityName()
    {
        return activityName;
    }
    
    public String getMime()
    {
        return mime;
    }

    /**
     * Returns the text after the first "id", for example "xid42" gives pos 1 and "42", and "id=7"
     * gives "=7"; a link with no "id" comes back whole, and a null link gives null.
     */
    public String getLinkId()
    {
        if(link == null)
            return null;
        
        int pos = link.indexOf("id");

        if (pos >= 0 && link.length() > 2)
            return link.substring(pos + 2);

        return link;
    }

    public String getSignature()
    {
        return signature;
    }
    
    @Override
    public String toString()
    {
        // The base text already starts with " - ", so the result looks like " - pkg - 1.0 - action
        // - mime".
        return super.toString() + " - " + action + " - " + mime;
    }
}
