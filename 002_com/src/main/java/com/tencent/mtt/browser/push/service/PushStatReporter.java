/*
 * Turns each connection record from ConnectStat.takeRecords into a flat string map under the
 * PUSH_CONNECT_STAT event and hands it to StatManager3's beacon reporting, counting the records
 * sent.
 */
package com.tencent.mtt.browser.push.service;

import java.util.HashMap;

import com.tencent.mtt.base.stat.StatManager3;

/** Sends the push connection's statistics (ConnectStat records) as beacon events, one per record. */
public class PushStatReporter
{
    public static final String EVENT = "PUSH_CONNECT_STAT";

    /** Reports every record kept so far; returns how many. */
    public static int reportStat()
    {
        int n = 0;
        for (ConnectStat.Record r : ConnectStat.takeRecords())
        {
            // A fresh map per record, so each beacon carries only that record's fields; numeric
            // fields go through String.valueOf, while string fields such as host, apn or exception
            // are put as they are, null included.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("host", r.host);
            map.put("port", r.port);
            map.put("action", String.valueOf(r.action));
            map.put("apn", r.apn);
            map.put("keepalive", String.valueOf(r.keepAlive));
            map.put("label", r.label);
            map.put("start", String.valueOf(r.startTime));
            map.put("cost", String.valueOf(r.costTime));
            map.put("error", String.valueOf(r.errorCode));
            map.put("exception", r.exception);
            map.put("receiver", String.valueOf(r.connReceiverTime));
            map.put("alarm_delay", String.valueOf(r.alarmMaxDelay));
            map.put("alarm_inaccuracy", String.valueOf(r.alarmInaccuracy));
            StatManager3.getInstance().reportBeacon(EVENT, map);
            n++;
        }
        return n;
    }
}
