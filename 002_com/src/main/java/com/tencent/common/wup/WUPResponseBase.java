package com.tencent.common.wup;

import java.util.HashMap;
import java.util.Map;

/**
 * A decoded WUP reply: named values, the server's return code (the value under the empty name),
 * the packet's context, and the times spent decoding and handling it.
 */
public abstract class WUPResponseBase {
    protected ClassLoader mClassLoader;
    private Map<String, String> contextFeature = new HashMap<>();
    private int apn = -1;
    private long flow;
    private long decodeUsedTime;
    private long handleStartTime;
    private long handleEndTime;

    public abstract Object get(String name);

    public abstract Object getResponseData(String name);

    public abstract String getFuncName();

    public abstract String getServantName();

    public abstract int getPacketSize();

    public abstract int getRequestId();

    /** The server's return code, or null when the reply holds none. */
    public Integer getReturnCode() {
        Object code = getResponseData("");
        return code instanceof Integer ? (Integer) code : null;
    }

    /** True when the reply holds no return code or a return code of 0. */
    public boolean isSuccess() {
        Integer code = getReturnCode();
        return code == null || code == 0;
    }

    public Map<String, String> getContextFeature() {
        return contextFeature;
    }

    public void setContextFeature(Map<String, String> contextFeature) {
        this.contextFeature = contextFeature == null ? new HashMap<String, String>() : contextFeature;
    }

    /** The network type the reply came over. */
    public int getApn() {
        return apn;
    }

    public void setApn(int apn) {
        this.apn = apn;
    }

    /** Bytes sent and received for this reply. */
    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    public long getDecodeUsedTime() {
        return decodeUsedTime;
    }

    public void setDecodeUsedTime(long decodeUsedTime) {
        this.decodeUsedTime = decodeUsedTime;
    }

    /** Marks when the callback started handling the reply. */
    public void setHandleStartTime(long handleStartTime) {
        this.handleStartTime = handleStartTime;
    }

    public void setHandleEndTime(long handleEndTime) {
        this.handleEndTime = handleEndTime;
    }

    public long getHandleUsedTime() {
        return handleEndTime > handleStartTime && handleStartTime > 0 ? handleEndTime - handleStartTime : 0;
    }
}
