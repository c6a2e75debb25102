package com.tencent.mtt.browser.x5.metrics;

/** One row of the traffic metrics: what was counted (type) on a day, in a session, on a network, and its total. */
public class MetricsRecord {
    public final String date;
    public final long sessionId;
    public final String apnName;
    public final long type;
    public long value;

    public MetricsRecord(String date, long sessionId, String apnName, long type, long value) {
        this.date = date;
        this.sessionId = sessionId;
        this.apnName = apnName;
        this.type = type;
        this.value = value;
    }
}
