package com.tencent.mtt.base.utils;

import com.tencent.mtt.external.qrcode.inhost.ScanResultItem;

/** URL rules for intents that reach the browser, on top of UrlUtils2's. */
public class UrlHelper extends UrlUtils2 {
    /** The address a wrapper carries in its "url" parameter, else the URL itself. */
    public static String extractUrl(String url) {
        String inner = decode(getUrlParamValue(url, "url"));
        return inner != null && isUrl(inner) ? inner : url;
    }

    /** The decoded value of the parameter, "" when it is absent. */
    public static String getUrlParam(String url, String key) {
        String v = getUrlParamValue(url, key);
        return v == null ? "" : decode(v);
    }

    public static boolean isQQShareUrl(String url) {
        return url != null && url.startsWith("mqqapi://share");
    }

    /** An address the browser opens itself rather than searches for: a web page or a local file. */
    public static boolean isWebUrl(String url) {
        return UrlUtils2.isWebUrl(url) || isLocalUrl(url, false);
    }

    /** A local file the intent names by path, file:// or content:// URL. */
    public static boolean isLocalFileUrl(String url, String mimeType) {
        return isLocalUrl(url, true);
    }

    /** A URL the sender asks to open in the current page (parameter "curpage=1"). */
    public static boolean isCurrentPageUrl(String url) {
        return "1".equals(getUrlParamValue(url, "curpage"));
    }

    /** The text of a Wi-Fi QR code: "WIFI:S:name;T:WPA;P:password;;". */
    public static boolean isWifiQrCode(String text) {
        return text != null && text.startsWith("WIFI:");
    }

    /** The network of a Wi-Fi QR code (fields S, T, P, H; '\\' escapes), or null for other text. */
    public static ScanResultItem parseWifiQrCode(String text) {
        if (!isWifiQrCode(text)) {
            return null;
        }
        ScanResultItem item = new ScanResultItem("QR_CODE", text, null);
        StringBuilder value = new StringBuilder();
        String key = null;
        String body = text.substring(5);
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\\' && i + 1 < body.length()) {
                value.append(body.charAt(++i));
            } else if (c == ':' && key == null) {
                key = value.toString();
                value.setLength(0);
            } else if (c == ';') {
                if ("S".equals(key)) {
                    item.ssid = value.toString();
                } else if ("P".equals(key)) {
                    item.password = value.toString();
                } else if ("T".equals(key)) {
                    item.encryption = value.toString();
                } else if ("H".equals(key)) {
                    item.hidden = "true".equalsIgnoreCase(value.toString());
                }
                key = null;
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        return item.ssid == null ? null : item;
    }
}
