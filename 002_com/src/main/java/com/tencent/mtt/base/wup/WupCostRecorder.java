/*
 * Records timing for each WUP request during a run and keeps it in costList. At shutdown it writes
 * that list to one of twenty rotating files, and on load it reads those files back and computes
 * per-request averages. recordCost stamps end times and appends a WupCostData. shutdown calls
 * saveCosts, which picks the file slot from a counter kept in system settings. load fills
 * costLists from every slot that exists, then calls logAverages. describeFlows and logMilestone
 * stand apart: one formats traffic counts for a request, the other reports a debug event.
 */
package com.tencent.mtt.base.wup;

import MTT.STFlowData;
import MTT.WupCostData;
import MTT.WupCostList;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.PushJceCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 记录每个wup的耗时
 * 
 */

public class WupCostRecorder implements Loadable, ShutdownHandler
{
    /**
     * Created on the first getInstance call and then shared; the constructor stays public, so
     * other instances can still be made.
     */
    private static WupCostRecorder instance = null;
    /**
     * Holds data recorded in this run only; saveCosts writes it whole and nothing here clears it.
     */
    private WupCostList costList = new WupCostList();
    /**
     * Number of file slots, wup0.dat to wup19.dat, used by both saveCosts and load.
     */
    private final int maxFileCount = 20;
    /**
     * Lists read back from earlier runs' files by load; each load call appends, so calling it
     * twice counts every file twice.
     */
    private ArrayList<WupCostList> costLists = new ArrayList<WupCostList>();

    public WupCostRecorder()
    {
    }

    public static WupCostRecorder getInstance()
    {
        if (instance == null)
        {
            instance = new WupCostRecorder();
        }
        return instance;
    }

    /**
     * Works in two passes. First it groups every non-null WupCostData from all loaded lists under
     * a key made of funcName followed directly by serverName. Then, for each group, it sums the
     * four times and divides by the entry count. A group is only created when an entry is added,
     * so count is at least one. Averages use integer division: send times 10, 15 and 16 sum to 41
     * and average 13.
     */
    private void logAverages()
    {
        if (costLists.size() > 0)
        {
            HashMap<String, ArrayList<WupCostData>> map = new HashMap<String, ArrayList<WupCostData>>();

            for (int i = 0; i < costLists.size(); i++)
            {
                WupCostList wupCostList = costLists.get(i);
                if (wupCostList != null)
                {
                    if (wupCostList.costDataList != null && wupCostList.costDataList.size() > 0)
                    {
                        for (int j = 0; j < wupCostList.costDataList.size(); j++)
                        {
                            WupCostData wupCostData = wupCostList.costDataList.get(j);
                            if (wupCostData != null)
                            {
                                String wupKey = wupCostData.funcName + wupCostData.serverName;
                                ArrayList<WupCostData> group = map.get(wupKey);
                                if (group == null)
                                {
                                    group = new ArrayList<WupCostData>();
                                    map.put(wupKey, group);
                                }
                                group.add(wupCostData);
                            }
                        }
                    }
                }
            }

            Set<Entry<String, ArrayList<WupCostData>>> entries = map.entrySet();
            Iterator<Entry<String, ArrayList<WupCostData>>> it = entries.iterator();
            Entry<String, ArrayList<WupCostData>> entry = null;
            while (it.hasNext())
            {
                entry = it.next();

                ArrayList<WupCostData> entryList = entry.getValue();
                if (entryList != null)
                {
                    long count = 0;
                    long sendTotal = 0;
                    long decodeTotal = 0;
                    long notifyTotal = 0;
                    long handleTotal = 0;
                    boolean multiPackage = false;
                    StringBuilder builder = new StringBuilder();

                    for (int i = 0; i < entryList.size(); i++)
                    {
                        WupCostData wupCostData = entryList.get(i);
                        if (wupCostData != null)
                        {
                            sendTotal += wupCostData.sendTime;
                            decodeTotal += wupCostData.decodeTime;
                            notifyTotal += wupCostData.notifyTime;
                            handleTotal += wupCostData.handleTime;
                            // Not combined across entries: the flag reported is the one from the
                            // last non-null entry in the group.
                            multiPackage = wupCostData.inMultiPackage;
                            count++;
                        }
                    }

                    builder.append("Average: ServerCuncName=").append(entry.getKey());
                    builder.append(" ,").append("SendTimeCost=").append("" + sendTotal / count);
                    builder.append(" ,decodeTime=").append("" + decodeTotal / count);
                    builder.append(" ,").append("NotifyTimeCost=").append("" + notifyTotal / count);
                    builder.append(" ,handleTime=").append("" + handleTotal / count);
                    builder.append(" ,isInMultiPackage=").append("" + multiPackage);
                }
            }

        }
    }

