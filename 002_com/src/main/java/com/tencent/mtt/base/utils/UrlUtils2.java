package com.tencent.mtt.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The browser's URL rules on top of UrlUtils: its own pages (qb://), what may be opened, shared,
 * downloaded or trusted, and how typed text becomes a URL.
 */
public class UrlUtils2 extends UrlUtils {
    private static final Pattern IP = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?(/.*)?");
    private static final Pattern DOMAIN = Pattern.compile("([\\w\\-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/.*)?");
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");
    private static final String[] DOWNLOAD_SCHEMES = {"http://", "https://", "ftp://", "magnet:", "thunder://", "ed2k://"};
    private static final String[] NON_PAGE_PREFIXES = {"javascript:", "tel:", "mailto:", "sms:", "smsto:", "market://", "intent:", "wtai://"};
    private static final String[] WEB_SCHEMES = {"http://", "https://", "ftp://", "file://"};

    private static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    // ---- kinds of URL ----

    public static boolean isQbUrl(String url) {
        return startsWithIgnoreCase(url, "qb://");
    }

    /** The start page, qb://home with or without its options. */
    public static boolean isHomeUrl(String url) {
        return startsWithIgnoreCase(url, "qb://home");
    }

    /** A page the browser draws itself. */
    public static boolean isNativeUrl(String url) {
        return isQbUrl(url);
    }

    /** The browser's own pages and bundled files. */
    public static boolean isInternalUrl(String url) {
        return isQbUrl(url) || startsWithIgnoreCase(url, "file:///android_asset/") || startsWithIgnoreCase(url, "about:");
    }

    public static boolean isInternalPageUrl(String url) {
        return isInternalUrl(url);
    }

    public static boolean isReadUrl(String url) {
        return startsWithIgnoreCase(url, "qb://ext/read");
    }

    /** The book reader's pages. */
    public static boolean isReaderUrl(String url) {
        return startsWithIgnoreCase(url, "qb://ext/novel");
    }

    public static boolean isSettingsUrl(String url) {
        return startsWithIgnoreCase(url, "qb://setting");
    }

    /** The URLs PluginEngine.handlePluginUrl runs: plug-in apps, players and UnionPay payments. */
    public static boolean isPluginUrl(String url) {
        return startsWithIgnoreCase(url, "qb://addon/") || startsWithIgnoreCase(url, "qb://player/") || isUpPayUrl(url);
    }

    public static boolean isLightAppUrl(String url) {
        return startsWithIgnoreCase(url, "mttlightapp://");
    }

    public static boolean isIntentUrl(String url) {
        return startsWithIgnoreCase(url, "intent:");
    }

    public static boolean isChannelUrl(String url) {
        return url != null && url.contains("mttChannel=");
    }

    public static boolean isFastSpreadUrl(String url) {
        return startsWithIgnoreCase(url, "http://sc.share.example/qr/fx/")
                || startsWithIgnoreCase(url, "http://kp.share.example/qr?uuid=");
    }

    public static boolean isShareRequestUrl(String url) {
        return startsWithIgnoreCase(url, "qb://share");
    }

    /** The answer of a share target coming back to the browser. */
    public static boolean isShareCallbackUrl(String url) {
        return startsWithIgnoreCase(url, "qb://sharecallback") || (url != null && url.contains("share_callback="));
    }

    public static boolean isUnionPayUrl(String url) {
        String host = getHost(url);
        return host != null && host.toLowerCase(Locale.US).contains("unionpay");
    }

    public static boolean isUpPayUrl(String url) {
        return startsWithIgnoreCase(url, "uppay://") || startsWithIgnoreCase(url, "upwrp://");
    }

    public static boolean isBtUrl(String url) {
        return startsWithIgnoreCase(url, "magnet:") || (url != null && url.toLowerCase(Locale.US).split("[?#]")[0].endsWith(".torrent"));
    }

