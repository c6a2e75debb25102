package com.solletia.player.utils;

import android.os.Environment;

/** The shared storage the player keeps its files on. */
public final class StorageUtil
{
  private StorageUtil()
  {
  }

  public static boolean isSdCardAvailable()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /** The storage root, or null when it is not mounted. */
  public static String getExternalStorageDir()
  {
    return isSdCardAvailable() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
  }
}
