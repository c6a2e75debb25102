/*
 * Extends HttpRequestHandler, so one object handles every request of LocalHttpServer and also
 * hears of new clients, handled requests and failed requests.
 */
package com.tencent.mtt.browser.share.lanfile;

import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public abstract interface HttpServerListener extends HttpRequestHandler
{
  public abstract void onClientConnected(String clientAddress);

  public abstract void onRequestFailed(HttpContext context);

  public abstract void onRequestHandled(HttpContext context);
}
