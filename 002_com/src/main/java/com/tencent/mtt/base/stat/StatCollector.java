/*
 * Keeps a rolling log of the last 50 user actions and key presses with their timestamps, plus a
 * set of novel payment fields, and turns them into report strings. recordAction and recordKey
 * write an action code and the current time into two parallel ring buffers at the same index under
 * the object lock. buildReport later reads those buffers, optionally merges them with a saved
 * history string from EngineConfig, and can append a flag bitmask and "<br>"-separated debug
 * lines. Log entries take the form "###<time> <code>", and one lazily created instance is shared
 * by all callers.
 */
package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StatCollector
{
  /**
   * Public and static, so any caller can set it; when non-empty, buildReport appends it as a
   * FunctionArgs line to every report.
   */
  public static String functionArgs = "";
  /**
   * Appended as an AnrExtraMsg line by buildDebugInfo only when non-empty.
   */
  private static String anrExtraMsg = "";
  private static StatCollector instance = null;
  private final int capacity = 50;
  private final String separator = " ";
  private final String entryPrefix = "###";
  private final String fieldSeparator = ";";
  private final String lineBreak = "<br>";
  /**
   * Code from the last recordAction call, -1 until then; recordKey leaves it unchanged. Values 702
   * and 703 let the launcher line appear in the debug info.
   */
  private int lastAction;
  private String launcher;
  /**
   * Action codes; slot i pairs with slot i of longCache because both are written together under
   * the lock.
   */
  private RingBuffer<Integer> intCache = new RingBuffer<>(Integer.class, 50);
  /**
   * The pay and novel fields are filled by callers and read only by buildNovelPayMap; -1 (or -1.0)
   * marks an unset value, which reset restores.
   */
  public float payBalance;
  public int payCode;
  public int payLevel;
  public float payLimit;
  public int payMode;
  public String novelKey;
  public float payRatio;
  public float payScale;
  public int paySlot;
  public int payState;
  /**
   * Epoch-millisecond times for the codes in intCache; reads consult only intCache's wrapped flag
   * and cursor, since both buffers advance in lockstep.
   */
  private RingBuffer<Long> longCache = new RingBuffer<>(Long.class, 50);

  public StatCollector()
  {
    this.lastAction = -1;
    this.launcher = "";
    this.novelKey = "";
    this.paySlot = -1;
    this.payLevel = -1;
    this.payMode = -1;
    this.payState = -1;
    this.payCode = -1;
    this.payRatio = -1.0F;
    this.payScale = -1.0F;
    this.payBalance = -1.0F;
    this.payLimit = -1.0F;
  }

  /**
   * Lazily creates the single shared instance; the method lock keeps two threads from each
   * creating one.
   */
  public static synchronized StatCollector getInstance()
  {
    if (instance == null)
      instance = new StatCollector();
    return instance;
  }

  /**
   * Merges the session start marker and, if requested, the buffered actions with entries parsed
   * from savedEntries, keyed by timestamp, and emits them in ascending time. Because parseEntries
   * runs last, a saved entry with the same millisecond replaces a buffered one; two buffered
   * actions in one millisecond also keep only the later slot.
   */
  private String buildEntryString(boolean includeCached, String savedEntries)
  {
    StringBuilder builder = new StringBuilder("");
    HashMap<Long, String> entries = new HashMap<>();
    if (includeCached)
    {
      // The session start time is tagged with code 5201 so the report shows where the current run
      // began.
      entries.put(StatStore.getInstance().startTime, String.valueOf(5201));
      for (int i = 0; i < 50; i++)
      {
        Integer action = this.intCache.get(i);
        Long time = this.longCache.get(i);
        if ((action == null) || (time == null))
          continue;
        entries.put(time, String.valueOf(action));
      }
    }
    parseEntries(savedEntries, entries);
    Object[] keys = entries.keySet().toArray();
    // Keys are Long objects, so Arrays.sort uses their natural order; times 300, 100, 200 come out
    // as ###100, ###200, ###300.
    Arrays.sort(keys);
    for (int j = 0; j < keys.length; j++)
      builder.append("###").append(keys[j]).append(" ").append(entries.get(keys[j]));
    return builder.toString();
  }

  // Parses "###<time> <value>" entries into the map
  private void parseEntries(String text, HashMap<Long, String> entries)
  {
    if ((text != null) && (entries != null))
    {
      // Splitting "###100 5101###200 702" gives an empty first part, skipped below, then "100
      // 5101" and "200 702", stored as 100→"5101" and 200→"702".
      String[] parts = text.split("###");
      if (parts != null)
      {
        for (int i = 0; i < parts.length; i++)
        {
          if (!TextUtils.isEmpty(parts[i]))
          {
            int spaceIndex = parts[i].indexOf(" ");
            // Parts without a space are dropped; a non-numeric time throws NumberFormatException,
            // which is caught so only that part is lost.
            if (spaceIndex != -1)
              try
              {
                entries.put(Long.valueOf(parts[i].substring(0, spaceIndex)), parts[i].substring(spaceIndex + 1));
              }
              catch (Exception e)
              {
              }
          }
        }
      }
    }
  }

  /**
   * Builds the environment lines for the debug part of a report, each followed by "<br>", leaving
   * out items whose value is empty. If the video manager is unavailable the whole result is an
   * empty string, leading "<br>" included.
   */
  private String buildDebugInfo()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<br>");
    IQbVideoManager videoManager = VideoPlayerManager.getInstance().getQbVideoManager();
    String result;
    if (videoManager == null)
      result = "";
    else
    {
      String wonderVersion;
      // -1 from getWonderVersion means no version, so that line is skipped.
      if (-1 != videoManager.getWonderVersion())
        wonderVersion = "WonderPlayVersion=" + String.valueOf(videoManager.getWonderVersion());
      else
        wonderVersion = "";
      if (!TextUtils.isEmpty(wonderVersion))
        builder.append(wonderVersion).append("<br>");
      int soSize = QBZipPluginSessionManager.getInstance(BrowserEngine.getInstance().getContext()).getSOSize(2);
      String qvodSize;
      if (soSize > 0)
        qvodSize = "QVOD size is " + String.valueOf(soSize);
      else
        qvodSize = "";
      if (!TextUtils.isEmpty(qvodSize))
        builder.append(qvodSize).append("<br>");
      String apn;
      if (!TextUtils.isEmpty(Apn.getApnNameWithBSSID(Apn.getApnType(false))))
        apn = "Apn=" + Apn.getApnName(Apn.getApnType(false));
      else
        apn = "";
      if (!TextUtils.isEmpty(apn))
        builder.append(apn).append("<br>");
      if (EngineConfig.getInstance().isX5Enabled())
      {
        String x5Version;
        if (!TextUtils.isEmpty(X5WebCoreEngine.getInstance().getCoreVersion()))
          x5Version = "x5version=" + X5WebCoreEngine.getInstance().getCoreVersion();
        else
          x5Version = "";
        if (!TextUtils.isEmpty(x5Version))
          builder.append(x5Version).append("<br>");
      }
      String qq;
      if (BrowserEngine.getInstance().getAccountManager().isQQLogin())
        qq = "qq=" + BrowserEngine.getInstance().getAccountManager().getQQNumber();
      else
        qq = "";
      if (!TextUtils.isEmpty(qq))
        builder.append(qq).append("<br>");
      String uaLabel = getUaLabel();
      if (!TextUtils.isEmpty(uaLabel))
        builder.append("ua=" + uaLabel).append("<br>");
      // The launcher is shown only when the last recorded action was 702 or 703 and a launcher has
      // been set.
      if (((this.lastAction == 702) || (this.lastAction == 703)) && (!TextUtils.isEmpty(this.launcher)))
        builder.append("launcher=" + this.launcher).append("<br>");
      if (!TextUtils.isEmpty(anrExtraMsg))
        builder.append("AnrExtraMsg=" + anrExtraMsg).append("<br>");
      result = builder.toString();
    }
    return result;
  }

  /**
   * Maps user agent modes 0 to 3 to a string resource; any other mode yields "", which makes
   * buildDebugInfo omit the ua line.
   */
  private String getUaLabel()
  {
    String label = "";
    switch (BrowserEngine.getInstance().getPreferences().getUserAgentMode())
    {
    case 0:
      label = ResourceHelper.getStringById(R.string.ax0);
      break;
    case 1:
      label = ResourceHelper.getStringById(R.string.ax1);
      break;
    case 2:
      label = ResourceHelper.getStringById(R.string.ax2);
      break;
    case 3:
      label = ResourceHelper.getStringById(R.string.ax4);
      break;
    default:
      break;
    }
    return label;
  }

  /**
   * Lists the start marker and the buffered entries oldest first, without the saved history.
   * Before the buffer wraps, slots 0 to 49 are already in write order and empty slots are skipped
   * as null. After wrapping, reading starts at the cursor, the oldest slot, and walks the ring;
   * with cursor 10 it reads slots 10 to 49, then 0 to 9. The cursor takes 50 steps and so ends
   * where it began, leaving the next add to overwrite the oldest slot. longCache is read at the
   * same j.
   */
  private synchronized String buildCachedEntries()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("###").append(StatStore.getInstance().startTime).append(" ").append(5201);
    for (int i = 0; i < 50; i++)
    {
      int j = i;
      // Once the buffer has wrapped, read on from the cursor
      if (this.intCache.wrapped)
      {
        if (this.intCache.cursor >= this.intCache.capacity)
          this.intCache.cursor = 0;
        j = this.intCache.cursor;
        this.intCache.cursor = (1 + this.intCache.cursor);
      }
      Integer action = this.intCache.get(j);
      Long time = this.longCache.get(j);
      if ((action == null) || (time == null))
        continue;
      builder.append("###").append(time).append(" ").append(action);
    }
    return builder.toString();
  }

  /**
   * Packs settings and state into a bitmask returned as a decimal string; with only the base flag
   * and a QQ login, i is 1 | 64 = 65 and the result is "65".
   */
  private String buildFlagString()
  {
    int i = 0;
    PublicSettings searchSettings = BrowserEngine.getInstance().getSettings();
    AppSettings appSettings = BrowserEngine.getInstance().getPreferences();
    if (searchSettings.isBaseFlagEnabled())
      i = 0x0 | 0x1;
    if (searchSettings.isStatN140Enabled())
      i |= 2;
    if (appSettings.isStatN13Enabled())
      i |= 4;
    if (appSettings.isStatN395Enabled())
      i |= 8;
    if (appSettings.isStatN94Enabled())
      i |= 16;
    if (searchSettings.isStatH13Enabled())
      i |= 32;
    if (BrowserEngine.getInstance().getAccountManager().isQQLogin())
      i |= 64;
    if (appSettings.isStatN76Enabled())
      i |= 1024;
    if (appSettings.isStatN90Enabled())
      i |= 128;
    if (appSettings.getStatH8Mode() == 2)
      i |= 256;
    // -1 means no N234 value is set.
    if (appSettings.getStatN234Value() != -1)
      i |= 512;
    if (appSettings.isStatN92Enabled())
      i |= 2048;
    if (EngineConfig.getInstance().isX5Enabled())
      i |= 4096;
    if ((VideoPlayerManager.hasInstance()) && (VideoPlayerManager.getInstance().getBarrageStatus() == 1))
      i |= 16384;
    return String.valueOf(i);
  }

  /**
   * includeSaved takes precedence: it merges the saved history, adding the buffered actions only
   * when includeCached is true; otherwise includeCached alone gives the buffered actions. The
   * debug part starts with "###;", then the flag mask, ";" and the debug lines, e.g. "###;65;"
   * followed by the "<br>" lines.
   */
  public String buildReport(boolean includeCached, boolean includeSaved, boolean includeDebug)
  {
    StringBuilder builder = new StringBuilder();
    if (includeSaved)
      builder.append(buildEntryString(includeCached, EngineConfig.getInstance().getActionHistory()));
    else if (includeCached)
      builder.append(buildCachedEntries());
    if (includeDebug)
    {
      builder.append("###").append(";").append(buildFlagString());
      builder.append(";").append(buildDebugInfo());
    }
    if (!TextUtils.isEmpty(functionArgs))
      builder.append("FunctionArgs=" + functionArgs).append("<br>");
    return builder.toString();
  }

  /**
   * Writes code and time together under the lock so their slots stay paired, and keeps the code
   * for the launcher check in buildDebugInfo.
   */
  public synchronized void recordAction(int action)
  {
    this.intCache.add(Integer.valueOf(action));
    this.longCache.add(Long.valueOf(System.currentTimeMillis()));
    this.lastAction = action;
  }

  public void setLauncher(String launcher)
  {
    this.launcher = launcher;
  }

  /**
   * Restores only the pay and novel fields to their unset values; the action buffers, lastAction
   * and launcher are kept.
   */
  public void reset()
  {
    this.novelKey = "";
    this.paySlot = -1;
    this.payLevel = -1;
    this.payMode = -1;
    this.payState = -1;
    this.payCode = -1;
    this.payRatio = -1.0F;
    this.payScale = -1.0F;
    this.payBalance = -1.0F;
    this.payLimit = -1.0F;
  }

  /**
   * Translates the Android key codes BACK (4), MENU (82), SEARCH (84), VOLUME_UP (24) and
   * VOLUME_DOWN (25) into action codes 5101 to 5105 and buffers them like recordAction, but
   * without updating lastAction; other keys are ignored.
   */
  public synchronized void recordKey(int keyCode)
  {
    int i;
    if (keyCode == 4)
      i = 5101;
    else if (keyCode == 82)
      i = 5102;
    else if (keyCode == 84)
      i = 5105;
    else if (keyCode == 24)
      i = 5103;
    else if (keyCode == 25)
      i = 5104;
    else
      i = -1;
    if (-1 != i)
    {
      this.intCache.add(Integer.valueOf(i));
      this.longCache.add(Long.valueOf(System.currentTimeMillis()));
    }
  }

  /**
   * Joins the pay fields with "w" after the "NovelPayw" prefix and ends with the current time in
   * milliseconds; the map holds that one string under novelKey. With all fields unset the value is
   * "NovelPayww-1w-1w-1w-1w-1w-1.0w-1.0w-1.0w-1.0w" followed by the time.
   */
  public Map<String, String> buildNovelPayMap()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("NovelPayw");
    buffer.append(this.novelKey).append("w").append(this.paySlot).append("w").append(this.payLevel).append("w");
    buffer.append(this.payMode).append("w").append(this.payState).append("w").append(this.payCode).append("w");
    buffer.append(this.payRatio).append("w").append(this.payScale).append("w").append(this.payBalance).append("w");
    buffer.append(this.payLimit).append("w");
    buffer.append(System.currentTimeMillis());
    Map<String, String> map = new HashMap<>();
    map.put(this.novelKey, buffer.toString());
    return map;
  }

  /**
   * Fixed-size circular store for the action and time logs; unwritten slots stay null, and get
   * returns null for an index outside 0 to capacity-1.
   */
  public class RingBuffer<T>
  {
    private T[] items;
    public int capacity = 0;
    public int cursor = 0;
    public boolean wrapped = false;

    public RingBuffer(Class<T> type, int size)
    {
      this.capacity = size;
      // A size below 1 would leave no slot to write, so it is rejected.
      if (this.capacity < 1)
        throw new RuntimeException();
      this.items = (T[]) Array.newInstance(type, size);
      this.cursor = 0;
    }

    public T get(int index)
    {
      T item = null;
      if ((index >= 0) && (index < this.capacity))
        item = this.items[index];
      return item;
    }

    /**
     * The wrap check runs before writing, so after exactly capacity adds the cursor equals
     * capacity and wrapped is still false; the next add sets wrapped and writes slot 0. Readers
     * treat the cursor as the oldest slot only once wrapped is true.
     */
    public void add(T item)
    {
      if (this.cursor >= this.capacity)
      {
        this.wrapped = true;
        this.cursor = 0;
      }
      this.items[this.cursor] = item;
      this.cursor = (1 + this.cursor);
    }
  }
}
