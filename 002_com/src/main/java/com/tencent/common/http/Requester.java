package com.tencent.common.http;

/** Carries out a request and hands back its response; one requester per request. */
public abstract class Requester {
    protected int mApn;
    protected int mConnectTimeout = 30000;
    protected int mReadTimeout = 30000;

    public abstract MttResponse execute(MttRequestBase request) throws Exception;

    /** Closes the connection after the body was read. */
    public abstract void close();

    /** Drops the connection of a request that failed or was cancelled. */
    public abstract void abort();

    public void setApn(int apn) {
        this.mApn = apn;
    }

    public int getApn() {
        return mApn;
    }

    public void setConnectTimeout(int ms) {
        this.mConnectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        this.mReadTimeout = ms;
    }
}
