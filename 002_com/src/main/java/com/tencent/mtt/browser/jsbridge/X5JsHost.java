/*
 * Adapts an X5 web view to JsBridgeHost, forwarding page queries, URL loads and video settings to
 * the view attached to the base host at construction. The view may be null and is cleared on
 * release; each forwarding method then returns a fixed default (scale 1.0, null title or URL,
 * autoplay false) or does nothing.
 */
package com.tencent.mtt.browser.jsbridge;

import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class X5JsHost extends JsBridgeHost
{
  IX5WebView webView;

  public X5JsHost(X5PageContainer webview)
  {
    this.webView = webview.getWebViewOrNull();
    super.attach(this.webView);
  }

  public X5JsHost(IX5WebView view)
  {
    webView = view;
    super.attach(webView);
  }

  @Override
  public float getScale() {
      if (webView != null)
          return webView.getScale();
      return 1.0F;
  }

  @Override
  public String getTitle() {
      if (webView == null)
          return null;
      return this.webView.getTitle();
  }

  @Override
  public String getUrl() {
      if (webView == null)
          return null;
      return this.webView.getUrl();
  }

  @Override
  public void loadUrl(String url) {
      if (this.webView != null)
          webView.loadUrl(url);
  }

  @Override
  public void loadUrlAndReload(String url) {
      if (webView != null) {
          webView.loadUrl(url);
          // Custom page metadata is reloaded right after the load call is issued.
          webView.reloadCustomMetaData();
      }
  }

  @Override
  public void release() {
      // Clearing the field first turns later calls into no-ops before the base release runs.
      webView = null;
      super.release();
  }

    @Override
    public void setSniffVideoInfo(String url, int appid, String currurl, String position) {
        if (webView != null)
            webView.setSniffVideoInfo(url, appid, currurl, position);
    }

    @Override
    public boolean isAutoPlayEnabled() {
      if (webView == null)
          return false;
      return webView.getAutoPlayFlag();
    }

    @Override
    public void setAutoPlayNext(String url, boolean autoplay) {
      if (webView != null)
          webView.setAutoPlayNextVideo(url, autoplay);
    }
}
