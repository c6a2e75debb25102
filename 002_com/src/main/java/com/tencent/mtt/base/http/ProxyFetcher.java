/*
 * Fetches a URL with GET and returns its body as one string. When the APN type is 16, 8 or 64, it
 * routes through a fixed HTTP proxy on port 80; for any other type it connects directly. Failure
 * to open the connection, a non-200 status or any error while reading all give an empty string,
 * never null. Lines are joined without their line breaks. The proxy host fields are public and
 * mutable, and fetchText reads them on each call.
 */
package com.tencent.mtt.base.http;

import android.os.Build;

import com.tencent.common.http.Apn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ProxyFetcher {
    public static byte[] key = null;
    public static String proxyHostApn8 = "10.0.0.172";
    public static String proxyHostApn16 = "10.0.0.172";
    public static String proxyHostApn64 = "10.0.0.200";
    
    static {
        try {
            key = "KEY_HERE".getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
    }
    
    public static String fetchText(String urlString){
        String result = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            // The APN type picks one of the three proxy hosts; every other type opens a direct
            // connection.
            if (Apn.getApnTypeS() == 16) {
                conn = (HttpURLConnection)url.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHostApn16, 80)));
            } else if (Apn.getApnTypeS() == 8) {
                conn = (HttpURLConnection)url.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHostApn8, 80)));
            } else if (Apn.getApnTypeS() == 64) {
                conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, 
                	    new InetSocketAddress(proxyHostApn64, 80)));
            } else {
                conn = (HttpURLConnection)url.openConnection();
            }
            conn.setRequestMethod("GET"); 
        } catch (Throwable e) {
            // An invalid URL or a failure to open the connection returns the empty string before
            // any further setup.
            return result;
        }
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // Only a 20-second connect timeout is set; reads use the connection's default timeout.
        conn.setConnectTimeout(20*1000);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Connection: close is sent only on API levels above 13, and only when getApnType is not
        // 2.
        if (sdkVersion > 13 && Apn.getApnType() != 2) {
            conn.setRequestProperty("Connection", "close");
        }
        StringBuilder resultBuild = new StringBuilder();
        String line = null;
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                // readLine drops line terminators, so a body of a, newline, b comes back as ab.
                while ((line = reader.readLine()) != null) {
                    resultBuild.append(line);
                }
                reader.close();
                // result is assigned only after the whole body is read, so an exception mid-read
                // still returns the empty string.
                result = resultBuild.toString();
            } else {
                result = "";
            }
        } catch (Throwable e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
            // The connection is disconnected whether or not the request succeeded.
            conn.disconnect();
        }
        return result;
    }

}
