/*
 * Round-trips a FilePageParam through a Bundle in a Parcel, read back with its class loader. It
 * checks the category given to the constructor and the fields set here; animate, never set, comes
 * back true. The second test pins the type mappings: category 7 gives file type 2 and cache type
 * 2, and category 3 gives file type 3.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The file window gets its pages in a bundle; categories count files by type code. */
@RunWith(RobolectricTestRunner.class)
public class FilePageParamTest
{
  @Test
  public void pagesSurviveTheWindowBundle()
  {
    FilePageParam p = new FilePageParam((byte) 7);
    p.pageType = 4;
    p.title = "sd";
    p.extras = new Bundle();
    p.extras.putBoolean("isSelectSdcard", true);
    p.mIsInPageStack = true;
    p.allowEdit = false;
    ArrayList<FilePageParam> pages = new ArrayList<FilePageParam>();
    pages.add(p);
    Bundle b = new Bundle();
    b.putParcelableArrayList("pageParams", pages);

    Parcel parcel = Parcel.obtain();
    b.writeToParcel(parcel, 0);
    // Rewound so readBundle starts at the written bundle.
    parcel.setDataPosition(0);
    Bundle back = parcel.readBundle(FilePageParam.class.getClassLoader());
    parcel.recycle();

    // The explicit type argument makes get(0) yield a FilePageParam.
    FilePageParam q = back.<FilePageParam>getParcelableArrayList("pageParams").get(0);
    assertEquals(7, q.category);
    assertEquals(4, q.pageType);
    assertEquals("sd", q.title);
    assertTrue(q.extras.getBoolean("isSelectSdcard"));
    assertTrue(q.mIsInPageStack);
    assertFalse(q.allowEdit);
    assertTrue(q.animate);
  }

  @Test
  public void picturesByFolderCountAsImages()
  {
    assertEquals(2, FilePageParam.toFileType((byte) 7));
    assertEquals(3, FilePageParam.toFileType((byte) 3));
    assertEquals(2, FilePageParam.toCacheType((byte) 7));
  }
}
