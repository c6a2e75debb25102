/*
 * Saves open browser tabs to per-tab files in a data directory and, on the next launch, reads them
 * back and reopens them through the engine. initialize must run first: it expires stale files,
 * reads the shared "commonData" record left by the last session into the page stack's state, and
 * sets dataDir, which saves and loads check before doing anything. Page files and commonData are
 * written by runnables posted to RoutineDaemon2, and pages are loaded once through ensureLoaded
 * before restoring or saving common data. The mark methods record how this session ends in
 * commonStack and persist it; the is methods report the state recovered into pageStack.
 */
package com.tencent.mtt.browser.engine.abnormalrecovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.browserirob.R;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TabManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AbnormalRecoveryManager {
  private static final String abnormalDir = BrowserFileHelper.getDataDir() + "/abnormal";
  private static AbnormalRecoveryManager instance = null;

  private RecoveryStack pageStack = new RecoveryStack();
  private RecoveryStack commonStack = new RecoveryStack();

  /**
   * Id of the tab that was current last session, read from commonData; loadPages matches it
   * against page file names to set the stack's current index.
   */
  private int currentPageId = -1;
  private int savedSelectedIndex = 0;
  private boolean loaded = false;
  boolean saveDisabled = false;
  private boolean ignoreRecovery = false;
  /**
   * Hash of the URL first reopened by restorePages; 0 means nothing was restored, and
   * saveCommonData compares the live page's URL against it.
   */
  private int currentUrlHash = 0;

  String dataDir = null;

  private class PendingSave {
    public AbnormalPageData data;
    public String fileName;
  }

  public static AbnormalRecoveryManager getInstance() {
    if (instance == null) instance = new AbnormalRecoveryManager();
    return instance;
  }

  /**
   * Each file holds an int length, that many JCE bytes and an int marker. A bad length, a wrong
   * marker or an I/O error ends the whole load, keeping the pages already appended and skipping
   * all later files.
   */
  private void loadPages(RecoveryStack stack) throws IOException {
    DataInputStream stream = null;
    if (dataDir == null) return;

    File dirHandle = new File(dataDir);
    File[] files = dirHandle.listFiles();
    if (files == null || files.length <= 0) return;

    // Sorting orders pages by file name, and the names are tab ids compared as strings, so "10"
    // comes before "9".
    Arrays.sort(files);
    ArrayList<AbnormalPageData> pages = stack.getPages();
    stack.setSelectedIndex(savedSelectedIndex);

    byte[] buffer = null;

    for (int i = 0; i < files.length; i++) {
      if (files[i].getName().equals("commonData")) continue;

      try {
        stream = new DataInputStream(FileUtils.openInputStream(files[i]));
        int len = stream.readInt();

        // A length larger than the file itself cannot be a real record, so it is rejected before
        // the buffer is sized from it.
        if (len <= 0 || len > files[i].length()) return;

        // The buffer is reused across files; when it is larger than this record, it is zero-filled
        // so bytes from an earlier file never trail the payload.
        if ((buffer == null) || (buffer.length < len)) {
          buffer = new byte[len];
        } else {
          Arrays.fill(buffer, (byte) 0);
        }

        stream.read(buffer, 0, len);
        int flag = stream.readInt();

        // a record is only complete when the trailer marker follows the payload
        if (flag != 0xdeadc0de) {
          return;
        }

        JceInputStream in = new JceInputStream(buffer);
        in.setServerEncoding("utf8");

        AbnormalPageData data = new AbnormalPageData();
        data.readFrom(in);
        pages.add(data);

        // pages.size() - 1 is the position just added, so the current index points at the page
        // whose file is named after currentPageId.
        if (files[i].getName().equals(String.valueOf(currentPageId))) {
          stack.setCurrentIndex(pages.size() - 1);
        }
      } catch (IOException e) {
        return;
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (Exception e) {
          }
        }
      }
    }
  }

  /**
   * The work runs later on the RoutineDaemon2 thread, so saveDisabled and dataDir are checked when
   * it runs rather than when it is queued; markInterrupted can thus stop saves that are already
   * posted.
   */
  private void savePage(final PendingSave pending) {
    Runnable r = new Runnable() {
      public void run() {
        if (saveDisabled || pending.data == null || dataDir == null) return;
        DataOutputStream stream = null;

        try {
          JceOutputStream out = new JceOutputStream();

          out.setServerEncoding("UTF-8");
          pending.data.writeTo(out);

          byte[] buffer = out.toByteArray();
          File f = new File(dataDir, pending.fileName);
          // The old file for the same tab is removed first, so each tab keeps one record,
          // rewritten in full.
          if (f.exists()) f.delete();
          f.createNewFile();
          stream = new DataOutputStream(FileUtils.openOutputStream(f));
          stream.writeInt(buffer.length);
          stream.write(buffer);
          // loadPages checks this trailing marker, so a file cut off before this write counts as
          // incomplete.
          stream.writeInt(0xdeadc0de);
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
          BrowserEngine.getInstance().clearMemory(0);
        } finally {
          if (stream != null) {
            try {
              stream.close();
            } catch (IOException e) {
            }
          }
        }

      }
    };

    RoutineDaemon2.getInstance().post(r);
  }

  /**
   * Loads only once: loaded is set before loading, so a failed load is not retried. After loading,
   * every page file is deleted while commonData is kept, leaving the pages only in memory. Returns
   * whether any page has a non-empty URL; if none does, the page stack's state becomes 1000.
   */
  private boolean ensureLoaded() {
    boolean foundPage = false;

    if (loaded) return true;

    loaded = true;

    try {
      loadPages(pageStack);
    } catch (IOException e) {
    } finally {
      clearFiles(false);
    }

    ArrayList<AbnormalPageData> lst = pageStack.getPages();

    for (AbnormalPageData data : lst) {
      if (!TextUtils.isEmpty(data.getCurrentUrl())) {
        foundPage = true;
        break;
      }
    }

    if (!foundPage) {
      pageStack.setState(1000);
    }

    return foundPage;
  }

  public void deletePage(int id) {
    if (dataDir == null) return;
    File f = new File(dataDir, String.valueOf(id));
    if (f.exists()) f.delete();
  }

  /**
   * Writes commonData only when the index or the selected index actually changed, so repeated
   * calls with the same values cost no disk write.
   */
  public void updateIndexes(int index, int selectedIndex) {
    boolean needSave = false;

    if (index != commonStack.getCurrentIndex()) {
      needSave = true;
      commonStack.setCurrentIndex(index);
    }

    if (selectedIndex != commonStack.getSelectedIndex()) {
      needSave = true;
      commonStack.setSelectedIndex(selectedIndex);
    }

    if (needSave) saveCommonData();
  }

  /**
   * A page with an empty restore URL is still saved, with an empty URL and title, which
   * ensureLoaded later treats as no page.
   */
  public void savePage(BrowserTab tab) {
    BrowserPage p = tab.getCurrentPage();
    if (p == null) return;

    AbnormalPageData data = new AbnormalPageData();

    String url = p.getRestoreUrl();
    if (!TextUtils.isEmpty(url)) {
      String title = p.getTitle();
      data.setCurrentUrl(url);
      // A null or blank title falls back to a string resource.
      if (title == null || "".equals(title.trim())) {
        title = ResourceHelper.getStringById(R.string.a3);
      }
      data.setCurrentTitle(title);

      // The tab writes into the same Bundle that writeTo later reads the index and history from.
      tab.writeState(data.getExtras());
    }

    PendingSave pendingSave = new PendingSave();
    pendingSave.data = data;
    pendingSave.fileName = String.valueOf(tab.getId());

    savePage(pendingSave);
  }

  public void savePageWithBundle(BrowserTab tab, Bundle bundle) {
    if (tab == null || bundle == null) return;
    AbnormalPageData data = new AbnormalPageData();
    data.setCurrentUrl(bundle.getString("currentUrl"));
    data.setCurrentTitle(bundle.getString("currentTitle"));
    // The given bundle becomes the page's extras, so its index, history and dataVersion entries
    // are what get written.
    data.setExtras(bundle);

    PendingSave pendingSave = new PendingSave();
    pendingSave.data = data;
    pendingSave.fileName = String.valueOf(tab.getId());

    savePage(pendingSave);
  }

  /**
   * Uses the static directory path rather than dataDir, so it also works before initialize; with
   * false, commonData is kept.
   */
  public void clearFiles(boolean deleteCommonFile) {
    File dirHandle = new File(AbnormalRecoveryManager.abnormalDir);
    File[] files = dirHandle.listFiles();
    if (files == null || files.length <= 0) return;

    for (int i = 0; i < files.length; i++) {
      if (deleteCommonFile || !files[i].getName().equals("commonData")) {
        files[i].delete();
      }
    }
  }

  /**
   * Set before initialize when this launch opens a page of its own: the previous session is then
   * not restored, and its files are dropped so they do not mix with this session's saves.
   */
  public void setIgnoreRecovery(boolean ignore) {
    ignoreRecovery = ignore;
  }

  public void initialize() {
    File dirHandle, commonPage;
    long diff;
    Time timeStamp = new Time();
    Time timeStamp2 = new Time();
    boolean clean = false;

    // Runs only once, because dataDir is set on the first call.
    if (dataDir != null) return;

    dataDir = AbnormalRecoveryManager.abnormalDir;
    // commonStack starts in state 1001, which saveCommonData writes unless a mark method changes
    // it.
    commonStack.setState(1001);

    dirHandle = new File(dataDir);
    commonPage = new File(dataDir, "commonData");


    // A plain file sitting where the directory should be is removed so that mkdirs can create the
    // directory.
    if (dirHandle.isFile()) {
      dirHandle.delete();
    }
    if (!dirHandle.exists()) {
      dirHandle.mkdirs();
    } else {
      timeStamp.setToNow();
      timeStamp2.set(dirHandle.lastModified());
      // diff is whole hours since the directory last changed. On the same day, saved at 02:30 and
      // now 05:00 gives diff 2, with saved hour 2 below 4 and the current hour at least 4, so
      // files are cleared; saved at 03:00 and now 04:30 gives diff 1, so they are kept. On any
      // other day they are cleared once the current hour is 4 or later.
      diff = timeStamp.toMillis(false) - timeStamp2.toMillis(false);
      diff /= 3600000;

      // saved pages expire once 4 o'clock has passed since they were written
      if (timeStamp2.yearDay == timeStamp.yearDay && timeStamp2.year == timeStamp.year) {
        if (diff >= 2 && timeStamp2.hour < 4 && timeStamp.hour >= 4) {
          clean = true;
        }
      } else if (timeStamp.hour >= 4) {
        clean = true;
      }

      if (clean || ignoreRecovery) {
        clearFiles(true);
      } else if (commonPage.exists()) {
        DataInputStream stream = null;
        try {
          stream = new DataInputStream(FileUtils.openInputStream(commonPage));

          // The record holds four values in the order saveCommonData writes them: current index,
          // state, selected index and a flag.
          currentPageId = stream.readInt();
          int dirtyState = stream.readInt();
          savedSelectedIndex = stream.readInt();
          pageStack.setState(dirtyState);
          boolean inRecovery = stream.readBoolean();
          // A true flag overrides whatever state was saved with 1001.
          if (inRecovery) {
            pageStack.setState(1001);
          }
        } catch (IOException e) {

        } finally {
          if (stream != null) {
            try {
              stream.close();
            } catch (IOException e) {
            }
          }
        }

        // commonData is read once and then removed; if no other files remain in the directory,
        // there is nothing to restore and the state becomes 1000.
        commonPage.delete();
        if (new File(dataDir).list().length <= 0) pageStack.setState(1000);
      }
    }
  }

  public void saveCurrentTab() {
    BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
    if (tab != null) savePage(tab);
  }

  public void saveCommonData() {
    Runnable r = new Runnable() {
      public void run() {
        File f;
        DataOutputStream stream = null;

        // Makes sure the previous session's pages are loaded into memory, and their files cleared,
        // before commonData is rewritten.
        if (!loaded) ensureLoaded();

        f = new File(dataDir, "commonData");

        try {
          if (f.exists()) f.delete();
          f.createNewFile();
          stream = new DataOutputStream(FileUtils.openOutputStream(f));

          stream.writeInt(commonStack.getCurrentIndex());
          stream.writeInt(commonStack.getState());
          stream.writeInt(commonStack.getSelectedIndex());

          String currentUrl = null;
          BrowserPage p = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
          if (p != null) currentUrl = p.getRestoreUrl();
          // The flag is true only when a page was restored (hash not 0) and the current window
          // still shows that same URL.
          if (currentUrl != null)
            stream.writeBoolean(currentUrlHash != 0 && currentUrlHash == currentUrl.hashCode());
          else
            stream.writeBoolean(false);
        } catch (IOException e) {
        } finally {
          if (stream != null) {
            try {
              stream.close();
            } catch (IOException e) {
            }
          }
        }
      }
    };

    RoutineDaemon2.getInstance().post(r);
  }

  /**
   * Restoring pages and initialising the download manager run in that order on the RoutineDaemon2
   * thread.
   */
  public void restorePagesAsync() {
    Runnable r = new Runnable() {
      public void run() {
        restorePages();
        BrowserEngine.getInstance().getDownloadManager().init();
      }
    };

    RoutineDaemon2.getInstance().post(r);
  }

  /**
   * Sends one open message for the current page, then one for each other page in stack order, then
   * switches to the selected tab. Message 55 is sent on the early-return path as well as at the
   * end.
   */
  void restorePages() {
    BrowserEngine engine;
    ArrayList<AbnormalPageData> pages;
    int i, pageCount, index, selectedIndex;

    if (!loaded) ensureLoaded();

    engine = BrowserEngine.getInstance();
    pages = pageStack.getPages();
    pageCount = pages.size();
    index = pageStack.getCurrentIndex();
    selectedIndex = pageStack.getSelectedIndex();

    // An out-of-range current index or an empty stack skips reopening entirely.
    if ((index >= pageCount) || pageCount <= 0) {
      engine.getHandler().sendEmptyMessage(55);
      return;
    }

    // An out-of-range selected index falls back to the first tab.
    if (selectedIndex < 0 || selectedIndex >= pageCount) selectedIndex = 0;

    AbnormalPageData data = pages.get(index);
    Bundle b = data.getExtras();
    // Worked cases for the check below: dataVersion 2 with the alternate core on gives true ==
    // true, so mode 25 and no Bundle; version 2 with it off gives true == false, so mode 19 keeps
    // the Bundle.
    byte loadMode = 19;

    // saved state is dropped when its data version matches the engine setting
    if (b.getInt("dataVersion") == 2 == EngineConfig.getInstance().isAlternateCore()) {
      loadMode = 25;
      b = null;
    }

    engine.sendOpenUrlMessage(data.getCurrentUrl(), 1, loadMode, b);
    // Recorded so saveCommonData can tell whether this page is still the current one.
    currentUrlHash = data.getCurrentUrl().hashCode();

    for (i = 0; i < pageCount; i++) {
      data = pages.get(i);
      if (i != index) {
        b = data.getExtras();
        // In mode 25 the other pages also open without their saved state, matching the first page.
        if (loadMode == 25) b = null;
        engine.sendOpenUrlMessage(data.getCurrentUrl(), 15, loadMode, b);
      }
    }

    engine.sendTabSwitchMessage(selectedIndex);
    engine.getHandler().sendEmptyMessage(55);
  }

  /**
   * These four checks read the state that initialize took from commonData or that ensureLoaded
   * set.
   */
  public boolean isInterrupted() {
    return pageStack.getState() == 1003;
  }

  public boolean isRecovering() {
    return pageStack.getState() == 1002;
  }

  public boolean isDirtyExit() {
    return pageStack.getState() == 1004;
  }

  public boolean isCleanExit() {
    return pageStack.getState() == 1001;
  }

  /**
   * Schedules a refresh push only when the state is 1001 and the current tab was not opened with a
   * load mode that LaunchController treats as special.
   */
  public void checkRestoreTab() {
    if (!loaded) ensureLoaded();

    TabManager tabManager = BrowserEngine.getInstance().getTabManager();
    BrowserTab tab = tabManager.getCurrentTab();
    if (isCleanExit() && tab != null && !LaunchController.isSpecialKeyCode(tab.getLoadMode())) {
      tabManager.scheduleRefreshPush();
    }
  }

  public void markRecovering() {
    commonStack.setState(1002);
    saveCommonData();
  }

  public void markCleanExit() {
    commonStack.setState(1001);
    saveCommonData();
  }

  /**
   * Marks a dirty exit only when the directory holds files; otherwise the state is left unchanged.
   */
  public void markDirtyExit() {
    if (dataDir == null) return;

    File dirHandle = new File(dataDir);
    File[] files = dirHandle.listFiles();
    if (files == null || files.length <= 0) return;

    commonStack.setState(1004);
    saveCommonData();
  }

  public void markInterrupted() {
    // When a restart is pending and no exit was requested, state 1003 is saved. Otherwise, later
    // page saves are disabled and every file, commonData included, is deleted so nothing is
    // restored.
    if (ShutManager.restartOnExit == 1 && !ShutManager.exitRequested) {
      commonStack.setState(1003);
      saveCommonData();
    } else {
      saveDisabled = true;
      clearFiles(true);
    }

  }
}
