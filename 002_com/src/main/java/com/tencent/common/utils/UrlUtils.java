package com.tencent.common.utils;

import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/** URL tests and pieces: schemes, hosts, parameters, encoding. */
public class UrlUtils {
    /** Schemes of the program itself, dropped by deleteCustomPrefix. */
    private static final String[] CUSTOM_PREFIXES = {"securitycache://", "securityfile://", "mttbrowser://", "qqbrowser://"};
    /** Old schemes that wrap a plain URL. */
    private static final String[] DEPRECATED_PREFIXES = {"mttbrowser://", "qqbrowser://"};
    private static final Pattern IP_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "([\\w\\-]+\\.)+[a-z]{2,}(:\\d+)?(/.*)?", Pattern.CASE_INSENSITIVE);

    private static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isEmptyUrl(String url) {
        return url == null || url.trim().length() == 0 || "about:blank".equalsIgnoreCase(url.trim());
    }

    public static boolean isHttpUrl(String url) {
        return startsWithIgnoreCase(url, "http://");
    }

    public static boolean isHttpsUrl(String url) {
        return startsWithIgnoreCase(url, "https://");
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static boolean isFileUrl(String url) {
        return startsWithIgnoreCase(url, "file://");
    }

    public static boolean isRtspUrl(String url) {
        return startsWithIgnoreCase(url, "rtsp://");
    }

    public static boolean isJavascript(String url) {
        return startsWithIgnoreCase(url, "javascript:");
    }

    public static boolean isDataBase64Url(String url) {
        return startsWithIgnoreCase(url, "data:") && url.contains(";base64,");
    }

    public static boolean isTelUrl(String url) {
        return startsWithIgnoreCase(url, "tel:");
    }

    public static boolean isWtaiUrl(String url) {
        return startsWithIgnoreCase(url, "wtai://wp/mc;");
    }

    public static boolean isSmsUrl(String url) {
        return startsWithIgnoreCase(url, "sms:") || startsWithIgnoreCase(url, "smsto:");
    }

    public static boolean isMailUrl(String url) {
        return startsWithIgnoreCase(url, "mailto:");
    }

    public static boolean isMarketUrl(String url) {
        return startsWithIgnoreCase(url, "market://");
    }

    public static boolean isSecurityCacheUrl(String url) {
        return startsWithIgnoreCase(url, "securitycache://");
    }

    public static boolean isSecurityFileUrl(String url) {
        return startsWithIgnoreCase(url, "securityfile://");
    }

    public static boolean isDeprecatedSechema(String url) {
        for (String p : DEPRECATED_PREFIXES) {
            if (startsWithIgnoreCase(url, p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIpUrl(String url) {
        String host = getHost(url);
        return host != null && IP_PATTERN.matcher(host).matches();
    }

    /** A string that reads as a URL: it has a scheme, or looks like host.tld or an IP address. */
    public static boolean isUrl(String s) {
        if (s == null) {
            return false;
        }
        s = s.trim();
        if (s.length() == 0 || s.contains(" ")) {
            return false;
        }
        if (s.matches("[a-zA-Z][a-zA-Z0-9+.\\-]*://.+") || isJavascript(s) || isMailUrl(s) || isTelUrl(s)) {
            return true;
        }
        String hostPart = s.split("[/?#]", 2)[0].split(":")[0];
        return "localhost".equalsIgnoreCase(hostPart) || IP_PATTERN.matcher(hostPart).matches()
                || DOMAIN_PATTERN.matcher(s).matches();
    }

    /** Adds http:// to a URL without a scheme, and trims it. */
    public static String prepareUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.length() > 0 && !url.contains("://") && !isJavascript(url)
                && (!url.contains(":") || url.matches("(?i)(localhost|[\\w\\-]+(\\.[\\w\\-]+)+):\\d+([/?#].*)?"))) {
            url = "http://" + url;
        }
        return url;
    }

    /** The scheme with its "://", e.g. "http://"; null when there is none. */
    public static String getSchema(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("://");
        return i <= 0 ? null : url.substring(0, i + 3);
    }

    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return host.length() == 0 ? null : host;
    }

    /** The host's IP address, the host itself when it can't be resolved. */
    public static String getDomainIp(String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }

    /** The host of a qb:// page, used as its statistics domain; null for other URLs. */
    public static String getStatNativeDomain(String url) {
        return startsWithIgnoreCase(url, "qb://") ? getHost(url) : null;
    }

    /** What follows the host, without the leading "/". */
    public static String getStringAfterHost(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int slash = url.indexOf('/', start);
        if (slash < 0) {
            int q = url.indexOf('?', start);
            return q < 0 ? "" : url.substring(q);
        }
        return url.substring(slash + 1);
    }

    public static String getPath(String url) {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The scheme and host, without path, query or anchor. */
    public static String stripPath(String url) {
        if (url == null) {
            return null;
        }
        String scheme = getSchema(url);
        String host = getHost(url);
        if (host == null) {
            return url;
        }
        return (scheme == null ? "" : scheme) + host;
    }

    public static String stripAnhcor(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf('#');
        return i < 0 ? url : url.substring(0, i);
    }

    public static URL stripQuery(URL url) throws MalformedURLException {
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath());
    }

    public static URL toURL(String url) throws MalformedURLException {
        return new URL(url);
    }

    /** A link resolved against the URL of the page it is on; the link itself when that fails. */
    public static String resolveBase(String base, String link) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (Exception e) {
            return link;
        }
    }

    /** Drops the scheme prefix ("xxx://"). */
    public static String deletePrefix(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("://");
        return i < 0 ? url : url.substring(i + 3);
    }

    public static String deleteHttpPrefix(String url) {
        if (isHttpUrl(url)) {
            return url.substring(7);
        }
        return url;
    }

    /** Drops one of the program's own scheme prefixes; other URLs are returned as they are. */
    public static String deleteCustomPrefix(String url) {
        for (String p : CUSTOM_PREFIXES) {
            if (startsWithIgnoreCase(url, p)) {
                return url.substring(p.length());
            }
        }
        return url;
    }

    public static String getTelUrl(String url) {
        if (isTelUrl(url)) {
            return "tel:" + url.substring(4);
        }
        if (isWtaiUrl(url)) {
            return "tel:" + url.substring("wtai://wp/mc;".length());
        }
        return null;
    }

    public static String getMailUrl(String url) {
        return isMailUrl(url) ? url.substring(7) : null;
    }

    /** The query parameters of a URL, their values decoded; empty when it has none. */
    public static HashMap<String, String> getUrlParam(String url) {
        return params(url, true);
    }

    private static HashMap<String, String> params(String url, boolean decoded) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        String query = stripAnhcor(url.substring(q + 1));
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), decoded ? decode(pair.substring(eq + 1)) : pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** The parameter's value as the URL writes it, undecoded. */
    public static String getUrlParamValue(String url, String key) {
        return params(url, false).get(key);
    }

    /**
     * The value of key in a qb:// (or any) URL's parameters, which may follow '?', '#', '&' or
     * '/'; null when it is absent.
     */
    public static String getDataFromQbUrl(String url, String key) {
        if (url == null || key == null) {
            return null;
        }
        String k = key + "=";
        int from = 0;
        while (true) {
            int i = url.indexOf(k, from);
            if (i < 0) {
                return null;
            }
            if (i > 0 && "?#&/".indexOf(url.charAt(i - 1)) >= 0) {
                int end = url.indexOf('&', i + k.length());
                return end < 0 ? url.substring(i + k.length()) : url.substring(i + k.length(), end);
            }
            from = i + 1;
        }
    }

    /**
     * The value after key (found in searchIn, e.g. a lower-cased copy of url) up to the separator,
     * taken from url itself; null when the key is absent.
     */
    public static String getValueByKey(String url, String searchIn, String key, char separator) {
        if (url == null || searchIn == null || key == null) {
            return null;
        }
        int i = searchIn.indexOf(key);
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        int end = url.indexOf(separator, start);
        return end < 0 ? url.substring(start) : url.substring(start, end);
    }

    /** Appends a "k=v" parameter with '?' or '&' as the URL needs. */
    public static String addParamsToUrl(String url, String params) {
        if (url == null || params == null || params.length() == 0) {
            return url;
        }
        String anchor = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            anchor = url.substring(hash);
            url = url.substring(0, hash);
        }
        String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + params + anchor;
    }

    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** URL-decodes s; a malformed value is returned as it is. */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** JavaScript escape(): %XX for Latin-1 and %uXXXX above it; letters, digits and @*_+-./ stay. */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                sb.append(String.format(Locale.US, "%%%02X", (int) c));
            } else {
                sb.append(String.format(Locale.US, "%%u%04X", (int) c));
            }
        }
        return sb.toString();
    }

    /** Decodes a punycode ("xn--") host label; others are returned as they are. */
    public static String punyCodedecode(String host) {
        if (host == null) {
            return null;
        }
        try {
            return IDN.toUnicode(host);
        } catch (Exception e) {
            return host;
        }
    }

    /** Doubles single quotes so that the URL can stand inside an SQL string. */
    public static String resolvValidSqlUrl(String url) {
        return url == null ? null : url.replace("'", "''");
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
