/*
 * Collects reader action codes into one underscore-joined path on a shared singleton. When a code
 * from 40 to 42 arrives, it sends the path, the page name and three counters to the bookshelf
 * engine. It then clears every field so the next sequence starts empty.
 */
package com.tencent.mtt.external.novel.engine;

import android.text.TextUtils;

public class NovelStatTracker
{

  private static NovelStatTracker sInstance;
  public String actionPath = "";
  public String pageName = "";
  public int firstValue = 0;
  public int secondValue = 0;
  public int thirdValue = 0;

  private final String tag = "NovelStatBehavior";

  /**
   * Created on the first call; later calls return the same instance, so all callers add to one
   * path.
   */
  public static NovelStatTracker getInstance()
  {
    if (sInstance == null)
      sInstance = new NovelStatTracker();
    return sInstance;
  }

  private void reset()
  {
    actionPath = "";
    actionPath = "";
    pageName = "";
    firstValue = 0;
    secondValue = 0;
    thirdValue = 0;
  }

  private void flush()
  {
    NovelBookshelfEngine.getInstance().requestDownloadState(pageName, actionPath, firstValue, secondValue, thirdValue);
    reset();
  }

  public void appendAction(int action)
  {
    if (!TextUtils.isEmpty(actionPath))
    {
      actionPath = actionPath + "_";
    }
    // Example: appending 3, then 7, then 41 builds "3", "3_7", then "3_7_41", and 41 sends that
    // path and resets it to "".
    actionPath = actionPath + action;

    if (action >= 40 && action <= 42)
    {
      flush();
    }
  }
}