    /**
     * Returns "0" when either argument is null or no tag is found; otherwise returns four numbers
     * joined by underscores.
     */
    public String describeFlows(WUPRequestBase wupRequest, NetTask netTask)
    {
        String flows = "0";
        if (wupRequest != null && netTask != null)
        {
            String flowTag = wupRequest.getRequestName();
            // The request name is preferred; only when it is empty does the tag fall back to
            // serverName, an underscore, then funcName.
            if (TextUtils.isEmpty(flowTag))
            {
                flowTag = wupRequest.getServerName() + "_" + wupRequest.getFuncName();
            }
            if (TextUtils.isEmpty(flowTag) == true)
            {
                flows = "0";
            }
            else
            {
                STFlowData stFlowData = new STFlowData();
                stFlowData.requestName = flowTag;
                stFlowData.requestTime = wupRequest.mRequestTime;
                stFlowData.reportTime = System.currentTimeMillis();
                // Engine status 0 or 3 puts the counts into the base fields, and any other status
                // puts them into the plain fields. The pair not filled keeps whatever STFlowData's
                // constructor gave it. For example, with status 0, request flow 120 and response
                // flow 480, the string starts "120_480_" and ends with the two untouched fields.
                if (BrowserEngine.getInstance().getCurrentStatus() == 0
                        || BrowserEngine.getInstance().getCurrentStatus() == 3)
                {
                    stFlowData.baseRequestFlow = netTask.getRequestFlow();
                    stFlowData.baseResponseFlow = netTask.getResponseFlow();
                }
                else
                {
                    stFlowData.requestFlow = netTask.getRequestFlow();
                    stFlowData.responseFlow = netTask.getResponseFlow();
                }
                flows = stFlowData.baseRequestFlow + "_" + stFlowData.baseResponseFlow + "_" + stFlowData.requestFlow + "_" + stFlowData.responseFlow;
            }

        }
        return flows;
    }

    /**
     * 记录响应耗时
     */
    public void recordCost(WUPRequestBase wupRequest, WUPResponseBase wupResponse)
    {

        // Both arguments are dereferenced at once, so neither may be null. The end times are
        // stamped before any duration getter below is read.
        wupRequest.setEndTime(System.currentTimeMillis());
        wupResponse.setHandleEndTime(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder();
        builder.append("Detail: ServerName=").append(wupRequest.getServerName());
        builder.append(" ,").append("FuncName=").append(wupRequest.getFuncName());
        builder.append(" ,").append("SendTimeCost=").append("" + wupRequest.getSendTime());
        builder.append(" ,").append("NotifyTimeCost=").append("" + wupRequest.getUsedTime());
        builder.append(" ,decodeTime=").append("" + wupResponse.getDecodeUsedTime());
        builder.append(" ,isInMultiPackage=").append("" + wupRequest.isInMultiPackage());
        builder.append(" ,handleTime=").append("" + wupResponse.getHandleUsedTime());

        WupCostData costData = new WupCostData();
        costData.funcName = wupRequest.getFuncName();
        costData.serverName = wupRequest.getServerName();

        costData.sendTime = wupRequest.getSendTime();
        costData.decodeTime = wupResponse.getDecodeUsedTime();
        // notifyTime takes the request's used time, while decodeTime and handleTime come from the
        // response.
        costData.notifyTime = wupRequest.getUsedTime();
        costData.inMultiPackage = wupRequest.isInMultiPackage();
        costData.handleTime = wupResponse.getHandleUsedTime();

        costList.addCostData(costData);

    }

    public void logMilestone(String mile)
    {
        if (ThreadUtils.isQQBrowserProcess(BrowserEngine.getInstance().getContext()))
        {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("mile", mile);

            StatManager3.getInstance().reportEvent("DEBUG_WUP_MILESTONE", true, 0, 0,
                    dataMap, true);
        }
    }
    
    /**
     * Reads a run counter from system settings, stores the next value modulo 100, and saves
     * costList to slot counter modulo 20. For example, a stored 37 becomes 38 and this run writes
     * wup17.dat; a stored 99 becomes 0 and this run writes wup19.dat. Since 100 is a multiple of
     * 20, the wrap from 99 to 0 moves from slot 19 to slot 0 with no slot skipped.
     */
    public void saveCosts()
    {

        ContentResolver cr = BrowserEngine.getInstance().getContext().getContentResolver();
        int fid = 0;
        try
        {
            fid = Settings.System.getInt(cr, "sys_setting_wup_cost_id");
            Settings.System.putInt(cr, "sys_setting_wup_cost_id", (fid + 1) % 100);
        }
        catch (Settings.SettingNotFoundException e)
        {
            // With no stored counter, fid stays 0 and this run writes wup0.dat. The next run reads
            // 1 and writes wup1.dat.
            Settings.System.putInt(cr, "sys_setting_wup_cost_id", 1);
        }

        File parent = BrowserFileHelper.getWupDir();
        File wupCostFile = new File(parent, "wup" + fid % maxFileCount + ".dat");
        // The whole costList is encoded and replaces any earlier file in that slot.
        FileUtils.save(wupCostFile, PushJceCodec.encodeStruct(costList));

    }

    @Override
    public void load()
    {
        // With no wup directory, nothing is read and logAverages is not called.
        File parent = BrowserFileHelper.getWupDir();
        if (parent != null)
        {
            for (int i = 0; i < maxFileCount; i++)
            {
                // Since i is below maxFileCount, the modulo leaves it unchanged, matching the
                // names saveCosts writes. Missing files and lists that decode to null are skipped.
                File file = new File(parent, "wup" + i % maxFileCount + ".dat");
                if (file.exists())
                {
                    byte[] data = FileUtils.read(file);
                    WupCostList costList = PushJceCodec.decodeWupCostList(data);
                    if (costList != null)
                    {
                        costLists.add(costList);
                    }
                }
            }

            logAverages();
        }

    }

    @Override
    public void shutdown()
    {
        // Runs when a ShutdownDispatcher holding this instance is run, so this run's costs are
        // saved then.
        saveCosts();
    }

}
