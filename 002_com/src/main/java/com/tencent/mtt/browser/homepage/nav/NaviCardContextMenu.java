/*
 * Adapts the web context menu handler to a navi card web view. The hit test result, the touch
 * point and the web view itself come straight from the wrapped IX5WebView, while link actions and
 * menu dismissal go to the WebCard. The constructor registers the engine's plugin service and then
 * binds this handler to the plugin factory. While the menu is open, onBeforeMenu shifts the touch
 * point, onMenuShown runs the page's setActive script, and dismissing the menu calls
 * controller.deactivate. HitTestFilter admits only extension items 500 and 501, and
 * onMenuCustomHandle routes both to the WebCard.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.DialogInterface;
import android.graphics.Point;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.x5webview.WebContextMenuHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class NaviCardContextMenu extends WebContextMenuHandler {

  IX5WebView webView = null;
  WebCard controller = null;

  public NaviCardContextMenu(WebCard card, IX5WebView view) {
    webView = view;
    controller = card;

    // Both calls go through the engine singleton's plugin factory, and the local service
    // implementation is set before this handler is bound.
    BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());

    BrowserEngine.getInstance().getPluginFactory().bindPluginService(NaviCardContextMenu.this);
  }

  @Override
  protected void onMenuShown() {
    webView.loadUrl("javascript:setActive()");
  }

  @Override
  protected void onBeforeMenu(Point lastTouchPoint) {
    // accumulateOffset gets the web view's view and the point even when the point is null, because
    // the null check only guards the subtraction. The point is then moved up by the c9 dimension
    // in pixels, so a point at y 400 ends at y 376 if that dimension resolves to 24 px.
    NavItemView2.accumulateOffset(webView.getView(), lastTouchPoint);
    if (null != lastTouchPoint) {
      lastTouchPoint.y -= ResourceHelper.getDimensionPixelSize(R.dimen.c9);
    }

  }

  @Override
  public void onHitTest(IX5WebViewBase.HitTestResult data) {

  }

  @Override
  public void showHitResultPreview(IX5WebViewBase.HitTestResult data, Point lastTouchPoint) {
    super.showHitResultPreview(data, lastTouchPoint);
  }

  @Override
  public void openUrl(String url) {
    webView.pasteText(url);
  }

  @Override
  public void setFullScreen(boolean full) {

  }

  @Override
  public void setNightMode(boolean night) {

  }

  @Override
  public IX5WebView getWebView() {
    return webView;
  }

  @Override
  public IX5WebViewBase.HitTestResult getHitTestResult() {
    return webView.getHitTestResult();
  }

  @Override
  public Point getLastTouchPoint() {
    return webView.getSinglePressPoint();
  }

  @Override
  public DialogInterface.OnCancelListener getOnCancelListener() {
    return null;
  }

  @Override
  public DialogInterface.OnDismissListener getOnDismissListener() {
    // A new listener is built on every call. Its dismiss callback deactivates the card, which
    // pairs with the setActive script run in onMenuShown.
    return new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        controller.deactivate();
      }
    };
  }

  @Override
  protected boolean onMenuCustomHandle(int id, IX5WebViewBase.HitTestResult data, Point lastTouchPoint) {
    // With no hit test data, every id goes to the base handler. With data, 501 opens the hit URL
    // as a new page and 500 passes the URL, the data and the touch point to onLinkTapped, and both
    // report the item as handled. Every other id falls through to super.
    boolean ret = false;
    if (null == data) {
      ret = super.onMenuCustomHandle(id, data, lastTouchPoint);
    } else if (id == 501) {
      String url = getHitTestUrl(data);
      controller.openNewPage(url);
      ret = true;
    } else if (id == 500) {
      String url = getHitTestUrl(data);
      controller.onLinkTapped(url, data, lastTouchPoint);
      ret = true;
    } else {
      ret = super.onMenuCustomHandle(id, data, lastTouchPoint);
    }
    return ret;
  }

  @Override
  public byte getSourceType() {
    // The source type reported to the base handler is whatever byte the card returns from
    // getContainerType.
    return controller.getContainerType();
  }

  @Override
  public boolean isNightMode() {
    return BrowserEngine.getInstance().getSkinManager().isNightMode();
  }

  @Override
  public void reloadImagesIfNeeded() {

  }

  @Override
  public ShareInfo createShareData() {
    return null;
  }

  @Override
  public void refreshState() {

  }

  @Override
  public void reload() {

  }

  @Override
  public BrowserPopupMenu.ItemFilter getMenuExtension() {
    return new HitTestFilter();
  }

  /**
   * Accepts ids 500 and 501 and rejects every other id, which matches the two ids handled in
   * onMenuCustomHandle.
   */
  public static class HitTestFilter implements BrowserPopupMenu.ItemFilter {

    @Override
    public boolean accept(int id) {
      switch (id) {
        case 500:
        case 501:
          return true;
      }
      return false;
    }

  }
}
