package com.tencent.mtt.browser.share.fastspread;

/**
 * Push message types of the send-to-my-devices feature: 0 pages, 1 device binding changes,
 * 2 videos, 4 files for the reader, 5 mixed groups (FastSpreadManager2 handles them).
 */
public final class FastSpreadUtils
{
  private FastSpreadUtils()
  {
  }

  public static boolean isFastSpreadType(int type)
  {
    return type == 0 || type == 1 || type == 2 || type == 4 || type == 5;
  }
}
