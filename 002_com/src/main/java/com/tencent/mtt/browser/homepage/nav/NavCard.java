/*
 * Declares what a home-page navigation card provides: its view, its style and icon, flags for
 * selection, dragging, header and footer, and callbacks for showing, hiding, skin changes,
 * loading, web-view resume and destruction.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.view.View;

public abstract interface NavCard
{
  public abstract View getView();
  
  public abstract boolean isSelectable();
  
  public abstract void onShown();
  
  public abstract void onHidden();
  
  public abstract int getStyle();
  
  public abstract void onSkinChanged();
  
  public abstract boolean needsRefresh();
  
  public abstract int getIconRes();
  
  public abstract boolean isHeaderVisible();
  
  public abstract boolean isFooterVisible();
  
  public abstract boolean isDraggable();
  
  public abstract void stopLoading();
  
  public abstract void resumeWebView();
  
  public abstract void onDestroy();
}
