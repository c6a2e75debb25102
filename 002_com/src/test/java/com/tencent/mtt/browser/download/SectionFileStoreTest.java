/*
 * Saves a two-section record for a 1000-byte file and checks what loading it gives back. Each
 * section resumes at its written position, and a record for another total length, section count or
 * file name is refused. A store counts as finished only when every section is written to its end.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The section record that lets a download resume where it stopped. */
public class SectionFileStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Section 0 spans 0 to 499 and section 1 spans 500 to 999; the written counts are set directly
   * by the caller.
   */
  private SectionFileStore twoSections(String dir, long written0, long written1)
  {
    SectionFileStore store = new SectionFileStore();
    store.setFileLocation(dir, "a.bin");
    SectionFileStore.Section s0 = store.createSection(0);
    s0.setEndPos(499);
    s0.writePos = written0;
    SectionFileStore.Section s1 = store.createSection(1);
    s1.startPos = 500;
    s1.setEndPos(999);
    s1.writePos = written1;
    return store;
  }

  @Test
  public void savedSectionsResumeAtTheirWrittenPosition()
  {
    String dir = tmp.getRoot().getAbsolutePath();
    // The record is saved in a hidden file named after the download, with a .dltmp suffix.
    twoSections(dir, 200, 600).save(1000, 2);
    assertTrue(new File(dir, ".a.bin.dltmp").exists());

    SectionFileStore loaded = new SectionFileStore();
    assertTrue(loaded.tryLoad(dir, "a.bin", 1000, 2));
    assertEquals(1000, loaded.getTotalLength());
    assertEquals(200, loaded.getSection(0).currentPos);
    // a written count past the section's length is stored clamped to it
    assertEquals(500, loaded.getSection(1).writePos);
    // 200 is below section 0's end of 499, so that section still has bytes left to fetch.
    assertTrue(loaded.getSection(0).currentPos < loaded.getSection(0).getEndPos());
  }

  @Test
  public void recordForAnotherSizeOrSectionCountIsRefused()
  {
    String dir = tmp.getRoot().getAbsolutePath();
    twoSections(dir, 10, 10).save(1000, 2);
    SectionFileStore loaded = new SectionFileStore();
    assertFalse(loaded.tryLoad(dir, "a.bin", 800, 2));
    assertFalse(loaded.tryLoad(dir, "a.bin", 1000, 3));
    assertFalse(loaded.tryLoad(dir, "missing.bin", 1000, 2));
  }

  @Test
  public void finishedOnlyWhenEverySectionIsWrittenToTheEnd()
  {
    String dir = tmp.getRoot().getAbsolutePath();
    // Section 1 at 499 of its 500 bytes is one short, so the store is not finished; a store with
    // no sections never counts as finished.
    assertFalse(twoSections(dir, 500, 499).isFinished(1000));
    assertTrue(twoSections(dir, 500, 500).isFinished(1000));
    assertFalse(new SectionFileStore().isFinished(1000));
  }
}
