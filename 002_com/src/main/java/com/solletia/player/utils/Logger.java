/*
 * Static wrappers that send a tagged message to Android's log at debug, info or warning level.
 */
package com.solletia.player.utils;

import android.util.Log;

/** The player's log, written to Android's log. */
public final class Logger
{
  private Logger()
  {
  }

  public static void debug(String tag, String message)
  {
    // String.valueOf hands the log the text "null" for a null message instead of null itself.
    Log.d(tag, String.valueOf(message));
  }

  public static void info(String tag, String message)
  {
    Log.i(tag, String.valueOf(message));
  }

  public static void warn(String tag, String message)
  {
    Log.w(tag, String.valueOf(message));
  }
}
