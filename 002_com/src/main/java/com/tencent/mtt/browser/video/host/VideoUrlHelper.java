/*
 * Answers URL and feature questions for video handling. isHostWhitelisted and isDownloadableHost
 * both parse the URL's host, lowercase it and test it against a host list from the WUP manager.
 * Both return false early when the engine has no WUP context or the URL is empty or has no host.
 * isMyVideoAvailable asks the shortcut installer about one internal video page, and
 * openInVideoPlayer hands a URL to an external activity.
 */
package com.tencent.mtt.browser.video.host;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.intent.ShortcutInstaller;

import java.net.URL;
import java.util.ArrayList;

public class VideoUrlHelper
{

    public static boolean isMyVideoAvailable()
    {
        // Starts true, so a null or empty query result still reports the feature as available.
        boolean available = true;        
        boolean[] query = ShortcutInstaller.queryShortcutIntents(new String[]{ "qb://video/myvideo" });
        // Only an explicit negative answer counts as unavailable
        if (query != null && query.length > 0)
            available = query[0];
        return available;
    } 
    
    public static boolean isHostWhitelisted(String url)
    {
        if (BrowserEngine.getInstance().getWupContext() == null || TextUtils.isEmpty(url))
            return false;
        
        String host;
        try
        {
            host = new URL(url).getHost();
        }
        catch (Exception e)
        {
            return false;
        }
        
        if (TextUtils.isEmpty(host))
            return false;
        
        // Only the host is lowercased; list entries are compared exactly as stored.
        host = host.toLowerCase();
        
        ArrayList<String> whitelist = UserAgentUtils.getWupManager().getVideoHostWhitelist();
        
        int N = whitelist.size();
        for (int i = 0; i < N; i++)
        {
            String spec = whitelist.get(i);
            if (spec == null)
                continue;
            
            // 如果命中全部关键字，那么肯定是白名单
            if (TextUtils.equals(spec, "*"))
                return true;
            
            // "*.example.com" and "example.com" behave the same here. Both match "example.com" and
            // subdomains such as "v.example.com", but not "badexample.com", because endsWith
            // checks for a leading dot.
            if (spec.startsWith("*."))
                spec = spec.substring(2);

            if (host.equals(spec) || host.endsWith("." + spec))
                return true;
        }
        
        return false;
    }

    public static boolean isDownloadableHost(String url)
    {
        if (BrowserEngine.getInstance().getWupContext() == null || TextUtils.isEmpty(url))
            return false;
        
        String host;
        try
        {
            host = new URL(url).getHost();
        }
        catch (Exception e)
        {
            return false;
        }
        
        if (TextUtils.isEmpty(host))
            return false;
        
        host = host.toLowerCase();
        
        ArrayList<String> blacklist = UserAgentUtils.getWupManager().getVideoHostBlacklist();
        
        int N = blacklist.size();
        for (int i = 0; i < N; i++)
        {
            String spec = blacklist.get(i);
            if (spec == null)
                continue;
            
            // 如果命中全部关键字，那么肯定是黑名单
            if (TextUtils.equals(spec, "*"))
                return false;
            
            // Only the asterisk is removed, so "*.example.com" becomes ".example.com" and is then
            // matched as a substring: "v.example.com" is blocked, while "example.com" is not.
            if (spec.startsWith("*."))
                spec = spec.substring(1);

            // Entries are plain substring tests, so "tv" blocks "tv.a.com" and also "a.tvx.com".
            int pos = host.indexOf(spec);
            if (pos != -1)
                return false;
        }
        
        // Reached when no entry matched, including when the blacklist is empty.
        return true;
    }
    

    public static void openInVideoPlayer(String url)
    {
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW); 
            intent.setDataAndType(uri, "video/*");
            // NEW_TASK lets startActivity work even when the engine context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BrowserEngine.getInstance().getContext().startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }
    
}
