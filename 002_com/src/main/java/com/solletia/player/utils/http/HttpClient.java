/*
 * Sends a GET or POST with HttpURLConnection and returns the response body decoded as UTF-8. GET
 * builds a query string from a map; POST sets headers and writes a UTF-8 body. Both end in read,
 * which applies the 15-second timeouts, turns a status of 400 or more into
 * HttpConnectionResultException, and disconnects afterwards.
 */
package com.solletia.player.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Plain HTTP GET and POST returning the body as text; an error status throws. */
public final class HttpClient
{
  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  private static final int TIMEOUT = 15000;

  private HttpClient()
  {
  }

  public static String get(String url) throws IOException
  {
    return get(url, null);
  }

  /** GET with the parameters added to the query. */
  public static String get(String url, Map<String, String> params) throws IOException
  {
    StringBuilder sb = new StringBuilder(url);
    if (params != null && !params.isEmpty())
    {
      // An address that already holds a query gets its parameters after '&'; keys and values are
      // URL-encoded, so "x y" is sent as "x+y".
      char sep = url.indexOf('?') >= 0 ? '&' : '?';
      for (Map.Entry<String, String> e : params.entrySet())
      {
        sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        sep = '&';
      }
    }
    HttpURLConnection c = (HttpURLConnection) new URL(sb.toString()).openConnection();
    return read(c);
  }

  /** POST of the body (UTF-8) with the given request headers. */
  public static String post(String url, String body, Map<String, String> headers) throws IOException
  {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    if (headers != null)
    {
      for (Map.Entry<String, String> e : headers.entrySet())
        c.setRequestProperty(e.getKey(), e.getValue());
    }
    // Set before getOutputStream, which opens the connection, so the connect timeout also applies
    // to the POST.
    c.setConnectTimeout(TIMEOUT);
    c.setReadTimeout(TIMEOUT);
    try (OutputStream out = c.getOutputStream())
    {
      out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
    }
    return read(c);
  }

  private static String read(HttpURLConnection c) throws IOException
  {
    try
    {
      c.setConnectTimeout(TIMEOUT);
      c.setReadTimeout(TIMEOUT);
      int code = c.getResponseCode();
      // The body of an error response is not read; only its status reaches the caller.
      if (code >= 400)
        throw new HttpConnectionResultException(code);
      try (InputStream in = c.getInputStream())
      {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0)
          buf.write(b, 0, n);
        return buf.toString("UTF-8");
      }
    }
    finally
    {
      // Runs on both success and exception, so every connection is released.
      c.disconnect();
    }
  }
}
