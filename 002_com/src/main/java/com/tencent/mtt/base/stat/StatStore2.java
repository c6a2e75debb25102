/*
 * Groups pending statistics records by kind in maps and lists, keyed by strings or ints, so they
 * can build up between uploads. resetMaps empties every container, and snapshot copies them under
 * the object lock so a caller can work on the copy while this store keeps changing. countPending
 * prunes finished requests from the performance records before counting what is left, and buildKey
 * forms composite string keys.
 */
package com.tencent.mtt.base.stat;

import MTT.ArticlePvInfo;
import MTT.CommContentPV;
import MTT.ETPV;
import MTT.LightAppAction;
import MTT.OfflineInfo;
import MTT.PerformanceStat;
import MTT.ReadOpInfo;
import MTT.ReadPvInfo;
import MTT.ReqRecord;
import MTT.STCommonAppInfo;
import MTT.STPV;
import MTT.STTotal;
import MTT.StatInfo;
import MTT.TPkgStatAdvOp;
import MTT.TPkgStatColumnOp;
import MTT.TPkgStatPkgOp;
import MTT.TPkgYybReport;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds pending stat records grouped by kind. count, createTime and header go along with the
 * records.
 */
public class StatStore2
{
  public ArrayList<STCommonAppInfo> commonApps;
  public ArrayList<Integer> loginTimeCosts;
  public HashMap<String, LightAppAction> lightAppActions;
  public ArrayList<VideoStatPlayInfo> videoPlays;
  /**
   * Same text as the default header.
   */
  private final String defaultVersion = "000000";
  public HashMap<String, UserBehaviorPV> userBehaviors;
  public HashMap<String, CommContentPV> contentPvs;
  public int count = 0;
  public HashMap<String, TPkgStatAdvOp> advOps;
  public HashMap<Integer, ArticlePvInfo> articlePvs;
  public HashMap<String, TPkgStatColumnOp> columnOps;
  public HashMap<String, ETPV> etPvs;
  public HashMap<String, OfflineInfo> offlineInfos;
  public HashMap<String, TPkgStatPkgOp> pkgOps;
  public HashMap<String, PerformanceStat> perfStats;
  public HashMap<String, ReadPvInfo> readPvs;
  public HashMap<Integer, ReadOpInfo> readOps;
  public HashMap<String, STPV> domainPvs;
  public HashMap<String, StatInfo> statInfos;
  public HashMap<String, CommStatData> commDatas;
  public HashMap<String, STTotal> totals;
  public long createTime = 0L;
  public String header = "000000";
  public HashMap<String, TPkgYybReport> yybReports;
  /** The file slot (index mod 5) this store is saved in. */
  public int dataIndex = 0;

  public StatStore2()
  {
    this.loginTimeCosts = new ArrayList();
    this.lightAppActions = new HashMap();
    // After this no container field is null, so callers can add to them directly; count,
    // createTime and dataIndex keep their initial 0.
    resetMaps();
  }

