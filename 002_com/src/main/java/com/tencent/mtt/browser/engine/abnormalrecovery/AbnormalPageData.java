/*
 * Holds one saved browser page (its URL, title, history index, serialized history entries and an
 * Android Bundle of extra state) and converts it to and from JCE tagged fields 0 to 4. readFrom
 * fills the fields and then mirrors them into the Bundle. writeTo first pulls the index and
 * history back out of the Bundle, so state that other code wrote into the Bundle wins on output.
 * The data version has no field of its own and lives only in the Bundle under "dataVersion".
 */
package com.tencent.mtt.browser.engine.abnormalrecovery;

import android.os.Bundle;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

public final class AbnormalPageData extends JceStruct implements Cloneable {
  /**
   * Prototype passed to the JCE reader so it decodes tag 2 as a list of byte arrays; created
   * lazily on the first read and shared by all instances.
   */
  static ArrayList<byte[]> emptyHistory;

  private String currentUrl = "";

  private int currentIndex = 0;

  private ArrayList<byte[]> historyStack = null;

  private Bundle extras = null;

  private String currentTitle = "";

  public AbnormalPageData() {
    extras = new Bundle();
  }

  private void saveToBundle() {
    extras.putInt("index", currentIndex);
    extras.putSerializable("history", historyStack);
    extras.putString("currentUrl", currentUrl);
    extras.putString("currentTitle", currentTitle);
  }

  /**
   * Reads back only the index and history, and only when their keys exist; the URL and title
   * fields keep whatever was set on them.
   */
  private void restoreFromBundle() {
    if (extras.containsKey("index")) currentIndex = extras.getInt("index");
    if (extras.containsKey("history")) historyStack = (ArrayList<byte[]>) extras.getSerializable("history");
  }

  public Bundle getExtras() {
    return extras;
  }

  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public void setCurrentTitle(String currentTitle) {
    this.currentTitle = currentTitle;
  }

  public String getCurrentUrl() {
    return currentUrl;
  }

  public void setCurrentUrl(String currentUrl) {
    this.currentUrl = currentUrl;
  }

  public Object clone() {
    Object o = null;
    try {
      o = super.clone();
    } catch (CloneNotSupportedException e) {
      assert false;// 不可能发生
    }
    return o;
  }

  public void display(StringBuilder _os, int _level) {
    JceDisplayer _ds = new JceDisplayer(_os, _level);
    _ds.display(this.currentUrl, "mActiveUrl");
    _ds.display(this.currentIndex, "mCurrentIndex");
    _ds.display(this.historyStack, "mHistoryStackData");
  }

  /**
   * Compares URL, index and history contents; title and extras play no part in equality.
   */
  public boolean equals(Object o) {
    boolean ret = false;
    if (null != o) {
      AbnormalPageData other = (AbnormalPageData) o;
      ret = JceUtil.equals(this.currentUrl, other.currentUrl) && JceUtil.equals(this.currentIndex, other.currentIndex) && historyEquals(this.historyStack, other.historyStack);
    }
    return ret;
  }

  /**
   * Byte arrays are compared by content, so two lists holding equal entries match even when the
   * arrays are distinct objects; two null lists are equal, while a single null is not.
   */
  private static boolean historyEquals(ArrayList<byte[]> a, ArrayList<byte[]> b) {
    if (a == null || b == null) return a == b;
    if (a.size() != b.size()) return false;
    for (int i = 0; i < a.size(); i++) {
      if (!Arrays.equals(a.get(i), b.get(i))) return false;
    }
    return true;
  }

  /**
   * Returns 0 for every instance, which stays consistent with equals.
   */
  public int hashCode() {
    try {
      throw new Exception("Need define key first!");
    } catch (Exception e) {
      return 0;
    }
  }

  public void readFrom(JceInputStream _is) {
    try {
      this.setCurrentUrl(_is.readString(0, true));
      this.setCurrentIndex(_is.read(this.currentIndex, 1, true));
      if (emptyHistory == null) {
        emptyHistory = new ArrayList<byte[]>();
        byte[] b = new byte[1];
        b[0] = 0;
        AbnormalPageData.emptyHistory.add(b);
      }
      this.historyStack = (ArrayList<byte[]>) _is.read(emptyHistory, 2, true);
      // The version is stored only in the Bundle, where restorePages later checks it.
      extras.putInt("dataVersion", _is.read(0, 3, true));
      setCurrentTitle(_is.readString(4, true));
    } catch (Exception e) {
    }
    // Runs even after a failed read, so fields read before the failure are still mirrored into the
    // Bundle.
    saveToBundle();
  }

  public void writeTo(JceOutputStream outStream) {
    // Index and history held in the Bundle, for example after a tab wrote its state there, replace
    // the fields before they are written.
    restoreFromBundle();
    try {
      outStream.write(this.currentUrl, 0);
      outStream.write(this.currentIndex, 1);
      outStream.write(this.historyStack, 2);
      outStream.write(this.extras.getInt("dataVersion"), 3);
      outStream.write(this.currentTitle, 4);
    } catch (Exception e) {
    }
  }
}
