/*
 * Gathers browser statistics into one live StatStore2 bucket: page views per domain and per
 * network, native-page views, request and performance metrics, login timings, and many keyed
 * counters that are merged under composite string keys. Page submissions that arrive before a
 * login type (or, for native URLs, a page type) is known are queued in two parallel lists.
 * setLoginType or recordEtPv replays that queue on the RoutineDaemon2 background routine once the
 * missing value is set. flush hands a snapshot of the bucket to StatSaveTask and sends native-view
 * counts through BeaconManager. loadFromFiles reads up to five earlier bucket files back into
 * mCacheList.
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
import MTT.ReadPvStatInfo;
import MTT.ReqRecord;
import MTT.STCommonAppInfo;
import MTT.STPV;
import MTT.STTotal;
import MTT.StatInfo;
import MTT.TPkgStatAdvOp;
import MTT.TPkgStatColumnOp;
import MTT.TPkgStatPkgOp;
import MTT.TPkgYybReport;
import MTT.URLPV;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.x5.X5ProxyService;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.smtt.export.internal.QProxyPolicies;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide collector reached through getInstance. Its counters are mutable maps inside
 * mCurrentData. Many public methods lock on this instance and background runnables lock on it too,
 * but the recordContentPv, recordEtPv, recordLightAppAction, recordCommData, setLoginType and
 * flush paths are not declared synchronized.
 */
public class StatDataManager
{
    private final String        mTag                 = "StatDataManager";

    private static StatDataManager sInstance           = null;

    /**
     * Older buckets: those read back by loadFromFiles and those moved out by rotateData.
     * deleteCacheFile removes entries by dataIndex. The initial capacity of 5 matches the five
     * file slots.
     */
    ArrayList<StatStore2>       mCacheList           = null;

    /**
     * The bucket every record method writes into. It is created on demand by getOrCreateData and
     * replaced by createData or rotateData.
     */
    private StatStore2          mCurrentData         = null;

    /**
     * Start of the open login timing, with -1 meaning none is open. markLoginStart sets it and
     * endLogin reads it, then resets it.
     */
    private long mLoginStartTime         = -1;

    /**
     * Gate for recordPerfStat and recordReqStat. recordPerfStat clears it once the bucket version
     * reaches the proxy settings version, and updateAcceptingStats recomputes it.
     */
    private boolean mAcceptingStats = true;

    /**
     * Current page type, -1 until recordEtPv sees a URLPV whose pageType is not -2. It forms part
     * of the domain page-view key, and native URLs are queued while it is negative.
     */
    private int mPageType = -1;

    /**
     * Counts submitStatWithSource calls that reach the end of the method. When it is already 40
     * the next call runs flush(false) instead of incrementing, so the 41st counted call triggers
     * the flush.
     */
    private int mSubmitCount = 0;

    /**
     * Login type, with -1 meaning not yet known. While it is negative, page submissions are queued
     * instead of recorded. reportLogin sets it back to -1 after each login report.
     */
    private int                 mLoginType           = -1;

    /**
     * Channel and position set together by setChannel. They are attached to the next login report
     * only when the id is non-empty and the position is at least 0, and are cleared after that
     * report.
     */
    private String mChannelId           = "";

    private int mPosId              = -1;

    /**
     * Queued page submissions. Index i here pairs with index i in mPendingFlags, and flushPending
     * refuses to replay the queue when the two sizes differ.
     */
    private ArrayList<PageStatInfo> mPendingStats;               // 未提交的PV
    private ArrayList<Boolean>      mPendingFlags;

    /**
     * True while the queue may hold entries. setLoginType and recordEtPv check it before posting a
     * replay.
     */
    private boolean mHasPending         = false;                 // 是否有正在等待提交的PV

    /**
     * Set by flush(true). From then on, submitStatWithSource records directly even while the login
     * type is unknown. No method in this class sets it back to false.
     */
    private boolean             mFlushing            = false;

    /**
     * Native-page view counts keyed as host_loginType_pageType_flag. reportNativePv sends them and
     * then clears the map.
     */
    private HashMap<String, Integer> mNativePvCounts      = null;