  /**
   * Joins the parts as prefix#type#name followed by suffix with no separator, writing the byte as
   * a decimal number; ("pv", 3, "home", "_1") gives "pv#3#home_1".
   */
  public static String buildKey(String prefix, byte type, String name, String suffix)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(prefix).append('#').append(type).append('#').append(name).append(suffix);
    return buffer.toString();
  }

  /**
   * Replaces every container and restores header to "000000". count and createTime are not
   * touched.
   */
  private synchronized void resetMaps()
  {
    this.header = "000000";
    this.totals = new HashMap();
    this.domainPvs = new HashMap();
    this.etPvs = new HashMap();
    this.userBehaviors = new HashMap();
    this.loginTimeCosts = new ArrayList();
    this.perfStats = new HashMap();
    this.readPvs = new HashMap();
    this.readOps = new HashMap();
    this.articlePvs = new HashMap();
    this.offlineInfos = new HashMap();
    this.statInfos = new HashMap();
    this.pkgOps = new HashMap();
    this.columnOps = new HashMap();
    this.advOps = new HashMap();
    this.yybReports = new HashMap();
    this.videoPlays = new ArrayList();
    this.lightAppActions = new HashMap();
    this.commonApps = new ArrayList();
    this.contentPvs = new HashMap();
    this.commDatas = new HashMap();
  }

  /**
   * Copies each container into a new one, so later adds or removals here do not affect the copy,
   * though the record objects inside are shared. If copying fails part way, the exception or
   * OutOfMemoryError is swallowed and the copy is returned with empty containers and defaults for
   * the fields not yet reached.
   */
  public synchronized StatStore2 snapshot()
  {
    StatStore2 copy = new StatStore2();
    try
    {
      copy.etPvs = new HashMap(this.etPvs);
      copy.lightAppActions = new HashMap(this.lightAppActions);
      copy.domainPvs = new HashMap(this.domainPvs);
      copy.perfStats = new HashMap(this.perfStats);
      copy.advOps = new HashMap(this.advOps);
      copy.columnOps = new HashMap(this.columnOps);
      copy.pkgOps = new HashMap(this.pkgOps);
      copy.yybReports = new HashMap(this.yybReports);
      copy.articlePvs = new HashMap(this.articlePvs);
      copy.statInfos = new HashMap(this.statInfos);
      copy.offlineInfos = new HashMap(this.offlineInfos);
      copy.readOps = new HashMap(this.readOps);
      copy.readPvs = new HashMap(this.readPvs);
      copy.totals = new HashMap(this.totals);
      copy.userBehaviors = new HashMap(this.userBehaviors);
      copy.loginTimeCosts = new ArrayList(this.loginTimeCosts);
      copy.videoPlays = new ArrayList(this.videoPlays);
      copy.header = new String(this.header);
      copy.count = this.count;
      copy.dataIndex = this.dataIndex;
      copy.lightAppActions = new HashMap(this.lightAppActions);
      copy.createTime = this.createTime;
      copy.commonApps = new ArrayList(this.commonApps);
      copy.contentPvs = new HashMap(this.contentPvs);
      copy.commDatas = new HashMap(this.commDatas);
    }
    catch (Exception e)
    {
    }
    catch (OutOfMemoryError e)
    {
    }
    return copy;
  }

  /** The header as a number, compared with the settings version to decide whether to collect. */
  public int getVersion()
  {
    try
    {
      // The default "000000" parses to 0, as does any header that is not a number.
      return Integer.parseInt(this.header);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  // Drops successful requests and empty entries, then counts the remaining requests
  public synchronized int countPending()
  {
    int total;
    if ((this.perfStats != null) && (this.perfStats.size() >= 1))
    {
      try
      {
        Iterator<Map.Entry<String, PerformanceStat>> iterator = this.perfStats.entrySet().iterator();
        total = 0;
        while (iterator.hasNext())
        {
          // An entry with no request list is removed outright.
          ArrayList<ReqRecord> records = iterator.next().getValue().reqRecords;
          if (records == null)
          {
            iterator.remove();
            continue;
          }
          for (int j = 0; j < records.size(); j++)
          {
            ReqRecord record = records.get(j);
            // A request counts as done only with error code 0 and HTTP status 200; any other
            // request is kept.
            if ((record.errorCode != 0) || (record.statusCode != 200))
              continue;
            records.remove(j);
            // Stepping back keeps the index on the element that shifted into slot j; for [ok,
            // failed, ok] both ok records go and 1 is added to total.
            j--;
          }
          // Entries left with no requests are removed from perfStats.
          if (records.size() < 1)
          {
            iterator.remove();
            continue;
          }
          total = records.size() + total;
        }
      }
      catch (Error e)
      {
        // On an Error the count becomes 0, but removals already made stay in effect.
        total = 0;
      }
    }
    else
      total = 0;
    return total;
  }
}
