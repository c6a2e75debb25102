/*
 * Maps home-page navigation links to icon bitmaps and picks the icon shown for a visited URL.
 * rebuildIndex must run first: it fills iconPaths (icon id to file path) and hostIndex (shortened
 * host to icon id) from the site categories and card, and until then every lookup returns null.
 * findBitmap turns a URL into the same shortened host form that indexHost stores, and
 * getIconBitmap loads that id's file from the nav directory or from assets. loadIconBitmap first
 * handles special URL kinds, then tries this index, then the web page icon database once the
 * engine is initialized.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.x5webview.WebIconDatabase;
import com.tencent.mtt.browser.homepage.HomeSiteList;
import com.tencent.mtt.browser.homepage.content.HomepageCard;
import com.tencent.mtt.external.pagecache.TabAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavIconCache implements EngineConfig.SkinDownloadListener {

    private SparseArray<String> iconPaths = null;
    private HashMap<String, Integer> hostIndex = null;
    public boolean isReady = false;
    private long lastUpdateTime = Long.MAX_VALUE;

    static final private String TAG = NavIconCache.class.getSimpleName();

    public NavIconCache() {
        EngineConfig.getInstance().addSkinDownloadListener(this);
    }

    /**
     * Stores the lower-cased host of url under icon, with its domain suffix removed. Hosts that
     * are empty or exactly p.mb.qq.com are skipped. Some hosts also add alias keys: info.3g.qq
     * adds 3g.qq and qq, and t.3g.qq and ti.3g.qq each register both names. A later URL with the
     * same key overwrites the earlier id.
     */
    private void indexHost(String url, HashMap<String, Integer> index, Integer icon) {
        String host = UrlUtils.getHost(url);
        if (StringUtils.isEmpty(host)) {
            return;
        }

        host = host.toLowerCase();
        if (host.startsWith("http://")) {
            host = host.substring("http://".length());
        }

        // not index p.mb.qq.com
        if ("p.mb.qq.com".equals(host)) {
            return;
        }
        host = stripSuffix(host);
        index.put(host, icon);

        if ("info.3g.qq".equals(host)) {
            index.put("3g.qq", icon);
            index.put("qq", icon);
        } else if ("t.3g.qq".equals(host) || "ti.3g.qq".equals(host)) {
            index.put("t.3g.qq", icon);
            index.put("ti.3g.qq", icon);
        }
    }

    /**
     * Removes only one suffix, checking the longest first so that ".com.cn" is not cut down to
     * ".com" alone. For example, m.example.com.cn gives m.example, m.example.com gives m.example,
     * and m.example.org is returned unchanged. A null input returns null.
     */
    private String stripSuffix(String host) {
        String retHost = host;
        if (host == null) {
            retHost = null;
        } else if (host.endsWith(".com.cn")) {
            retHost = host.substring(0, host.length() - ".com.cn".length());
        } else if (host.endsWith(".com")) {
            retHost = host.substring(0, host.length() - ".com".length());
        } else if (host.endsWith(".cn")) {
            retHost = host.substring(0, host.length() - ".cn".length());
        }
        return retHost;
    }

    /**
     * Returns null when the index is empty or the id has no path. If the nav-directory file cannot
     * be decoded, including when decoding runs out of memory, the same path is loaded as a bundled
     * asset instead.
     */
    public Bitmap getIconBitmap(int icon) {
        if (iconPaths == null || iconPaths.size() < 1) {
            return null;
        }

        Bitmap bitmap = null;

        String path = iconPaths.get(icon);
        if (!TextUtils.isEmpty(path)) {
            File iconFile = BrowserFileHelper.getNavDirFile(path);

            try {
                bitmap = FileUtils.getImage(iconFile);
            } catch (OutOfMemoryError e) {

            }

            if (bitmap == null) {
                bitmap = BrowserFileHelper.loadAssetBitmap(path);
            }
        }

        return bitmap;
    }

    public Bitmap getBitmapForUrl(String url) {
        return findBitmap(url, false);
    }

    /**
     * Removes the scheme and suffix in the same way as indexHost, so both sides compare the same
     * form of the host. With fuzzMatching set, the lookup drops one leading label on each miss.
     * For m.news.example.com it tries m.news.example, then news.example, then example. The loop
     * stops when a match is found, when no dot is left, or when the dot is the last character.
     */
    public Bitmap findBitmap(String url, boolean fuzzMatching) {

        if (StringUtils.isEmpty(url) || hostIndex == null || hostIndex.size() < 1) {
            return null;
        }

        Bitmap bitmap = null;
        String host = UrlUtils.stripPath(url);
        if (host != null && host.startsWith("http://")) {
            host = host.substring("http://".length());
        } else if (host != null && host.startsWith("https://")) {
            host = host.substring("https://".length());
        }
        host = stripSuffix(host);

        Integer id = null;
        if (!StringUtils.isEmpty(host)) {
            if (fuzzMatching) {
                while (!StringUtils.isEmpty(host)) {
                    id = hostIndex.get(host);
                    if (id != null) {
                        break;
                    }

                    int dot = host.indexOf('.');
                    int len = host.length();
                    if (dot < 0 || dot >= len - 1) {
                        break;
                    }
                    host = host.substring(dot + 1, len);
                }
            } else {
                id = hostIndex.get(host);
            }
        }

        if (id != null) {
            bitmap = getIconBitmap(id.intValue());
        }

        return bitmap;
    }

    /**
     * Readiness only ever goes from false to true, once the engine reports that it is initialized.
     */
    public void checkReady() {
        if (!isReady && EngineConfig.getInstance().isInitialized()) {
            isReady = true;
        }
    }

    /**
     * Returns without changes when the card has no icon, so the old index stays in place.
     * Otherwise both maps are cleared and filled again from every category's items. An item with
     * no icon URL still gets its host indexed, and getIconBitmap then returns null for that id.
     */
    public void rebuildIndex(ArrayList<HomeSiteList> categories, NaviCard card) {
        if (categories == null || card == null || StringUtils.isEmpty(card.icon)) {
            return;
        }

        long t = System.currentTimeMillis();

        if (iconPaths == null) {
            iconPaths = new SparseArray<String>();
        } else {
            iconPaths.clear();
        }

        if (hostIndex == null) {
            hostIndex = new HashMap<String, Integer>();
        } else {
            hostIndex.clear();
        }

        for (HomeSiteList cat : categories) {
            List<HomepageCard> items = cat.getItems();
            if (items == null) {
                continue;
            }
            for (HomepageCard info : items) {
                Integer id = info.imageRes;
                String path = CardManager.getCardIconUrl(card, id);
                if (path != null) {
                    iconPaths.put(id, path);
                }

                String url = info.url;
                if (!StringUtils.isEmpty(url)) {
                    indexHost(url, hostIndex, id);
                }
            }
        }

    }

    public Bitmap loadIconBitmap(String url, boolean fromCacheOnly) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                if (UrlUtils2.isReaderUrl(url)) {
                    return ResourceHelper.getBitmapById(R.drawable.home_nav_frequent_read_icon);
                } else if (UrlUtils2.isMarketUrl(url)) {
                    return ResourceHelper.getBitmapById(R.drawable.home_nav_frequent_market_icon);
                } else if (url.startsWith("qb://ext/tabapp")) {
                    return TabAppUtils.getTabIcon(url);
                }

                if (UrlUtils2.isInternalUrl(url) || StringUtils.haveChineseChar(url)) {
                    return null;
                }

                if (fromCacheOnly) {
                    bitmap = getBitmapForUrl(url);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    checkReady();
                    if (isReady) {
                        bitmap = WebIconDatabase.getInstance().getIconForPageUrl(url);
                        // A page icon that BitmapUtils judges transparent at threshold 25 is
                        // dropped, so the caller falls back to its own default.
                        if (bitmap != null && BitmapUtils.isTransparent(bitmap, 25)) {
                            bitmap = null; // ignore transparent icons
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception returns whatever bitmap was found before the failure, which may be
            // null.
            return bitmap;
        }

        return bitmap;

    }

    @Override
    public void onSkinDownloaded() {
        lastUpdateTime = System.currentTimeMillis();

    }

}