    public static boolean isSupportedDownloadUrl(String url) {
        for (String s : DOWNLOAD_SCHEMES) {
            if (startsWithIgnoreCase(url, s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnsupportedUrl(String url) {
        return !isSupportedDownloadUrl(url);
    }

    /** A URL with a "scheme://" part. */
    public static boolean isSchemeUrl(String url) {
        return extractScheme(url) != null;
    }

    /** The scheme, without "://", of a URL that has one; null otherwise. */
    public static String extractScheme(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("://");
        if (i <= 0) {
            return null;
        }
        String scheme = url.substring(0, i);
        return scheme.matches("[a-zA-Z][a-zA-Z0-9+.\\-]*") ? scheme : null;
    }

    /** A URL with a scheme that is not a web one (http, https, ftp, file). */
    public static boolean isSpecialScheme(String url) {
        if (url == null || (!url.contains(":"))) {
            return false;
        }
        for (String s : WEB_SCHEMES) {
            if (startsWithIgnoreCase(url, s)) {
                return false;
            }
        }
        return url.matches("[a-zA-Z][a-zA-Z0-9+.\\-]*:.*");
    }

    /** Pages that are not web pages: the browser's own and script, data and about URLs. */
    public static boolean isSpecialUrl(String url) {
        return isQbUrl(url) || isJavascript(url) || startsWithIgnoreCase(url, "about:") || startsWithIgnoreCase(url, "data:");
    }

    /** URLs that start an action instead of showing a page. */
    public static boolean isNonPageUrl(String url) {
        for (String p : NON_PAGE_PREFIXES) {
            if (startsWithIgnoreCase(url, p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDomainLike(String s) {
        return s != null && DOMAIN.matcher(s.trim()).matches();
    }

    public static boolean isIpLike(String s) {
        return s != null && IP.matcher(s.trim()).matches();
    }

    /**
     * Typed text that is clearly an address: a known scheme (with the dialer, mail, SMS and market ones that
     * UrlDispatcher acts on), "www.", or a host name or IP.
     */
    public static boolean isKnownUrl(String s) {
        if (s == null) {
            return false;
        }
        s = s.trim();
        return isWebUrl(s) || startsWithIgnoreCase(s, "ftp://") || isQbUrl(s) || isFileUrl(s) || isNonPageUrl(s) && !isJavascript(s)
                || startsWithIgnoreCase(s, "www.") || isIpLike(s) || isDomainLike(s);
    }

    public static boolean isValidUrl(String url) {
        return url != null && url.trim().length() > 0 && isUrl(url.trim());
    }

    /** A web page (or, with allowLocal, a local file). */
    public static boolean isValid(String url, boolean allowLocal) {
        return isWebUrl(url) || (allowLocal && (isFileUrl(url) || isLocalFilePath(url)));
    }

    /** Nothing to act on: empty, script or data. */
    public static boolean isInvalidUrl(String url) {
        return url == null || url.trim().length() == 0 || isJavascript(url) || startsWithIgnoreCase(url, "data:");
    }

    public static boolean isEncoded(String s) {
        return s != null && ENCODED.matcher(s).find();
    }

    public static boolean isLocalFilePath(String s) {
        return s != null && (s.startsWith("/") || isFileUrl(s));
    }

    /** A file or content URL, or with plainPath also a path. */
    public static boolean isLocalUrl(String url, boolean plainPath) {
        return isFileUrl(url) || startsWithIgnoreCase(url, "content://") || (plainPath && url != null && url.startsWith("/"));
    }

    public static boolean isDirectOpenUrl(String url) {
        return isLocalUrl(url, true);
    }

    public static boolean canAppendParams(String url) {
        return isWebUrl(url);
    }

    public static boolean canOpenExternally(String url) {
        return isWebUrl(url) || isMarketUrl(url) || isIntentUrl(url);
    }

    /** Web pages go through the security check; the browser's own and local pages don't. */
    public static boolean needsSecurityCheck(String url) {
        return isWebUrl(url);
    }

    /**
     * A page trusted with the browser's private APIs: one on a domain list the server sent, or,
     * with allowInternal, one of the browser's own.
     */
    public static boolean isTrustedUrl(String url, boolean allowInternal) {
        if (allowInternal && isInternalUrl(url)) {
            return true;
        }
        return isWebUrl(url) && BrowserEngine.getInstance().getSecurityManager().isUrlAllowed(url);
    }

    /** The browser's identity headers go only to trusted servers. */
    public static boolean isNeedQHead(String url) {
        return isTrustedUrl(url, false);
    }

    // ---- pieces of a URL ----

    public static String getUrlHost(String url) {
        return getHost(url);
    }

    /** The host without a leading "www.". */
    public static String getDomain(String url) {
        String host = getHost(url);
        return host != null && host.startsWith("www.") ? host.substring(4) : host;
    }

    /** The title shown for a page without one: its domain. */
    public static String getUrlTitle(String url) {
        String domain = getDomain(url);
        return domain == null ? url : domain;
    }

    public static String getTitleFromUrl(String url) {
        return getUrlTitle(url);
    }

    public static String getNameFromUrl(String url) {
        return getUrlTitle(url);
    }

    public static String getFileNameFromUrl(String url) {
        return URLUtil.guessFileName(url, null, null);
    }

    /** Host and path, lower-case, without scheme, query or anchor: the URL's key in lists. */
    public static String getUrlKey(String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        String rest = getStringAfterHost(url);
        String path = rest == null ? "" : rest.split("[?#]", 2)[0];
        return (host + "/" + path).toLowerCase(Locale.US);
    }

    /** The http form of an https URL. */
    public static String getHttpUrl(String url) {
        return isHttpsUrl(url) ? "http://" + url.substring(8) : url;
    }

    /** Parameters after "?", or after "://" as in mttlightapp://appid=1,url=..., split at '&' or ','. */
    public static Map<String, String> parseParams(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int q = isLightAppUrl(url) ? -1 : url.indexOf('?');
        int s = url.indexOf("://");
        String part = q >= 0 ? url.substring(q + 1) : s >= 0 ? url.substring(s + 3) : url;
        for (String pair : part.split("[&,]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** The decoded parameters of what follows prefix; null when url doesn't start with it. */
    public static HashMap<String, String> parseQueryParams(String url, String prefix) {
        if (url == null || prefix == null || !url.startsWith(prefix)) {
            return null;
        }
        String rest = url.substring(prefix.length());
        if (rest.startsWith("?")) {
            rest = rest.substring(1);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : rest.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    // ---- turning text into URLs ----

    /** Lower-cases the scheme ("HTTP://a" becomes "http://a"). */
    public static String fixUrlScheme(String url) {
        String scheme = extractScheme(url);
        return scheme == null ? url : scheme.toLowerCase(Locale.US) + url.substring(scheme.length());
    }

    /** Typed text as a URL: trimmed, full-width dots made ASCII, http:// added to host names. */
    public static String normalizeUrl(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim().replace('\u3002', '.');
        if (extractScheme(s) == null && (isDomainLike(s) || isIpLike(s) || s.startsWith("www.") || s.startsWith("localhost"))) {
            return "http://" + s;
        }
        return fixUrlScheme(s);
    }

    public static String fixUrl(String url) {
        return normalizeUrl(url);
    }

    /** The text as a URL, or null when it isn't one. */
    public static String formatUrl(String s) {
        String url = normalizeUrl(s);
        return url != null && isUrl(url) ? url : null;
    }

    /** A bookmark address as a URL; "" when it isn't one. */
    public static String preprocessUrl(String s) {
        String url = formatUrl(s);
        return url == null ? "" : url;
    }

    /**
     * A URL for the text: local paths become file:// URLs, host names get http://; null if neither, and empty for no
     * text (a share of a file alone, as FastSpreadManager.spreadItem and ShareMenuDialog read it).
     */
    public static String resolveUrl(String s) {
        if (s == null || s.trim().length() == 0) {
            return "";
        }
        s = s.trim();
        if (s.startsWith("/")) {
            return "file://" + s;
        }
        return formatUrl(s);
    }

    public static String resolveUrl(String base, String location) {
        return resolveBase(base, location);
    }

    /** A device entry of the fast-spread list that holds a shared web address gives that address. */
    public static String resolveShareUrl(String deviceId) {
        return isWebUrl(deviceId) ? deviceId : null;
    }

    /** The URL a notification opens: as it is when it has a scheme, else as a web address. */
    public static String toSchemeUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        return url.contains(":") ? url : normalizeUrl(url);
    }

    /** The qb:// page carried in the URL's "url" parameter; the URL itself when there is none. */
    public static String toQbUrl(String url) {
        String inner = decode(getUrlParamValue(url, "url"));
        return isQbUrl(inner) ? inner : url;
    }

    /** A qb:// page wrapping another address in its "url" parameter. */
    public static boolean isRedirectUrl(String url) {
        return isQbUrl(url) && isUrl(decode(getUrlParamValue(url, "url")));
    }

    public static String getRedirectUrl(String url) {
        String inner = decode(getUrlParamValue(url, "url"));
        return inner == null ? url : inner;
    }

    /** A web address that only wraps another web address in its "url" parameter. */
    public static boolean needsUnwrap(String url) {
        return isWebUrl(url) && isWebUrl(decode(getUrlParamValue(url, "url")));
    }

    public static String unwrapUrl(String url) {
        String inner = decode(getUrlParamValue(url, "url"));
        return isWebUrl(inner) ? inner : url;
    }

    /** A novel-store link for one book opens the book itself: qb://ext/novel/content with its parameters. */
    public static String toContentUrl(String url) {
        if (url != null && url.startsWith("qb://ext/novel/store") && getUrlParamValue(url, "bookid") != null) {
            return "qb://ext/novel/content" + url.substring(url.indexOf('?'));
        }
        return url;
    }

    public static String getNovelContentUrl(String url) {
        return toContentUrl(url);
    }

    /**
     * Store pages on the web (the Play store's app pages) open in the store app when there is
     * one; true when it was opened.
     */
    public static boolean handleHttpUrl(Context context, String url) {
        String host = getHost(url);
        String id = getUrlParamValue(url, "id");
        if (context == null || id == null || !"play.google.com".equalsIgnoreCase(host) || !url.contains("/store/apps/details")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
