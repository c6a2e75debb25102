package com.tencent.mtt.base.http;

/** HTTP helpers. */
public class HttpUtils {
    /** The system's default HTTP user agent (the "http.agent" property). */
    public static String getDefaultUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "Dalvik/2.1.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + ")" : ua;
    }
}
