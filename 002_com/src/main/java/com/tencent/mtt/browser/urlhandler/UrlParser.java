/*
 * Static helpers that pull pieces out of URL and MIME strings. They extract path segments after
 * the host, the host between "://" and the next '/', and query parameters copied into a Bundle
 * along with the user agent and GUID. resolveFlashMimeType also records the MIME type it resolved
 * in a static field that getCurrentMimeType reads back. That value is shared by all callers and
 * reflects only the most recent call.
 */
package com.tencent.mtt.browser.urlhandler;

import android.os.Bundle;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.engine.InstalledPlugin;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.plugin.engine.PluginRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlParser
{
  /**
   * Starts as "" and is changed only by resolveFlashMimeType.
   */
  private static String currentMimeType = "";
  
  public static String getCurrentMimeType()
  {
    return currentMimeType;
  }
  
  public static String getFirstPathSegment(String urlString)
  {
    String path = UrlUtils.getStringAfterHost(urlString);
    String firstPathSegment = "";
    if (!StringUtils.isEmpty(path))
    {
      // Splits on '/' or '?', so a path string of "video/mp4?x=1" gives first segment "video" and
      // second "mp4". A missing segment yields "".
      String[] segments = path.split("/|\\?");
      if ((segments != null) && (segments.length > 0)) {
        firstPathSegment = segments[0];
      }
    }
    return firstPathSegment;
  }
  
  public static String getSecondPathSegment(String urlString)
  {
    String path = UrlUtils.getStringAfterHost(urlString);
    String secondPathSegment = "";
    if (!StringUtils.isEmpty(path))
    {
      String[] segments = path.split("/|\\?");
      if ((segments != null) && (segments.length > 1)) {
        secondPathSegment = segments[1];
      }
    }
    return secondPathSegment;
  }
  
  public static String stripToQbUrl(String url)
  {
    int qbIndex = url.indexOf("qb://");
    if (qbIndex != -1) {
      return url.substring(qbIndex);
    }
    return UrlUtils2.toQbUrl(url);
  }
  
  public static String getHostFromUrl(String urlString)
  {
    String host = null;
    
    // 查找url中的协议种类
    int protocolStartIndex = urlString.indexOf("://");
    if (protocolStartIndex != -1)
    {
      // 查找url中的域名及资源路径的分隔符
      int hostEndIndex = urlString.indexOf('/', "://".length() + protocolStartIndex);
      if (hostEndIndex == -1) {
        hostEndIndex = urlString.length();
      }
      if ((hostEndIndex != -1) && (protocolStartIndex < hostEndIndex)) {
        host = urlString.substring(protocolStartIndex + "://".length(), hostEndIndex);
      }
    }
    return host;
  }
  
  public static Bundle parseQueryToBundle(String url)
  {
    Bundle bundle = new Bundle();
    
    // qua and guid are stored before the query, so a query key of the same lowercased name
    // overwrites them.
    bundle.putString("qua", UserAgentUtils.getDefaultUserAgent());
    bundle.putString("guid", BrowserEngine.getInstance().getWupFactory().getGuid());
    
    String query = null;
    int startIndex = url.indexOf('?');
    if (startIndex != -1) {
      query = url.substring(startIndex + 1);
    }
    if (!StringUtils.isEmpty(query))
    {
      String[] kvs = query.split("&");

      for (String kv : kvs)
      {
        int splitIndex = kv.indexOf('=');
        if (splitIndex != -1)
        {
          String key = kv.substring(0, splitIndex);
          // Only the first '=' splits key from value, so "a=b=c" stores "b=c" under "a". A pair
          // without '=' is skipped.
          String value = kv.substring(splitIndex + 1, kv.length());
          String decodeValue = null;
          
          try
          {
            // If decoding fails, the key is stored with a null value rather than the raw text.
            decodeValue = URLDecoder.decode(value, "UTF-8");
          }
          catch (UnsupportedEncodingException ignored) {}
          catch (IllegalArgumentException ignored) {}
          // Keys are lowercased, so "DATA" and "data" collide and the later pair wins. A data key
          // is also copied to "src".
          String lowerKey = key.toLowerCase();
          if (lowerKey.equalsIgnoreCase("data")) {
            bundle.putString("src", decodeValue);
          }
          bundle.putString(lowerKey, decodeValue);
        }
      }
    }
    return bundle;
  }
  
  public static String resolveFlashMimeType(String oldMimeType)
  {
    // The MIME string is first reduced with getFirstPathSegment before any matching.
    String mimeType = getFirstPathSegment(oldMimeType);
    if (mimeType == null) {
      return null;
    }
    // A flash type lacking "application" gets the prefix, so "x-shockwave-flash-video" becomes
    // "application/x-shockwave-flash-video".
    if ((mimeType.indexOf("x-shockwave-flash") != -1) && (mimeType.indexOf("application") == -1)) {
      mimeType = "application/" + mimeType;
    }
    // The value is recorded before the plugin lookup, so getCurrentMimeType reflects this call
    // even when null is returned below.
    currentMimeType = mimeType;
    DeviceUtils2.getSdkVersion();
    PluginRecord pr = PluginEngine.getInstance().getPluginHost().findPluginByMimeType("application/x-shockwave-flash-npapi");
    // Without a plugin registered for the npapi flash type, the method returns null.
    if (pr == null) {
      return null;
    }
    String realVersion = pr.version;
    int vIndex = realVersion.indexOf('v');
    if (vIndex != -1) {
      realVersion.substring(vIndex + 1);
    }
    for (InstalledPlugin plugin : PluginEngine.getInstance().getRegistry().getPlugins())
    {
      String pluginMimetype = plugin.getMimeType();
      String pluginName = plugin.getName();
      String pluginVersion = plugin.getVersionName();
      if (pluginMimetype != null)
      {
        if ((pluginMimetype != null) && (pluginName != null) && 
          (!pluginMimetype.equalsIgnoreCase("application/x-shockwave-flash-video")) && 
          (!pluginMimetype.equalsIgnoreCase("application/x-shockwave-flash")) && 
          (pluginMimetype.equalsIgnoreCase("application/x-shockwave-flash-npapi"))) {}
        if (pluginMimetype.equalsIgnoreCase("application/x-shockwave-flash-npapi"))
        {
          int vIndex2 = pluginVersion.indexOf('v');
          if (vIndex2 != -1) {
            pluginVersion.substring(vIndex2 + 1);
          }
        }
      }
    }
    // The video flash type is returned as the npapi type, while currentMimeType keeps the value
    // from before this mapping.
    if (mimeType.toLowerCase().equalsIgnoreCase("application/x-shockwave-flash-video")) {
      mimeType = "application/x-shockwave-flash-npapi";
    }
    return mimeType;
  }
}
