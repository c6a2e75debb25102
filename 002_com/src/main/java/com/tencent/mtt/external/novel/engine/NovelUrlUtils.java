/*
 * Converts between novel URL query strings and Bundles, and builds a store URL for a book. It also
 * keeps a process-wide channel id in defaultChannelId. setChannelFromUrl reads that id from a URL,
 * applyChannelId inserts it into URLs that lack one, and reportPageView attaches it to page-view
 * reports. One list of key suffixes decides which parameters count as ints in both conversions, so
 * a round trip keeps the types.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.CommContentPV;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.external.novel.model.NovelBook;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelUrlUtils
{
  public static String bundleToQuery(Bundle bundle)
  {
    if (bundle == null)
    {
      return "";
    }

    StringBuilder url = new StringBuilder();

    // Every pair, the last included, is followed by "&", and values are not URL-encoded. Example:
    // book_id "a" and book_pay_type 2 give "book_id=a&book_pay_type=2&" in keySet order. An empty
    // or null bundle gives "".
    for (String key : bundle.keySet())
    {
      String param = "";
      int isNum = isIntegerKey(key);
      switch (isNum)
      {
      case 1:
        // An int-listed key whose value was stored as a string is read with getInt and yields 0.
        param = key + "=" + bundle.getInt(key);
        break;
      case 0:
        param = key + "=" + bundle.getString(key);
        break;
      }
      url.append(param).append("&");
    }
    return url.toString();
  }

  public static String buildStoreUrl(NovelBook book, String channelId)
  {
    if (book == null)
      return "";

    StringBuilder sb = new StringBuilder();
    sb.append("qb://ext/novel/store/?url=");
    StringBuilder sURL = new StringBuilder();
    sURL.append("http://novel-store.example/?t=native");
    sURL.append("&book_import_src_cp_id=" + book.srcCpId);
    sURL.append("&book_use_words=" + 1);
    sURL.append("&ch=");
    if (!TextUtils.isEmpty(channelId))
      sURL.append(channelId);
    else
      sURL.append("001203");
    sURL.append("#!/catalog/" + book.bookId);
    sb.append(URLEncoder.encode(sURL.toString()));
    return sb.toString();
  }

  private static byte isIntegerKey(String key)
  {
    // Matching is by suffix, so a key such as "x_book_pay_type" also counts as an int key.
    if (key.endsWith("book_serial_num") || key.endsWith("book_pay_type") || key.endsWith("book_serial_id") || key.endsWith("book_is_finish")
        || key.endsWith("book_chapter_id") || key.endsWith("book_serial_num") || key.endsWith("book_serial_words_num") || key.endsWith("book_bg_color")
        || key.endsWith("book_cur_skin") || key.endsWith("shelf_cp_id") || key.endsWith("book_import_src_cp_id") || key.endsWith("book_copyright_cp_id")
        || key.endsWith("book_user_cp_id") || key.endsWith("book_use_words")
        || key.endsWith("page_from_key"))
      return 1;
    return 0;
  }

  public static Bundle urlToBundle(String url)
  {
    Bundle bundle = new Bundle();
    if (!TextUtils.isEmpty(url)) {
      HashMap<String, String> map = UrlUtils.getUrlParam(url);
      if (map != null) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
          byte isNum = isIntegerKey((String) entry.getKey());
          switch (isNum) {
          case 1:
            try {
              // A value that does not parse as an int is dropped, so the key is missing from the
              // bundle rather than stored as a string.
              int value = Integer.parseInt((String) entry.getValue());
              bundle.putInt((String) entry.getKey(), value);
            }
            catch (Exception e) {
            }
            break;
          case 0:
            bundle.putString((String) entry.getKey(), (String) entry.getValue());
            break;
          }
        }
      }
    }

    return bundle;
  }

  public static String defaultChannelId = "001203";

  public static String applyChannelId(String url, String channelId)
  {
    if (!TextUtils.isEmpty(url))
    {
      // A non-empty ch among the parsed parameters stops any insertion; in that case each
      // ch=<digits> is replaced by channelId when one is given. When ch is empty or absent, or
      // parsing yields no map, defaultChannelId is inserted; channelId itself is never inserted.
      boolean appendChannel = true;

      if (url.contains("ch"))
      {
        HashMap<String, String> map = UrlUtils.getUrlParam(url);
        if ((map != null) && (map.size() > 0))
        {
          if (TextUtils.isEmpty(map.get("ch")))
          {
            appendChannel = true;
          }
          else {
            appendChannel = false;

            if (!TextUtils.isEmpty(channelId))
            {
              String reg = "\\bch=\\d+";
              String replacement = "ch=" + channelId;
              url = url.replaceAll(reg, replacement);
            }
          }
        }

      }

      if ((!appendChannel) || (TextUtils.isEmpty(defaultChannelId)))
        return url;
      StringBuilder sb = new StringBuilder(url);
      int idx = url.indexOf("?");
      // Example: "page?x=1" becomes "page?ch=D&x=1" and "page#!/p" becomes "page?ch=D#!/p", where
      // D is defaultChannelId. A "?" at index 0 or 1 does not count, so "a?x=1" gets "?ch=D"
      // appended at the end.
      if (idx > 1)
      {
        String ch_str = "";
        if (url.contains("="))
          ch_str = "ch=" + defaultChannelId + "&";
        else
          ch_str = "ch=" + defaultChannelId;
        sb.insert(idx + 1, ch_str);
      }
      else
      {
        String ch_str = "?ch=" + defaultChannelId;
        idx = url.indexOf("#!");
        if (idx > 1)
        {
          sb.insert(idx, ch_str);
        }
        else
        {
          sb.append(ch_str);
        }
      }
      url = sb.toString();
    }

    return url;
  }

  /**
   * The first "ch=<digits>" parameter in the url becomes defaultChannelId. Without a match the value is
   * unchanged.
   */
  public static void setChannelFromUrl(String url) {
    // The \b boundary means "&ch=12" matches but "xch=12" and "_ch=12" do not.
    Pattern p = Pattern.compile("\\bch=(\\d+)");
    Matcher m = p.matcher(url);
    if ((m != null) && 
      (m.find()) && (m.groupCount() > 0))
      try
      {
        String ch = m.group(1);
        if (!TextUtils.isEmpty(ch))
          defaultChannelId = ch;
      } catch (Exception e) {
      }
  }

  public static void reportPageView(String pageType, String bookType, String pageName, String bookId) {
    CommContentPV data = new CommContentPV();
    data.business = "novel";
    // Each report carries the channel current at call time, that is the last value set by
    // setChannelFromUrl or its initial value.
    data.channel = defaultChannelId;
    data.pageType = pageType;
    data.bookType = bookType;
    data.pageName = pageName;
    data.bookId = bookId;
    StatManager3.getInstance().reportContentPv(data);
  }
}
