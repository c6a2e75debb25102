package com.tencent.mtt.browser.file;

/**
 * Base of the controllers of the file browser's portal pages (the category home): the page is
 * filled on start and refilled on refresh; the hooks do nothing until a subclass gives them work.
 */
public class PortalPage extends NoOpFileListener
{
  @Override
  public void onStart()
  {
    load();
  }

  @Override
  public void onRefresh()
  {
    reload((byte) 1);
  }

  /** Fills the page the first time. */
  public void load()
  {
  }

  /** Fills the page again; reason says why (1 refresh, 2 first load, 4 cache loaded). */
  public void reload(byte reason)
  {
  }

  /** The page was shown (1) or hidden (0). */
  public void notifyPanel(int state)
  {
  }

  /** The page is gone; listeners are dropped. */
  public void release()
  {
  }
}