    /**
     * Creates the singleton on first use, without taking a lock.
     */
    public static StatDataManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new StatDataManager();
        }

        return sInstance;
    }

    public static String makeKey(String module, byte commType, String netStatus,
            String serverIP)
    {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(module).append('#').append(commType).append('#')
                .append(netStatus).append(serverIP);

        return strBuf.toString();
    }

    public StatDataManager()
    {
        // Capacity 5 equals the number of file slots that loadFromFiles scans.
        mCacheList = new ArrayList<StatStore2>(5);
    }

    /**
     * Counts one native-page view. Nothing is recorded when UrlUtils.getStatNativeDomain yields an
     * empty host. The key takes the login type clamped to at least 0 and the current mPageType as
     * it stands, even if that is -1.
     */
    private void recordNativePv(String url)
    {
        if (null == mNativePvCounts)
            mNativePvCounts = new HashMap<String, Integer>();

        StringBuilder sb = new StringBuilder();
        String host = UrlUtils.getStatNativeDomain(url);
        if (!TextUtils.isEmpty(host))
        {
            sb.append(host);//host
            int loginType = mLoginType >= 0 ? mLoginType : 0;
            sb.append("_").append(loginType);//login type
            sb.append("_").append(mPageType);//entry type

            // The web-view flag is "1" only when the URL splits on underscores into exactly three
            // parts, the second equal to "iswebpv" and the third equal to "1". For example,
            // "x_iswebpv_1" with host h, login type 2 and page type 3 becomes key "h_2_3_1", while
            // "x_iswebpv_1_y" gives flag "0".
            String[] items = url.split("_");

            if (items == null || items.length != 3)
            {
                sb.append("_").append("0");
            }
            else
            {
                String zero = items[1];
                String one = items[2];

                if (StringUtils.isStringEqual(zero, "iswebpv") && StringUtils.isStringEqual(one, "1"))
                    sb.append("_").append("1");
                else
                    sb.append("_").append("0");
            }


            // A first sighting stores 1 and later sightings add one to the stored count.
            Integer count = mNativePvCounts.get(sb.toString());

            if (count == null) {
                mNativePvCounts.put(sb.toString(), 1);
            }
            else {
                mNativePvCounts.put(sb.toString(), count + 1);
            }
        }
    }

    /**
     * Passes one login record to StatManager2. Callers supply the formatted start date, the
     * duration in milliseconds and the channel pair, which may be empty and -1.
     */
    private void reportStat(String date, int loginType, long loginTime,
            String channelName, int posId)
    {
        StatManager2.getInstance().addLoginRecord(date, loginType, loginTime,
                channelName, posId);
    }

    /**
     * Finds or creates the PerformanceStat bucket for a module, network and server. Any status
     * beginning with "Wlan" collapses to "Wlan", so every Wi-Fi variant shares one bucket. The
     * server IP is blanked when QProxyPolicies says this comm type should not use the proxy, so
     * such requests are not split by server. netStatus must be non-null because startsWith is
     * called on it.
     */
    private PerformanceStat getPerformanceStat(String module, byte commType,
            String serverIp, String netStatus)
    {
        String tmpStatus = netStatus;

        if (netStatus.startsWith("Wlan"))
        {
            tmpStatus = "Wlan";
        }

        if (!QProxyPolicies.shouldUseQProxyAccordingToFlag(commType))
        {
            serverIp = "";
        }

        // The key comes from StatStore2.buildKey with the normalized status and the possibly
        // blanked IP, so both normalizations decide which requests share a bucket.
        String key = StatStore2.buildKey(tmpStatus, commType, serverIp, module);

        PerformanceStat stat = null;

        if (getOrCreateData().perfStats.containsKey(key))
        {
            stat = getOrCreateData().perfStats.get(key);
        }
        else
        {
            stat = new PerformanceStat();
            stat.module = module;
            stat.netStatus = tmpStatus;
            stat.commType = commType;
            stat.serverIp = serverIp;

            getOrCreateData().perfStats.put(key, stat);
        }

        // The device id and, when an account is signed in, its account field are refreshed on
        // every lookup, not only when the bucket is created.
        stat.deviceId = DeviceUtils2.getDeviceId();

        AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentUserInfo();
        if (info != null)
        {
            stat.qq = info.qq;
        }

        return stat;
    }

    /**
     * Emits the login_type record for the timing that endLogin is closing. The date is taken from
     * mLoginStartTime, so the caller must not reset that value before this runs. A negative login
     * type is reported as 0.
     */
    private void reportLogin(long loginTime)
    {
        CommStatData data = new CommStatData();
        data.name = "login_type";
        String date = ChannelInfo.formatDate(mLoginStartTime, "yyyyMMddHHmmss");
        if (mLoginType < 0)
            mLoginType = 0;

        data.putParam("loginTime", date);
        data.putParam("loginType", Integer.toString(mLoginType));
        // The channel pair is copied before it may be cleared. reportStat therefore receives these
        // copies even when the pair is incomplete and the params were skipped.
        String channelId = mChannelId;
        int posId = mPosId;

        if (!TextUtils.isEmpty(mChannelId) && mPosId >= 0)
        {
            data.putParam("ChannelID", mChannelId);
            data.putParam("PosID", Integer.toString(mPosId));
            mChannelId = "";
            mPosId = -1;
        }

        reportStat(date, mLoginType, loginTime, channelId, posId);

        // Resetting to -1 makes later page submissions queue again, unless mFlushing is set, until
        // setLoginType is called.
        mLoginType = -1;

        recordCommData(data);
    }

    /**
     * Keyed by name, so a later record with the same name replaces the earlier one. It shares the
     * commDatas map with the statKey-keyed entries from mergeCommData.
     */
    private void storeCommData(CommStatData data)
    {
        getOrCreateData().commDatas.put(data.name, data);
    }

    /**
     * Appends one submission to the queue and its flag to the parallel list. The flag stored is
     * false whatever canceled holds, so replayed entries count as not cancelled.
     */
    private void addPendingStat(PageStatInfo info, boolean canceled)
    {
        if (mPendingFlags == null)
            mPendingFlags = new ArrayList<Boolean>();
        mPendingFlags.add(false);

        if (mPendingStats == null)
            mPendingStats = new ArrayList<PageStatInfo>();
        mPendingStats.add(info);

        mHasPending = true;
    }

    /**
     * Maps a home-page key code to a six-character stat code. The code subtracts 90 to get an
     * index: key 92 gives index 2. If the home page reports a preferred height of 0, the page is
     * cast to HomePageView and asked for its position. Position 3 yields "000703" and position 12
     * yields "000712". In every other case the result is "000701".
     */
    private String getHomepageStatCode(int keyCode)
    {

        int index = keyCode - 90;

        HomeContentView homeContentView = BrowserEngine
                .getInstance().getTabManager().getTabContainer();

        HomePageBase home = homeContentView != null ? homeContentView.getHomePage() : null;

        if (homeContentView != null && home != null
                && home.getPreferredHeight() == 0)
        {
            int position = ((HomePageView) home).getPageIndex(index);
            if (position > -1)
            {
                String strIndex = "" + position;

                // Single-digit positions are zero-padded to two digits, while longer positions are
                // appended as they are, so position 100 gives the seven-character "0007100".
                return "0007" + (strIndex.length() == 1 ? "0" + strIndex : strIndex);
            }
        }

        return "000701";
    }

    /**
     * Looks up the stat code for a key. Keys in HomeContentView's range go to getHomepageStatCode.
     * Other keys use the fixed table, where some keys share a code (9 and 17, 22 and 27), and
     * unlisted keys return an empty string.
     */
    public String getStatCode(byte statKey)
    {
        if (HomeContentView.isKeyCodeInRange(statKey))
            return getHomepageStatCode(statKey);

        switch (statKey)
        {
            case 2:
                return "000300";
            case 3:
                return "000200";
            case 4:
                return "000600";
            case 5:
                return "000701";
            case 6:
                return "001203";
            case 7:
                return "000400";
            case 8:
                return "001402";
            case 9:
                return "030000";
            case 12:
                return "020200";
            case 13:
                return "001901";
            case 14:
                return "001700";
            case 17:
                return "030000";
            case 19:
                return "002000";
            case 21:
                return "001401";
            case 22:
            case 27:
                return "000900";
            case 23:
                return "000500";
            case 24:
                return "001404";
            case 26:
                return "001405";
            case 32:
                return "000901";
            case 35:
                return "001403";
            case 36:
                return "000902";
            case 37:
                return "002600";
            case 38:
                return "020100";
            case 41:
                return "030003";
            case 80:
                return "020300";
            case 111:
                return "010103";
            case 121:
                return "030001";
            case 122:
                return "030002";
            default:
                return "";
        }
    }

    private void mergeCommData(CommStatData data)
    {
        // Merged entries are keyed by data.statKey and counts are added. Data with an empty key is
        // dropped.
        if (data != null && !TextUtils.isEmpty(data.statKey))
        {
            CommStatData old = getOrCreateData().commDatas.get(data.statKey);
            if (old != null)
            {
                // The later object's count is folded into the object already stored, and the later
                // object itself is not kept.
                old.count += data.count;
            }
            else
            {
                getOrCreateData().commDatas.put(data.statKey, data);
            }
        }
    }

    /**
     * Adds one page view and its flow to the bucket for domain, page type and login type. The URL
     * falls back to fallbackUrl when empty. Login types of 0 or below are stored as 0. Ignored
     * entries, entries from cache and entries without a domain leave the counts unchanged.
     */
    private void recordPv(PageStatInfo statInfo, boolean bCancel)
    {
        if (statInfo == null || getOrCreateData() == null)
            return;

        String url = TextUtils.isEmpty(statInfo.url) ? statInfo.fallbackUrl : statInfo.url;
        String domain = UrlUtils2.getDomain(url);

        int entryType = 0;
        if (mLoginType > 0)
            entryType = mLoginType;

        if (statInfo.ignored || TextUtils.isEmpty(domain) || getOrCreateData() == null
                || statInfo.fromCache)
        {
            if (TextUtils.isEmpty(domain))
            {
            }
            if (statInfo == null || statInfo.fromCache)
            {
            }
            return;
        }
        if (getOrCreateData().domainPvs == null)
            getOrCreateData().domainPvs = new HashMap<String, STPV>();
        // The key is domain&pageType&loginType. For example, domain d with page type 3 and login
        // type 11 becomes "d&3&11". loadFromFiles rebuilds the same key, so reloaded buckets line
        // up with new ones.
        STPV pvs = getOrCreateData().domainPvs.get(domain + "&" + mPageType + "&" + entryType);
        if (pvs == null)
        {
            pvs = new STPV();
            pvs.domain = domain;
            pvs.pageType = mPageType;
            pvs.loginType = entryType;
            getOrCreateData().domainPvs.put(domain + "&" + mPageType + "&" + entryType, pvs);
        }

        // A cancelled submission adds no count, but its flow is still added below.
        if (!bCancel)
        {
            if (statInfo.flowStat)
                pvs.flowStatCount++;
            else
                pvs.pvCount++;
        }

        pvs.flow += statInfo.flow;
    }

    /**
     * Adds a submission to the per-network total named by Apn.getApnName. Unlike recordPv, cache
     * hits are counted here, but only in cacheCount and without their flow. The submission is
     * skipped when it is ignored, the network name is null or the domain is empty.
     */
    private void recordTotal(PageStatInfo statInfo, boolean bCancel)
    {
        if (statInfo == null)
            return;

        String apnName = Apn.getApnName(statInfo.apnType);
        String domain = UrlUtils2.getDomain(TextUtils.isEmpty(statInfo.url) ? statInfo.fallbackUrl
                : statInfo.url);

        if (!statInfo.ignored && apnName != null && getOrCreateData() != null && !TextUtils.isEmpty(domain))
        {
            if (null == getOrCreateData().totals)
                getOrCreateData().totals = new HashMap<String, STTotal>();

            STTotal total = getOrCreateData().totals.get(apnName);
            if (total == null)
            {
                total = new STTotal();
                total.apnName = apnName;
                getOrCreateData().totals.put(apnName, total);
            }

            if (statInfo.fromCache)
            {
                total.cacheCount++;
            }
            else if (statInfo.flowStat)
            {
                // A cancellation suppresses only the count; flow and, in the page branch, the
                // multimedia count are still added.
                if (!bCancel)
                    total.flowStatCount++;
                total.flowStatFlow += statInfo.flow;
            }
            else
            {
                if (!bCancel)
                    total.pvCount++;
                total.pvFlow += statInfo.flow;
                if (statInfo.multiMedia)
                {
                    total.multiMediaCount++;
                }
            }
        }
    }

    /**
     * Posts the replay of queued submissions to the background routine. The runnable locks this
     * instance, so the replay cannot interleave with the synchronized record methods. Two posts
     * before a run are harmless, because the second run finds empty lists.
     */
    private void flushPending()
    {
        RoutineDaemon2.getInstance().post(new Runnable() {

            @Override
            public void run() {
                synchronized (StatDataManager.this) {
                try
                {
                    // When the two lists disagree in size, the run returns and leaves both lists
                    // and mHasPending unchanged.
                    if (null == mPendingFlags || null == mPendingStats || mPendingFlags.size() != mPendingStats.size())
                    {
                        return;
                    }
                    else
                    {
                        for (int i = 0; i < mPendingStats.size(); i++)
                        {
                            PageStatInfo statInfo = mPendingStats.get(i);
                            // Native URLs go to recordNativePv, using whatever login and page type
                            // hold at run time, with no page-type check. Other entries go to the
                            // domain and network counters with their stored flag.
                            if (UrlUtils2.isNativeUrl(statInfo.url))
                            {
                                recordNativePv(statInfo.url);
                            }
                            else
                            {
                                boolean bCanceled = mPendingFlags.get(i);
                                recordPv(statInfo, bCanceled);
                                recordTotal(statInfo, bCanceled);
                            }
                        }

                        // Both lists are emptied only after every entry is replayed. An Exception
                        // midway escapes the run and leaves the whole queue to be replayed again
                        // later.
                        mPendingFlags.clear();
                        mPendingStats.clear();

                        mHasPending = false;
                    }
                }
                catch (Error e)
                {
                    // Only an Error is caught. The queue is discarded, so the next addPendingStat
                    // starts fresh lists.
                    mPendingFlags = null;
                    mPendingStats = null;
                    mHasPending = false;
                }
                }
            }
        });
    }

    /**
     * Sends one "nativePV" action per counted key, adding the locale code and the view count, then
     * clears every count. Keys that do not split into exactly four parts on "_", such as a host
     * containing an underscore, are dropped without being sent.
     */
    private void reportNativePv()
    {
        if (mNativePvCounts != null && mNativePvCounts.size() > 0)
        {
            for (Map.Entry<String, Integer> entry : mNativePvCounts.entrySet())
            {
                String key = entry.getKey();
                String[] items = key.split("_");
                if (items.length == 4)
                {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("host", items[0]);
                    data.put("loginType", items[1]);
                    data.put("entryType", items[2]);
                    data.put("iswebPV", items[3]);
                    data.put("lc", UserAgentUtils.getLocaleCode());
                    data.put("pv", entry.getValue().toString());//pv
                    BeaconManager.getInstance().reportUserAction("nativePV", data);

                }
            }

            mNativePvCounts.clear();
        }
    }

    /**
     * Removes the first cached bucket whose dataIndex matches and deletes the file in slot
     * dataIndex % 5. For example, index 7 maps to slot 2. An exception while walking the list is
     * swallowed, and the file is still deleted.
     */
    public synchronized void deleteCacheFile(int dataIndex)
    {
        try
        {
            Iterator<StatStore2> it = mCacheList.iterator();
            while (it.hasNext())
            {
                StatStore2 store = it.next();
                if (store != null && store.dataIndex == dataIndex)
                {
                    it.remove();
                    break;
                }
            }
        }
        catch (Exception e)
        {
        }

        File file = BrowserFileHelper.getWupDataFile(dataIndex % 5);
        if (file != null && file.exists())
            FileUtils.deleteQuietly(file);

    }

    /**
     * Records traffic for a domain as a flow-only submission, counted in flowStatCount and the
     * flow totals rather than in page views. Before a login type exists it is queued, and the
     * cancel flag is not kept.
     */
    public synchronized void recordFlowStat(int flow, int apnType,
            String domain, boolean bCancel)
    {
        PageStatInfo statInfo = new PageStatInfo();
        statInfo.url = domain;
        statInfo.apnType = apnType;
        statInfo.flow = flow;
        statInfo.flowStat = true;

        if (mLoginType < 0)
        {
            addPendingStat(statInfo, false);
        }
        else
        {
            recordTotal(statInfo, bCancel);
            recordPv(statInfo, bCancel);
        }
    }

    /**
     * Closes a login timing whose start the caller supplies. The given type and start date are
     * reported with no channel, and mLoginStartTime and mLoginType are not touched.
     */
    public void reportLoginEnd(int loginType, long start)
    {
        long end = System.currentTimeMillis();
        long loginTime = end - start;

        // The cast binds before the division, so the millisecond count becomes an int first and is
        // then divided into whole seconds: 2500 ms gives 2.
        getOrCreateData().loginTimeCosts.add((int) loginTime / 1000);

        CommStatData data = new CommStatData();
        data.name = "login_type";
        String date = ChannelInfo.formatDate(start, "yyyyMMddHHmmss");

        data.putParam("loginTime", date);
        data.putParam("loginType", Integer.toString(loginType));

        recordCommData(data);

        reportStat(date, loginType, loginTime, "", -1);
    }

    /**
     * Reports a session like reportLoginEnd but always uses login type 25 and adds nothing to
     * loginTimeCosts.
     */
    public void reportSession(long start)
    {
        long end = System.currentTimeMillis();
        long loginTime = end - start;

        CommStatData data = new CommStatData();
        data.name = "login_type";
        String date = ChannelInfo
                .formatDate(start, "yyyyMMddHHmmss");

        data.putParam("loginTime", date);
        data.putParam("loginType", Integer.toString(25));

        recordCommData(data);

        reportStat(date, 25, loginTime, "", -1);
    }

    /**
     * Merges a content view under contentPvKey. The first object is stored as passed. Later ones
     * add their count when mergeMode is 0 or replace it when mergeMode is 1, and any other mode
     * leaves the stored count unchanged.
     */
    public void recordContentPv(CommContentPV statPV)
    {
        if (null != statPV)
        {
            String key = contentPvKey(statPV);
            CommContentPV oldStatPV = getOrCreateData().contentPvs.get(key);
            if (null == oldStatPV)
            {
                getOrCreateData().contentPvs.put(key, statPV);
            }
            else
            {
                if (statPV.mergeMode == 0)
                {
                    oldStatPV.count += statPV.count;
                }
                else if (statPV.mergeMode == 1)
                {
                    oldStatPV.count = statPV.count;
                }
            }
        }
    }

    /**
     * Counts one visit for a page, optionally with report data, split by the page type of the
     * first URLPV. Any exception, such as an empty urlPvs list, is swallowed and nothing is
     * counted.
     */
    public void recordEtPv(ETPV etPV)
    {
        if (null == etPV || getOrCreateData() == null)
            return;

        try
        {
            String pageId = etPV.pageId;
            String reportData = etPV.reportData;
            URLPV urlPV = etPV.urlPvs.get(0);
            int urlPageType = urlPV.pageType;
            // A page type other than -2 becomes the current mPageType, which also releases queued
            // native-page submissions.
            if (urlPageType != -2)
            {
                mPageType = urlPageType;
                if (mHasPending)
                {
                    flushPending();
                }
            }

            // The key is pageId, or pageId&reportData when report data is present, which is the
            // same form loadFromFiles rebuilds.
            String key = pageId;
            if (!TextUtils.isEmpty(reportData))
            {
                key += "&" + reportData;
            }
            ETPV etpv = getOrCreateData().etPvs.get(key);
            if (etpv == null)
            {
                etpv = new ETPV();
                etpv.pageId = pageId;
                etpv.reportData = reportData;
                etpv.urlPvs = new ArrayList<URLPV>();
                getOrCreateData().etPvs.put(key, etpv);
            }
            // the last entry with the same page type wins
            URLPV urlpv = null;
            for (int i = 0; i < etpv.urlPvs.size(); i++)
            {
                URLPV item = etpv.urlPvs.get(i);
                if (item.pageType == urlPageType)
                {
                    urlpv = item;
                }
            }

            // With no match, the incoming URLPV object itself is appended to the list. The
            // increment below then applies to it, so an incoming count of 0 is stored as 1.
            if (urlpv == null)
            {
                etpv.urlPvs.add(urlPV);
                urlpv = urlPV;
            }

            // Each call adds exactly one, whatever count the incoming URLPV carried.
            urlpv.count++;

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Copies the action into a new object, so later changes to the caller's object do not reach
     * the stored entry. The key begins with the value of appId + actionType.
     */
    public void recordLightAppAction(LightAppAction lightAppAction)
    {
        if (getOrCreateData() == null || lightAppAction == null)
            return;

        HashMap<String, LightAppAction> lightAppActionHashMap = getOrCreateData().lightAppActions;
        LightAppAction temAppAction = new LightAppAction();
        temAppAction.source = lightAppAction.source;
        temAppAction.appId = lightAppAction.appId;
        temAppAction.actionType = lightAppAction.actionType;
        temAppAction.count = lightAppAction.count;
        temAppAction.position = lightAppAction.position;
        temAppAction.extInfo = lightAppAction.extInfo;
        String key = "" + (temAppAction.appId + temAppAction.actionType);

        // For action type 12 the key leaves out source, position and extInfo, and the newest
        // action replaces the stored one. Other types extend the key and add counts to an existing
        // entry.
        if (lightAppAction.actionType != 12)
        {
            key = key + temAppAction.source + temAppAction.position + temAppAction.extInfo;
            LightAppAction oldAppAction = lightAppActionHashMap.get(key);
            if (null == oldAppAction)
                lightAppActionHashMap.put(key, temAppAction);
            else
                oldAppAction.count += temAppAction.count;
        }
        else
        {
            lightAppActionHashMap.put(key, temAppAction);
        }

    }

    /**
     * Increments the counter for op.opType by exactly one, ignoring op.count. A first sighting
     * creates a new object that carries only the opType.
     */
    public synchronized void recordReadOp(ReadOpInfo op)
    {
        if (getOrCreateData() == null || op == null)
            return;

        ReadOpInfo readOpInfo = getOrCreateData().readOps.get(op.opType);
        if (readOpInfo == null)
        {
            readOpInfo = new ReadOpInfo();
            readOpInfo.opType = op.opType;
            getOrCreateData().readOps.put(readOpInfo.opType, readOpInfo);
        }

        readOpInfo.count += 1;
    }

    /**
     * Sets a read-operation counter directly. Op type 17 adds count to an existing entry, while
     * every other type overwrites it. When no entry exists, the caller's object is stored with its
     * count set.
     */
    public synchronized void setReadOp(ReadOpInfo op, int count)
    {
        if (getOrCreateData() == null || op == null)
            return;

        int mode = op.opType;

        ReadOpInfo readOpInfo = getOrCreateData().readOps.get(mode);
        if(mode == 17)
        {
            if (null == readOpInfo)
            {
                op.count = count;
                getOrCreateData().readOps.put(op.opType, op);
            }
            else
            {
                readOpInfo.count += count;
            }
        }
        else
        {
            if (null == readOpInfo)
            {
                op.count = count;
                getOrCreateData().readOps.put(op.opType, op);
            }
            else
            {
                readOpInfo.count = count;
            }
        }
    }

    /**
     * Keeps the largest count seen for category, statId, sourceId and itemId, while data, ext and
     * value are taken from the latest call. For example, stored 5 with incoming 3 stays 5. A
     * missing readPvStatInfo is filled in on the caller's object so the key can be built.
     */
    public synchronized void recordStatInfo(StatInfo statInfo)
    {
        if (getOrCreateData() == null || statInfo == null)
            return;

        if (null == statInfo.readPvStatInfo)
        {
            statInfo.readPvStatInfo = new ReadPvStatInfo();
        }
        String key = statInfo.category + "_" + statInfo.statId + "_" + statInfo.readPvStatInfo.sourceId + "_" + statInfo.readPvStatInfo.itemId;

        StatInfo temp = getOrCreateData().statInfos.get(key);
        if (null != temp)
        {
            temp.count =  Math.max(temp.count, statInfo.count);
            temp.data = statInfo.data;
            temp.ext = statInfo.ext;
            temp.value = statInfo.value;

        }
        else
        {
            getOrCreateData().statInfos.put(key, statInfo);
        }

    }

    /**
     * Adds advert operation counts under a key built by concatenating five fields without
     * separators. The first sighting is copied into a new object.
     */
    public synchronized void recordAdvOp(TPkgStatAdvOp op)
    {
        if (getOrCreateData() == null || op == null)
            return;

        String key = op.pkgName + op.advId + op.columnId + op.opType + op.extInfo;
        TPkgStatAdvOp tempAdv = getOrCreateData().advOps.get(key);
        if (null == tempAdv)
        {
            tempAdv = new TPkgStatAdvOp(op.pkgName, op.advId, op.columnId, op.opType, op.count, op.extInfo);
            getOrCreateData().advOps.put(key, tempAdv);
        }
        else
        {
            tempAdv.count += op.count;
        }
    }

    /**
     * Adds column operation counts keyed by column, opType, pageType and extInfo, the same key
     * loadFromFiles uses. The first sighting is copied.
     */
    public synchronized void recordColumnOp(TPkgStatColumnOp op)
    {
        if (getOrCreateData() == null || op == null)
            return;

        String key = op.columnId + op.opType + op.pageType + op.extInfo;
        TPkgStatColumnOp tempColumn = getOrCreateData().columnOps.get(key);
        if (null == tempColumn)
        {
            tempColumn = new TPkgStatColumnOp(op.columnId, op.pageType, op.opType, op.count, op.extInfo);
            getOrCreateData().columnOps.put(key, tempColumn);
        }
        else
        {
            tempColumn.count += op.count;
        }
    }

    /**
     * Adds package operation counts under a key made from thirteen fields plus pkgType when it is
     * non-empty. A first sighting is copied with its own new timestamp list, which requires
     * op.timestamps to be non-null. Later sightings add their count and append their timestamps.
     */
    public synchronized void recordPkgOp(TPkgStatPkgOp op)
    {
        if (getOrCreateData() == null || op == null)
            return;
        StringBuilder builder = new StringBuilder();
        builder.append(op.pkgName);
        builder.append(op.pkgVersion);
        builder.append(op.opType);
        builder.append(op.source);
        builder.append(op.position);
        builder.append(op.columnId);
        builder.append(op.pageId);
        builder.append(op.channel);
        builder.append(op.sceneId);
        builder.append(op.extra);
        builder.append(op.appId);
        builder.append(op.apkId);
        builder.append(op.reportInfo);

        if (!TextUtils.isEmpty(op.pkgType))
        {
            builder.append(op.pkgType);
        }

        String key = builder.toString();

        TPkgStatPkgOp newOp = getOrCreateData().pkgOps.get(key);
        if (newOp == null)
        {
            newOp = new TPkgStatPkgOp(op.pkgName, op.pkgVersion, op.opType, op.source, op.position, op.count, op.columnId,
                    op.pageId, op.channel, op.sceneId, op.extra, new ArrayList<Long>(op.timestamps), op.appId,
                    op.apkId, op.reportInfo, op.pkgType);
            getOrCreateData().pkgOps.put(key, newOp);
        }
        else
        {
            newOp.count += op.count;

            if (newOp.timestamps != null)
                newOp.timestamps.addAll(op.timestamps);
        }
    }

    /**
     * Joins six fields with "_". recordContentPv and loadFromFiles both use it, so reloaded
     * entries line up with new ones.
     */
    String contentPvKey(CommContentPV statPV)
    {
        return statPV.contentType + "_" + statPV.contentId + "_" + statPV.source + "_" + statPV.position
                + "_" + statPV.channel + "_" + statPV.extInfo;
    }

    /**
     * Keys a behavior by its content when actionId is -1, and otherwise by the decimal actionId.
     * The first object is stored as passed. Later ones either add to its count or overwrite it,
     * depending on bMerge.
     */
    public synchronized void recordUserBehavior(UserBehaviorPV pv,
            boolean bMerge)
    {
        if (pv != null)
        {
            String key = "";
            if (pv.actionId == -1)
            {
                key = pv.content;
            }
            else
            {
                key = Integer.toString(pv.actionId);
            }

            if (getOrCreateData().userBehaviors == null)
                getOrCreateData().userBehaviors = new HashMap<String, UserBehaviorPV>();

            UserBehaviorPV oldpv = getOrCreateData().userBehaviors.get(key);
            if (oldpv == null)
            {
                getOrCreateData().userBehaviors.put(key, pv);
            }
            else
            {
                oldpv.count = bMerge ? (oldpv.count + pv.count) : pv.count;
            }
        }
    }

    /**
     * Video plays are appended one by one with no merging, so repeated plays each stay in the
     * list.
     */
    public synchronized void recordVideoPlay(VideoStatPlayInfo queryInfo)
    {
        if (getOrCreateData() == null || queryInfo == null)
            return;

        getOrCreateData().videoPlays.add(queryInfo);
    }

    /**
     * Routes a common record by type. Type 1 replaces by name, type 0 adds counts by statKey, and
     * any other type is converted to STCommonAppInfo and appended.
     */
    public void recordCommData(CommStatData data)
    {
        if (data != null)
        {
            if (data.type == 1)
                storeCommData(data);
            else if (data.type == 0)
                mergeCommData(data);
            else
            {
                getOrCreateData().commonApps.add(data.toCommonAppInfo());
            }
        }
    }

    /**
     * Uses 255 as the load source.
     */
    public synchronized void submitStat(PageStatInfo statInfo, boolean bCancel)
    {
        submitStatWithSource(statInfo, bCancel, 255);
    }

    /**
     * Main entry for page submissions. Submissions are queued while the login type is unknown,
     * unless a file flush has begun. Native URLs are queued until a page type is known and then
     * counted separately. All other submissions go to both domain and network counters with the
     * cancel flag false. The early returns skip the submit counter, while submissions with no URL
     * at all still advance it.
     */
    public synchronized void submitStatWithSource(PageStatInfo statInfo,
            boolean bCancel, int loadSource)
    {
        if (getOrCreateData() == null || statInfo == null)
            return;

        if (!TextUtils.isEmpty(statInfo.url) || !TextUtils.isEmpty(statInfo.fallbackUrl))
        {
            if (mLoginType < 0 && !mFlushing)
            {
                addPendingStat(statInfo, false);
                return;
            }

            if (UrlUtils2.isNativeUrl(statInfo.url))
            {
                if (mPageType < 0)
                {
                    addPendingStat(statInfo, false);
                    return;
                }
                recordNativePv(statInfo.url);
                return;
            }

            recordPv(statInfo, false);
            recordTotal(statInfo, false);
        }

        // After 40 counted calls the bucket is flushed without closing the login timing, and
        // counting restarts.
        if (mSubmitCount >= 40)
        {
            flush(false);
            mSubmitCount = 0;
        }
        else
        {
            mSubmitCount++;
        }
    }

    /**
     * Stores the channel pair for the next login report; reportLogin clears it once both parts are
     * valid and used.
     */
    public void setChannel(String channelId, int posId)
    {
        mChannelId = channelId;
        mPosId = posId;
    }

    /**
     * Turns a finished page load into a submission on the background routine. Only an HTTP
     * response with code 200 and a markup content type (HTML, XHTML or WML) is marked as a main
     * frame and not cached. Every other load gets the opposite pair of flags.
     */
    public void reportPageLoad(final String url, final long userWait, final long totalWebWait,
            final int httpCode, final String contentType, final boolean isMultiMediaPV,
            final int apnType, final String ip, final boolean isHttp,
            final int flowSize, final int loadSource)
    {
        RoutineDaemon2.getInstance().post(new Runnable()
        {
            public void run()
            {
                boolean bCache = true;
                boolean bHttpMainFrame = false;

                // mimeType 是否是网页类型
                if (isHttp && httpCode == 200 && contentType != null
                        && (contentType.contains("text/vnd.wap.wml")
                                || contentType
                                        .contains("application/xhtml+xml")
                                || contentType
                                        .contains("application/vnd.wap.xhtml+xml") || contentType
                                .contains("text/html")))
                {
                    bCache = false;
                    bHttpMainFrame = true;
                }

                // The time cost is kept only when flowSize is 0. For example, waits of 120 and 80
                // give 200; any non-zero flow size gives 0.
                int iTimeCost = flowSize == 0 ? (int) (userWait + totalWebWait)
                        : 0;

                PageStatInfo statInfo = new PageStatInfo(url, bHttpMainFrame,
                        bCache, false, iTimeCost, apnType);
                statInfo.multiMedia = isMultiMediaPV;

                submitStatWithSource(statInfo, true, loadSource);
            }
        });
    }

    /**
     * Adds time and flow, each truncated to int, to the bucket for this module and network. The
     * error code and total count are stamped onto the latest ReqRecord only. Once the bucket
     * version is at least the proxy settings version, every later perf and request stat is ignored
     * until updateAcceptingStats runs.
     */
    public synchronized void recordPerfStat(String module, String serverIP,
            byte commType, long bizErrorCode, long totalCount, long totalTimeCost,
            long totalFlwoSize, String netType)
    {
        if (!mAcceptingStats)
        {
            return;
        }

        PerformanceStat stat = getPerformanceStat(module, commType, serverIP,
                netType);
        stat.totalTimeCost += (int) totalTimeCost;
        stat.totalFlowSize += (int) totalFlwoSize;

        if (null != stat.reqRecords)
        {
            int size = stat.reqRecords.size();
            if (size > 0)
            {
                ReqRecord last = stat.reqRecords.get(size - 1);
                last.bizErrorCode = (int) bizErrorCode;
                last.totalCount = (int) totalCount;

                int mgrVersion = getOrCreateData().getVersion();
                int curVersion = X5ProxyService.getInstance().getSettingsVersion();

                if (mgrVersion >= curVersion)
                {
                    mAcceptingStats = false;
                }
            }
        }
    }

    /**
     * Records one request. Proxied requests add a detailed ReqRecord. Direct requests add to
     * counters and running averages, and the server IP blanking in getPerformanceStat groups them
     * per network rather than per server.
     */
    public synchronized void recordReqStat(String module, String traceId,
            String commName, byte commType, boolean bUsingQProxy,
            long bizPkgBuildCost, long netStackBuildCost,
            long localToServerCost, long onServerCost, int serverCode,
            long responseCost, long respToNativeCost, long bizParseCost,
            long bizServiceCost, int respPackSize, String bizPhase,
            String serverIP, String netType)
    {
        if (!mAcceptingStats)
        {
            return;
        }

        PerformanceStat stat = getPerformanceStat(module, commType, serverIP,
                netType);

        if (bUsingQProxy)
        {
            stat.qproxyCount++;

            ReqRecord rec = new ReqRecord();
            rec.status = 0;
            rec.pkgBuildCost = bizPkgBuildCost;
            rec.respPackSize = respPackSize;
            rec.netStackBuildCost = (int) netStackBuildCost;
            rec.localToServerCost = (int) localToServerCost;
            rec.onServerCost = (int) onServerCost;
            rec.serverCode = serverCode;
            rec.responseCost = (int) responseCost;
            rec.respToNativeCost = (int) respToNativeCost;
            rec.parseCost = (int) bizParseCost;
            rec.serviceCost = (int) bizServiceCost;
            rec.phase = bizPhase;
            rec.serverIp = serverIP;

            if (stat.reqRecords == null)
                stat.reqRecords = new ArrayList<ReqRecord>();

            stat.reqRecords.add(rec);
        }
        else
        {
            int origCount = stat.directCount;
            stat.directCount++;
            // The direct-request net cost sums stack build, on-server, response-to-native and
            // parse costs. localToServerCost and responseCost are not included.
            stat.totalNetCost = (int) (stat.totalNetCost + (netStackBuildCost + onServerCost + respToNativeCost + bizParseCost));
            stat.totalServiceCost = (int) (stat.totalServiceCost + bizServiceCost);
            // Each average is updated as (old average × previous count + new value) / new count.
            // For example, an average of 100 over 3 requests plus a new 200 gives (300 + 200) / 4
            // = 125.
            stat.avgNetStackBuildCost = (stat.avgNetStackBuildCost * origCount + netStackBuildCost) / stat.directCount;
            stat.avgOnServerCost = (stat.avgOnServerCost * origCount + onServerCost) / stat.directCount;
            stat.avgRespToNativeCost = (stat.avgRespToNativeCost * origCount + respToNativeCost) / stat.directCount;
        }

    }

    /**
     * Checks the field without creating a bucket and without touching mCollecting.
     */
    public boolean isDataNull()
    {
        return null == mCurrentData;
    }

    /**
     * Returns the live bucket, creating it if absent. Every call marks the collector as
     * collecting, so even a read through this accessor makes the next flush save a snapshot.
     */
    public StatStore2 getOrCreateData()
    {
        if (mCurrentData == null)
        {
            createData();
        }

        mCollecting = true;

        return mCurrentData;
    }

    /**
     * Same as getOrCreateData, including marking the collector as collecting.
     */
    StatStore2 getCurrentData()
    {
        return getOrCreateData();
    }

    /**
     * Set by getOrCreateData and markLoginStart and cleared by saveToFile. flush does nothing
     * while it is false.
     */
    private boolean mCollecting;

    public boolean isCollecting()
    {
        return mCollecting;
    }

    /**
     * Starts an empty bucket whose index comes from the browser settings and whose creation time
     * is now. Any previous bucket is dropped unless rotateData has already moved it to mCacheList.
     */
    public void createData()
    {
        mCurrentData = new StatStore2();
        mCurrentData.dataIndex = BrowserEngine.getInstance().getSettings().getStatDataIndex();
        mCurrentData.createTime = System.currentTimeMillis();
    }

    /**
     * Returns the field itself, the same list that loadFromFiles appends to under this instance's
     * lock.
     */
    public ArrayList<StatStore2> getCacheList()
    {
        return this.mCacheList;
    }

    /**
     * Opens a login timing and marks the collector as collecting so the next flush will run.
     */
    public synchronized void markLoginStart()
    {
        mLoginStartTime = System.currentTimeMillis();

        mCollecting = true;
    }

    /**
     * Does nothing unless a timing is open. The duration goes into loginTimeCosts in whole
     * seconds, reportLogin then reports it, and only afterwards is the start reset, because
     * reportLogin reads the start for its date.
     */
    public synchronized void endLogin()
    {
        if (mLoginStartTime > 0)
        {
            long end = System.currentTimeMillis();
            long loginTime = end - mLoginStartTime;

            getOrCreateData().loginTimeCosts.add((int) loginTime / 1000);

            reportLogin(loginTime);

            mLoginStartTime = -1;
        }
    }

    /**
     * Perf and request stats are accepted only while the bucket version is below the proxy
     * settings version.
     */
    public synchronized void updateAcceptingStats()
    {
        mAcceptingStats = getOrCreateData().getVersion() < X5ProxyService.getInstance()
                .getSettingsVersion();
    }

    /**
     * Clears the collecting mark and posts a StatSaveTask over a snapshot. The live bucket stays
     * in place and keeps collecting.
     */
    public void saveToFile()
    {
        if (mCurrentData != null)
        {
            mCollecting = false;

            StatSaveTask task = new StatSaveTask(mCurrentData.snapshot());
            RoutineDaemon2.getInstance().post(task);
        }
    }

    /**
     * Moves the live bucket to mCacheList and starts a new one. If no bucket was created yet, null
     * is added, which deleteCacheFile's null check tolerates.
     */
    public synchronized void rotateData()
    {
        mCacheList.add(mCurrentData);
        createData();
    }

    /**
     * Runs only when something was collected since the last save. With bFlushToFile, mFlushing is
     * set and an open login timing is closed first, so the login entry lands in the snapshot. The
     * native-page counts are sent after the save is posted.
     */
    public void flush(boolean bFlushToFile)
    {
        if (isCollecting())
        {
            mSubmitCount = 0;

            if (bFlushToFile)
            {
                mFlushing = true;
                endLogin();
            }
            saveToFile();
            reportNativePv();
        }
    }

    /**
     * Login type 11, while the engine status is 0 and a timing has been open for more than 2000
     * ms, closes that timing and opens a new one. The new type is stored in every case and queued
     * submissions are replayed.
     */
    public void setLoginType(int type)
    {
        if (type == 11
                && BrowserEngine.getInstance().getCurrentStatus() == 0
                && mLoginStartTime > 0 && System.currentTimeMillis() - mLoginStartTime > 2000)
        {
            // 结束原来的登录时间统计，并开始新的登录统计
            endLogin();
            markLoginStart();
        }

        mLoginType = type;

        if (mHasPending)
            flushPending();
    }

    /**
     * Like recordStatInfo but adds counts: stored 5 plus incoming 3 gives 8. Data, ext and value
     * are still taken from the latest call.
     */
    public synchronized void accumulateStatInfo(StatInfo statInfo)
    {
        if (getOrCreateData() == null || statInfo == null)
            return;

        if (null == statInfo.readPvStatInfo)
        {
            statInfo.readPvStatInfo = new ReadPvStatInfo();
        }
        String key = statInfo.category + "_" + statInfo.statId + "_" + statInfo.readPvStatInfo.sourceId + "_" + statInfo.readPvStatInfo.itemId;

        StatInfo temp = getOrCreateData().statInfos.get(key);
        if (null != temp)
        {
            temp.count =  temp.count + statInfo.count;
            temp.data = statInfo.data;
            temp.ext = statInfo.ext;
            temp.value = statInfo.value;
        }
        else
        {
            getOrCreateData().statInfos.put(key, statInfo);
        }
    }

    /**
     * Adds one to an existing entry, ignoring the incoming count. A first sighting is stored with
     * whatever count it carries.
     */
    public synchronized void countStatInfo(StatInfo statInfo)
    {
        if (getOrCreateData() == null || statInfo == null)
            return;

        if (null == statInfo.readPvStatInfo)
        {
            statInfo.readPvStatInfo = new ReadPvStatInfo();
        }
        String key = statInfo.category + "_" + statInfo.statId + "_" + statInfo.readPvStatInfo.sourceId + "_" + statInfo.readPvStatInfo.itemId;

        StatInfo temp = getOrCreateData().statInfos.get(key);
        if (null != temp)
        {
            temp.count++;
        }
        else
        {
            getOrCreateData().statInfos.put(key, statInfo);
        }
    }

    /**
     * Reads earlier bucket files on the background routine. Each file holds a UTF header, an int
     * index, a long creation time, then sections that each begin with a short count. Every item in
     * a section is a short byte length followed by that many bytes, except login costs, which are
     * bare ints. A length is a signed short, so one item must fit in 32767 bytes.
     */
    public synchronized void loadFromFiles()
    {
        RoutineDaemon2.getInstance().post(new Runnable()
        {
            public void run()
            {
                DataInputStream stream = null;

                // Scans slots 0 to 4, skipping missing files and the slot of the live bucket
                // (dataIndex % 5), so the live bucket's file is never read back. getOrCreateData
                // here creates the live bucket if none exists yet.
                for (int i = 0; i < 5; i++)
                {
                    File data = BrowserFileHelper.getWupDataFile(i);
                    if (data == null || !data.exists()
                            || i == getOrCreateData().dataIndex % 5)
                    {
                        continue;
                    }

                    try
                    {
                        stream = new DataInputStream(FileUtils.openInputStream(data));

                        StatStore2 store = new StatStore2();

                        store.header = stream.readUTF();

                        // A file whose header is not the expected literal is deleted and skipped.
                        // The continue still runs the finally block, which closes the stream.
                        if (!"000000".equals(store.header))
                        {
                            // invalid data, drop the cache file
                            deleteCacheFile(i);

                            continue;
                        }

                        store.dataIndex = stream.readInt();
                        store.createTime = stream.readLong();

                        // totals

                        short totalNum = stream.readShort();

                        for (int j = 0; j < totalNum; j++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            STTotal total = new STTotal();
                            total.readFrom(ins);

                            store.totals.put(total.apnName, total);
                        }

                        // domain pvs
                        short domainNum = stream.readShort();

                        for (int k = 0; k < domainNum; k++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            STPV pv = new STPV();
                            pv.readFrom(ins);

                            // Rebuilt with the same domain&pageType&loginType form as recordPv.
                            store.domainPvs.put(pv.domain + "&" + pv.pageType + "&" + pv.loginType, pv);
                        }

                        //et pvs
                        short etpvNum = stream.readShort();
                        for (int k = 0; k < etpvNum; k++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            ETPV pv = new ETPV();
                            pv.readFrom(ins);
                            if (!TextUtils.isEmpty(pv.reportData))
                            {
                                store.etPvs.put(pv.pageId + "&" + pv.reportData, pv);
                            }
                            else
                            {
                                store.etPvs.put(pv.pageId, pv);
                            }
                        }

                        //user behavior
                        short behaviorNum = stream.readShort();
                        for (int k = 0; k < behaviorNum; k++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            UserBehaviorPV pv = new UserBehaviorPV();
                            pv.readFrom(ins);

                            // Rebuilt with the same actionId-or-content rule as
                            // recordUserBehavior.
                            String key = Integer.toString(pv.actionId);
                            if (-1 == pv.actionId)
                                key = pv.content;

                            store.userBehaviors.put(key, pv);
                        }

                        // loginTimeCost

                        short loginTimeCostNum = stream.readShort();
                        for (int l = 0; l < loginTimeCostNum; l++)
                        {
                            int value = stream.readInt();
                            store.loginTimeCosts.add(value);
                        }

                        // net items

                        short netNum = stream.readShort();

                        for (int m = 0; m < netNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            // Performance stats are decoded by readFromBytes rather than a
                            // JceInputStream. They are keyed by makeKey with arguments passed in
                            // the order netStatus, commType, serverIp, module.
                            PerformanceStat stat = new PerformanceStat();
                            stat.readFromBytes(tmp);

                            String key = makeKey(stat.netStatus, stat.commType, stat.serverIp,
                                    stat.module);
                            store.perfStats.put(key, stat);
                        }

                        // read pv items
                        short readPvNum = stream.readShort();

                        for (int m = 0; m < readPvNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            ReadPvInfo info = new ReadPvInfo();
                            info.readFrom(ins);

                            // Read views are keyed by concatenating book id, chapter id and
                            // source.
                            store.readPvs.put(info.bookId + info.chapterId + info.source, info);
                        }

                        // read op items
                        short readOpNum = stream.readShort();

                        for (int m = 0; m < readOpNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            ReadOpInfo op = new ReadOpInfo();
                            op.readFrom(ins);

                            store.readOps.put(op.opType, op);
                        }

                        // read article items
                        short articleNum = stream.readShort();

                        for (int m = 0; m < articleNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            ArticlePvInfo aInfo = new ArticlePvInfo();
                            aInfo.readFrom(ins);

                            store.articlePvs.put(aInfo.articleId, aInfo);
                        }

                        // offline items
                        short offlineNum = stream.readShort();

                        for (int m = 0; m < offlineNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            OfflineInfo o = new OfflineInfo();
                            o.readFrom(ins);

                            store.offlineInfos.put(o.url + o.opType, o);
                        }

                        // PkgOp items
                        short pkgNum = stream.readShort();

                        for (int m = 0; m < pkgNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            TPkgStatPkgOp o = new TPkgStatPkgOp();
                            o.readFrom(ins);
                            String pkgType = "";
                            if (!TextUtils.isEmpty(o.pkgType))
                            {
                                pkgType = o.pkgType;
                            }

                            // Keyed from package name, version, opType, source, position and a
                            // non-empty pkgType only.
                            store.pkgOps.put(o.pkgName + o.pkgVersion + o.opType + o.source + o.position + pkgType,
                                    o);
                        }

                        // ColumnOp items
                        short columnNum = stream.readShort();

                        for (int m = 0; m < columnNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            TPkgStatColumnOp o = new TPkgStatColumnOp();
                            o.readFrom(ins);

                            store.columnOps.put(o.columnId + o.opType + o.pageType + o.extInfo, o);
                        }

                        // AdvOp items
                        short advNum = stream.readShort();

                        for (int m = 0; m < advNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            TPkgStatAdvOp o = new TPkgStatAdvOp();
                            o.readFrom(ins);

                            store.advOps.put(o.pkgName + o.advId + o.columnId + o.opType + o.extInfo, o);
                        }

                        // videoUrlPlayList
                        short videoNum = stream.readShort();

                        for (int m = 0; m < videoNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            VideoStatPlayInfo o = new VideoStatPlayInfo();
                            o.readFrom(ins);

                            store.videoPlays.add(o);
                        }

                        // StatInfo items
                        short statInfoNum = stream.readShort();

                        for (int m = 0; m < statInfoNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            StatInfo o = new StatInfo();
                            o.readFrom(ins);

                            String key = o.category + "_" + o.statId + "_"
                                    + o.readPvStatInfo.sourceId + "_"
                                    + o.readPvStatInfo.itemId;
                            store.statInfos.put(key, o);
                        }

                        // LightApp items
                        short lightappNum = stream.readShort();

                        for (int m = 0; m < lightappNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            LightAppAction o = new LightAppAction();
                            o.readFrom(ins);

                            // Keyed by concatenating source, appId, actionType and position.
                            String akey = o.source + o.appId + o.actionType + o.position;

                            store.lightAppActions.put(akey, o);

                        }

                        // common app items
                        short appNum = stream.readShort();

                        for (int m = 0; m < appNum; m++)
                        {
                            short len = stream.readShort();
                            byte[] tmp = FileUtils.read(stream, len);

                            JceInputStream ins = new JceInputStream(tmp);

                            STCommonAppInfo o = new STCommonAppInfo();
                            o.readFrom(ins);

                            store.commonApps.add(o);
                        }

                        // Each of the last three sections has its own try, so a file that ends
                        // before it still loads everything read so far. A failure inside an
                        // earlier section drops the whole file but leaves it on disk.
                        try
                        {
                            // yyb report items
                            short apkNum = stream.readShort();

                            for (int m = 0; m < apkNum; m++)
                            {
                                short len = stream.readShort();
                                byte[] tmp = FileUtils.read(stream, len);

                                JceInputStream ins = new JceInputStream(tmp);

                                TPkgYybReport o = new TPkgYybReport();
                                o.readFrom(ins);

                                String sKey = "";
                                // A non-empty signature is added to the key as a hex string, and
                                // an absent one contributes nothing.
                                if (o.signature != null && o.signature.length > 0)
                                {
                                    sKey = ByteUtils.byteToHexString(o.signature);
                                }
                                store.yybReports.put(o.pkgName + o.versionCode + sKey + o.channel + o.opType + o.source,
                                        o);
                            }

                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                            // contentPv items
                            short contentPvNum = stream.readShort();
                            for (int m = 0; m < contentPvNum; m++)
                            {
                                short len = stream.readShort();
                                byte[] tmp = FileUtils.read(stream, len);

                                JceInputStream ins = new JceInputStream(tmp);

                                CommContentPV o = new CommContentPV();
                                o.readFrom(ins);

                                store.contentPvs.put(contentPvKey(o), o);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                            //common data items
                            short commDataNum = stream.readShort();
                            for (int m = 0; m < commDataNum; m++)
                            {
                                short len = stream.readShort();
                                byte[] tmp = FileUtils.read(stream, len);

                                JceInputStream ins = new JceInputStream(tmp);

                                CommStatData o = new CommStatData();
                                o.readFrom(ins);

                                store.commDatas.put(o.name, o);
                            }
                        }
                        catch (Exception e) {
                        }

                        // The store is published only after every section parsed, under the same
                        // lock that deleteCacheFile and the record methods hold.
                        synchronized (StatDataManager.this)
                        {
                            mCacheList.add(store);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    catch (OutOfMemoryError e)
                    {
                    }
                    catch (NoClassDefFoundError e)
                    {
                    }
                    finally
                    {
                        // Runs for every slot, including skipped headers and failures. The
                        // variable is reset so the next slot's finally does not close this stream
                        // again.
                        if (stream != null)
                        {
                            try
                            {
                                stream.close();
                                stream = null;
                            }
                            catch (IOException e)
                            {
                            }
                        }
                    }
                }
            }
        });
    }
}
