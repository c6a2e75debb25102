package com.tencent.mtt.browser.toolbar2;

/**
 * Receives tab lifecycle events (attach, switch, detach), each with the tab affected.
 */
public interface PageObserver {

  /**
   * A tab is being attached.
   *
   * @param tab
   *          The tab that is being attached.
   */
  public abstract void onPageAttached(BrowserTab tab);

  /**
   * A tab is being switched.
   *
   * @param tab
   *          The tab that is being switched.
   */
  public abstract void onPageSwitched(BrowserTab tab, boolean exiting);

  /**
   * A tab is being detached.
   *
   * @param tab
   *          The tab that is being detached.
   */
  public abstract void onPageDetached(BrowserTab tab);

}
