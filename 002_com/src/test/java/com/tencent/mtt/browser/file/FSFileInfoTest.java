/*
 * Checks that FSFileInfo, including a directory entry with a nested fileTree, survives a Bundle
 * written to and read from a Parcel. It also checks that equals compares entries by filePath: a
 * differing title does not matter, and two entries with no path are not equal.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A movie's episode list travels to its page in a bundle; entries match by path. */
@RunWith(RobolectricTestRunner.class)
public class FSFileInfoTest
{
  /**
   * The name is what follows the last '/', so "/a/b.txt" gives "b.txt"; the size is fixed at 42 so
   * it can be checked after the round trip.
   */
  private static FSFileInfo file(String path)
  {
    FSFileInfo f = new FSFileInfo();
    f.filePath = path;
    f.fileName = path.substring(path.lastIndexOf('/') + 1);
    f.size = 42;
    return f;
  }

  @Test
  public void episodeListSurvivesTheBundle()
  {
    FSFileInfo movie = new FSFileInfo();
    movie.isDirectory = true;
    movie.title = "Show";
    movie.fileTree = new ArrayList<FSFileInfo>();
    movie.fileTree.add(file("/sdcard/Show 01.mp4"));
    movie.fileTree.add(file("/sdcard/Show 02.mp4"));
    ArrayList<FSFileInfo> list = new ArrayList<FSFileInfo>();
    list.add(movie);

    Bundle b = new Bundle();
    b.putParcelableArrayList("movieInfos", list);
    android.os.Parcel p = android.os.Parcel.obtain();
    b.writeToParcel(p, 0);
    // The parcel is rewound before reading, or readBundle would start past the written data.
    p.setDataPosition(0);
    // FSFileInfo's class loader lets the bundle rebuild the nested entries.
    Bundle back = p.readBundle(FSFileInfo.class.getClassLoader());
    p.recycle();

    ArrayList<FSFileInfo> got = back.getParcelableArrayList("movieInfos");
    FSFileInfo m = got.get(0);
    assertTrue(m.isDirectory);
    assertEquals("Show", m.title);
    assertEquals(2, m.fileTree.size());
    assertEquals("/sdcard/Show 02.mp4", m.fileTree.get(1).filePath);
    assertEquals(42, m.fileTree.get(1).size);
  }

  @Test
  public void entriesMatchByPath()
  {
    assertEquals(file("/a/b.txt"), file("/a/b.txt"));
    assertNotEquals(file("/a/b.txt"), file("/a/c.txt"));
    assertNotEquals(new FSFileInfo(), new FSFileInfo());
    FSFileInfo titled = file("/a/b.txt");
    titled.title = "Camera"; // a row's bound title
    assertEquals(titled, file("/a/b.txt"));
  }
}
