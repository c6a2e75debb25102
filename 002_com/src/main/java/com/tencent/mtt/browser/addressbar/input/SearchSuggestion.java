/*
 * One entry in the address-bar suggestion list, built from a remote association word, a stored
 * SyncWordItem, a plain title and URL, or another entry. Setting the URL through setUrl also fills
 * in host and the root domain. matches checks the entry against typed input. matchLevel compares
 * two entries to spot duplicates, and isRemovable decides whether the user may delete the entry.
 * toSearchInfo converts the entry back into a SyncWordItem, reversing the field mapping used by
 * the SyncWordItem constructor.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssociationalWordInfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.history.SyncWordItem;

public class SearchSuggestion
{

    /**
     * Code branches on values 2, 3, 6, 7 and 10 in matchLevel and isRemovable. The
     * association-word constructor sets 7, and the SyncWordItem constructor sets 2 or 3.
     */
    public int kind;
    public int displayType;
    public int sequence;
    public String title;
    public String url;
    public String host;
    public String domain;
    public String tag;
    public Intent intent;
    public Drawable icon;
    public String extraKey;
    public String extraValue;
    /**
     * Also holds a SyncWordItem's itemId. A positive score with a non-empty extraKey makes an
     * association word, and -1 (stored for itemId 0) can make a kind 2 or 7 entry non-removable.
     */
    public int score;
    public int count;
    public String subtitle;
    public int serviceType;
    public String summary;
    /**
     * Parsed struct whose layout is chosen by serviceType; hasPayload needs both to be set.
     */
    public Object payload;
    public String source;

    public SearchSuggestion()
    {
        sequence = -1;
        title = null;
        url = null;
        host = null;
        domain = null;
        kind = 0;
        subtitle = null;
        source = "";
        icon = null;
        intent = null;
        score = 0;
        count = 0;
        extraKey = null;
        extraValue = null;
        tag = null;
        displayType = 3;
        summary = "";
        serviceType = 0;
        payload = null;
    }

    /**
     * Goes through setUrl so host and domain are derived; a null or empty URL leaves them null.
     */
    public SearchSuggestion(String suggestionTitle, String suggestionUrl, int suggestionKind)
    {
        sequence = -1;
        title = null;
        url = null;
        host = null;
        domain = null;
        kind = 0;
        subtitle = null;
        source = "";
        icon = null;
        intent = null;
        score = 0;
        count = 0;
        extraKey = null;
        extraValue = null;
        tag = null;
        displayType = 3;
        summary = "";
        serviceType = 0;
        payload = null;
        title = suggestionTitle;
        kind = suggestionKind;
        setUrl(suggestionUrl);
    }

    /**
     * Copies only some fields. icon, intent, tag, displayType and source keep their defaults, and
     * host and domain are recomputed from the URL. payload is assigned by reference, so both
     * entries share the same object.
     */
    public SearchSuggestion(SearchSuggestion searchsuggestion)
    {
        sequence = -1;
        title = null;
        url = null;
        host = null;
        domain = null;
        kind = 0;
        subtitle = null;
        source = "";
        icon = null;
        intent = null;
        score = 0;
        count = 0;
        extraKey = null;
        extraValue = null;
        tag = null;
        displayType = 3;
        summary = "";
        serviceType = 0;
        payload = null;
        title = searchsuggestion.title;
        kind = searchsuggestion.kind;
        setUrl(searchsuggestion.url);
        score = searchsuggestion.score;
        count = searchsuggestion.count;
        extraKey = searchsuggestion.extraKey;
        extraValue = searchsuggestion.extraValue;
        subtitle = searchsuggestion.subtitle;
        payload = searchsuggestion.payload;
        serviceType = searchsuggestion.serviceType;
        summary = searchsuggestion.summary;
        sequence = searchsuggestion.sequence;
    }

    /**
     * Always kind 7. serviceType and payload are set only when extInfo is present; otherwise they
     * stay 0 and null, and hasPayload is false.
     */
    public SearchSuggestion(AssociationalWordInfo associationalwordinfo, String suggestionSource)
    {
        sequence = -1;
        title = null;
        url = null;
        host = null;
        domain = null;
        kind = 0;
        subtitle = null;
        source = "";
        icon = null;
        intent = null;
        score = 0;
        count = 0;
        extraKey = null;
        extraValue = null;
        tag = null;
        displayType = 3;
        summary = "";
        serviceType = 0;
        payload = null;
        title = associationalwordinfo.word;
        setUrl(associationalwordinfo.url);
        kind = 7;
        score = associationalwordinfo.score;
        count = associationalwordinfo.count;
        extraKey = associationalwordinfo.extraKey;
        extraValue = associationalwordinfo.extraValue;
        subtitle = associationalwordinfo.subtitle;
        summary = associationalwordinfo.summary;
        source = suggestionSource;
        if (associationalwordinfo.extInfo != null)
        {
            serviceType = associationalwordinfo.extInfo.type;
            payload = SyncWordItem.parseStruct(associationalwordinfo.extInfo.data, serviceType);
        }
    }

    /**
     * Changes the passed wordItem: its title, url and itemId may be rewritten before they are read
     * below.
     */
    public SearchSuggestion(SyncWordItem wordItem)
    {
        sequence = -1;
        title = null;
        url = null;
        host = null;
        domain = null;
        kind = 0;
        subtitle = null;
        source = "";
        icon = null;
        intent = null;
        score = 0;
        count = 0;
        extraKey = null;
        extraValue = null;
        tag = null;
        displayType = 3;
        summary = "";
        serviceType = 0;
        payload = null;
        int itemKind;
        if (SearchManager.defaultName.equals(wordItem.getTitle()))
        {
            // Plain search word: the stored text becomes the title
            wordItem.title = wordItem.url;
            // toSearchInfo reverses this for kind 3, writing defaultName back as the title and the
            // title text as the URL.
            wordItem.url = "";
            itemKind = 3;
            displayType = 2;
        } else
        if (wordItem.itemId > 0 && !TextUtils.isEmpty(wordItem.subtitle))
        {
            itemKind = 2;
        } else
        {
            itemKind = 2;
            String itemUrl = wordItem.url;
            if (!TextUtils.isEmpty(itemUrl) && itemUrl.startsWith("http://"))
            {
                wordItem.url = itemUrl.substring("http://".length());
                wordItem.itemId = -1;
            }
        }
        sequence = wordItem.sequence;
        title = wordItem.getTitle();
        setUrl(wordItem.url);
        kind = itemKind;
        int itemScore;
        if (wordItem.itemId == 0)
        {
            itemScore = -1;
        } else
        {
            itemScore = wordItem.itemId;
        }
        score = itemScore;
        count = wordItem.flags;
        extraKey = wordItem.subtitle;
        extraValue = wordItem.extendUrl;
        subtitle = wordItem.extra3;
        summary = wordItem.extraInfo;
        source = wordItem.displayText;
        serviceType = wordItem.structType;
        payload = SyncWordItem.parseStruct(wordItem.structBytes, wordItem.structType);
    }

    /**
     * Example: assuming the host is news.example.com.cn, the suffix cn with second level com
     * becomes "com.cn" and name "news.example", giving "example.com.cn". Host "a.example.org"
     * gives "example.org". Returns null for an empty host, a host with no dot, or an empty label
     * (as in ".org").
     */
    public static String getRootDomain(String address)
    {
        String host = UrlUtils.getHost(address);
        String result;
        if (host == null || "".equals(host))
        {
            result = null;
        } else
        {
            int dotIndex = host.lastIndexOf('.');
            if (dotIndex != -1)
            {
            	String suffix = host.substring(dotIndex + 1);
            	String name = host.substring(0, dotIndex);
                // Treat com.cn, edu.hk and the like as one suffix
                if (suffix != null && (suffix.equalsIgnoreCase("cn") || suffix.equalsIgnoreCase("hk")))
                {
                    int innerDot = name.lastIndexOf('.');
                    if (innerDot != -1)
                    {
                        String secondLevel = name.substring(innerDot + 1);
                        if (secondLevel != null && secondLevel.length() > 0 && (secondLevel.equalsIgnoreCase("com") || secondLevel.equalsIgnoreCase("edu") || secondLevel.equalsIgnoreCase("gov")))
                        {
                            suffix = secondLevel.concat(String.valueOf('.')).concat(suffix);
                            name = name.substring(0, innerDot);
                        }
                    }
                }
                int lastDot = name.lastIndexOf('.');
                String label;
                if (lastDot != -1)
                {
                    label = name.substring(1 + lastDot);
                } else
                {
                    label = name;
                }
                if (label != null && label.length() > 0)
                {
                    return label.concat(String.valueOf('.')).concat(suffix);
                }
            }
            result = null;
        }
        return result;
    }

    /**
     * Association words match only when the title contains the query. Other entries match when the
     * host or root domain starts with the query, or the title contains it. The checks are
     * case-sensitive, and an empty query never matches.
     */
    private boolean matchesQuery(String query)
    {
        boolean matched;
        if (!StringUtils.isEmpty(query))
        {
            boolean associationWord = isAssociationWord();
            matched = false;
            if (associationWord)
            {
                if (title == null || !title.contains(query))
                {
                    return false;
                }
                return true;
            } else
            if (host == null || !host.startsWith(query))
            {
                if (domain == null || !domain.startsWith(query))
                {
                    matched = false;
                    if (title != null)
                    {
                        boolean titleContains = title.contains(query);
                        matched = false;
                        if (titleContains)
                        {
                            return true;
                        }
                    }
                } else
                {
                    return true;
                }
            } else
            {
                return true;
            }
        } else
        {
            matched = false;
        }
        return matched;
    }

    private String stripPrefix(String text)
    {
        String lower = text.toLowerCase();
        String stripped;
        if (lower.startsWith("www."))
        {
            stripped = text.substring(4);
        } else
        if (lower.startsWith("wap."))
        {
            stripped = text.substring(4);
        } else
        if (lower.startsWith("3g."))
        {
            stripped = text.substring(3);
        } else
        {
            return lower.startsWith("m.") ? text.substring(2) : null;
        }
        return stripped;
    }

    /**
     * Returns 0 or 2 when the other entry is treated as the same, and 1 when it is not. A null
     * argument or an empty own title always gives 1.
     */
    public byte matchLevel(SearchSuggestion searchsuggestion)
    {
        byte level;
        if (searchsuggestion == null || StringUtils.isEmpty(title))
        {
            level = 1;
        } else
        if (kind == 3)
        {
            if (title.equalsIgnoreCase(searchsuggestion.title) && StringUtils.isEmpty(searchsuggestion.url))
            {
                return 0;
            } else
            {
                return 1;
            }
        } else
        if (kind == 6)
        {
            // For kinds 6 and 7, a match on any one of title, url or subtitle (ignoring case) is
            // enough; empty own values never match.
            if (TextUtils.isEmpty(title) || !title.equalsIgnoreCase(searchsuggestion.title))
            {
                if (TextUtils.isEmpty(url) || !url.equalsIgnoreCase(searchsuggestion.url))
                {
                    if (TextUtils.isEmpty(subtitle) || !subtitle.equalsIgnoreCase(searchsuggestion.subtitle))
                    {
                        return 1;
                    }
                }
            }
            return 0;
        } else
        if (kind == 7)
        {
            if (TextUtils.isEmpty(title) || !title.equalsIgnoreCase(searchsuggestion.title))
            {
                if (TextUtils.isEmpty(url) || !url.equalsIgnoreCase(searchsuggestion.url))
                {
                    if (TextUtils.isEmpty(subtitle) || !subtitle.equalsIgnoreCase(searchsuggestion.subtitle))
                    {
                        return 1;
                    }
                }
            }
            return 0;
        } else
        if (kind == 2)
        {
            // Level 2 is possible only when both entries are association words; otherwise only the
            // URLs are compared.
            if (!isAssociationWord() || !searchsuggestion.isAssociationWord())
            {
                if (!StringUtils.isEmpty(url) && url.equalsIgnoreCase(searchsuggestion.url))
                {
                    return 0;
                } else
                {
                    return 1;
                }
            }
            // title is non-empty here because of the first check, so equalsIgnoreCase cannot hit a
            // null receiver.
            if (title.equalsIgnoreCase(searchsuggestion.title) && !StringUtils.isEmpty(extraKey) && extraKey.equalsIgnoreCase(searchsuggestion.extraKey) && !StringUtils.isEmpty(extraValue) && extraValue.equalsIgnoreCase(searchsuggestion.extraValue) && !StringUtils.isEmpty(searchsuggestion.url))
            {
                return 2;
            }
            if (!StringUtils.isEmpty(url) && url.equalsIgnoreCase(searchsuggestion.url))
            {
                return 2;
            } else
            {
                return 1;
            }
        } else
        if (!StringUtils.isEmpty(url) && url.equalsIgnoreCase(searchsuggestion.url))
        {
            level = 0;
        } else
        {
            return 1;
        }
        return level;
    }

    public void setUrl(String address)
    {
        url = address;
        // With a null or empty address, host and domain keep their earlier values.
        if (!StringUtils.isEmpty(address))
        {
            host = UrlUtils.getHost(address);
            domain = getRootDomain(address);
        }
    }

    public boolean isAssociationWord()
    {
        // By Java precedence this reads (score > 0 and extraKey non-empty) or hasPayload().
        return score > 0 && !StringUtils.isEmpty(extraKey) || hasPayload();
    }

    public boolean hasPayload()
    {
        return serviceType > 0 && payload != null;
    }

    public boolean matches(String query)
    {
        boolean matched = false;
        if (!StringUtils.isEmpty(query))
        {
            if (matchesQuery(query))
            {
                matched = true;
            } else
            {
                String stripped = stripPrefix(query);
                matched = false;
                if (!StringUtils.isEmpty(stripped))
                {
                    boolean strippedMatched = matchesQuery(stripped);
                    matched = false;
                    if (strippedMatched)
                    {
                        return true;
                    }
                }
            }
        }
        return matched;
    }

    public int getSequence()
    {
        return sequence;
    }

    public boolean startsWithPrefix(String prefix)
    {
        if (!StringUtils.isEmpty(title) && title.startsWith(prefix))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Kinds 2 and 7 are removable unless score is -1 and a URL is present. Kind 3 always is, kind
     * 10 only without a URL, and every other kind never is.
     */
    public boolean isRemovable()
    {
        boolean removable = true;
        if (kind == 7 || kind == 2)
        {
            if (score == -1 && !StringUtils.isEmpty(url))
            {
                removable = false;
            }
        } else
        if (kind != 3)
        {
            if (kind == 10)
            {
                if (!TextUtils.isEmpty(url))
                {
                    removable = false;
                }
            } else
            {
                removable = false;
            }
        }
        return removable;
    }

    /**
     * Returns null for serviceType 4, so callers must handle a missing item.
     */
    public SyncWordItem toSearchInfo()
    {
        SyncWordItem syncworditem;
        if (serviceType == 4)
        {
            syncworditem = null;
        } else
        {
            syncworditem = new SyncWordItem();
            String itemTitle = title;
            String itemUrl = url;
            if (kind == 3)
            {
                itemTitle = SearchManager.defaultName;
                itemUrl = title;
            }
            syncworditem.sequence = sequence;
            syncworditem.title = itemTitle;
            syncworditem.url = itemUrl;
            syncworditem.itemId = score;
            syncworditem.flags = count;
            syncworditem.subtitle = extraKey;
            syncworditem.extendUrl = extraValue;
            syncworditem.extra3 = subtitle;
            syncworditem.structType = serviceType;
            syncworditem.extraInfo = summary;
            syncworditem.displayText = source;
            // Stamped with the current time on every call, so two conversions of one entry differ
            // in timestamp.
            syncworditem.timestamp = System.currentTimeMillis();
            // If serialization throws, structBytes is left unset and the item is still returned.
            if (payload instanceof JceStruct)
            {
                try
                {
                    JceOutputStream jceoutputstream = new JceOutputStream();
                    jceoutputstream.setServerEncoding("utf-8");
                    ((JceStruct)payload).writeTo(jceoutputstream);
                    syncworditem.structBytes = jceoutputstream.toByteArray();
                }
                catch(Exception exception) { }
            }
        }
        return syncworditem;
    }
}
