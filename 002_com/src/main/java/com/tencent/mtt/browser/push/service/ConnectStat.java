/*
 * Keeps one statistics record per timed push-connection write in a static list capped at
 * MAX_RECORDS, dropping the oldest. startRecord opens a record and makes it current. Each setter
 * fills a field of the current record, opening one first if none is current. takeRecords hands
 * over a copy of the list and clears it together with the current record, so the next setter
 * starts a fresh one. Every access goes through the class lock.
 */
package com.tencent.mtt.browser.push.service;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of the push connection's writes: one record per measured write (host, port, network,
 * time taken, error), kept until PushStatReporter reports them.
 */
public class ConnectStat
{
    /**
     * Codes chosen by getErrorCode; 9 covers any non-null exception that isn't an IOException.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_IO = 1;
    public static final int ERROR_TIMEOUT = 2;
    public static final int ERROR_UNKNOWN_HOST = 3;
    public static final int ERROR_REFUSED = 4;
    public static final int ERROR_OTHER = 9;
    static final int MAX_RECORDS = 50;

    /** One measured write. */
    public static class Record
    {
        public long startTime;
        public String host = "";
        public String port = "";
        public int action;
        public String apn = "";
        public boolean keepAlive;
        public String label = "";
        public long connReceiverTime;
        public long alarmMaxDelay;
        public long alarmInaccuracy;
        public int costTime;
        public int errorCode;
        public String exception = "";
    }

    private static final ArrayList<Record> records = new ArrayList<Record>();
    /**
     * The record the setters write to; null after takeRecords until the next startRecord or
     * setter.
     */
    private static Record current;

    public static synchronized void startRecord()
    {
        current = new Record();
        records.add(current);
        // With 51 records the first is dropped; the current record was just appended at the end,
        // so it is never the one removed.
        if (records.size() > MAX_RECORDS)
            records.remove(0);
    }

    /** The records so far, which are then forgotten. */
    public static synchronized List<Record> takeRecords()
    {
        ArrayList<Record> out = new ArrayList<Record>(records);
        records.clear();
        current = null;
        return out;
    }

    private static Record current()
    {
        // Lets a setter called before startRecord still land in a record.
        if (current == null)
            startRecord();
        return current;
    }

    /** A host for the record: an IP address keeps only its first two parts. */
    public static String formatHost(String host)
    {
        if (host == null)
            return "";
        if (host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"))
        {
            String[] p = host.split("\\.");
            return p[0] + "." + p[1] + ".*.*";
        }
        return host;
    }

    public static int getErrorCode(Exception e)
    {
        // The three specific exceptions are all IOExceptions, so they must be tested before the
        // IOException case or all would map to ERROR_IO. A null exception matches no instanceof
        // test and gives ERROR_NONE.
        if (e instanceof SocketTimeoutException)
            return ERROR_TIMEOUT;
        if (e instanceof UnknownHostException)
            return ERROR_UNKNOWN_HOST;
        if (e instanceof ConnectException)
            return ERROR_REFUSED;
        if (e instanceof IOException)
            return ERROR_IO;
        return e == null ? ERROR_NONE : ERROR_OTHER;
    }

    public static synchronized void setStartTime(long t) { current().startTime = t; }
    public static synchronized void setHost(String host) { current().host = host; }
    public static synchronized void setPort(String port) { current().port = port; }
    public static synchronized void setAction(int action) { current().action = action; }
    public static synchronized void setApn(String apn) { current().apn = apn; }
    public static synchronized void setKeepAlive(boolean keepAlive) { current().keepAlive = keepAlive; }
    public static synchronized void setLabel(String label) { current().label = label; }
    public static synchronized void setConnReceiverTime(long t) { current().connReceiverTime = t; }
    public static synchronized void setAlarmMaxDelay(long t) { current().alarmMaxDelay = t; }
    public static synchronized void setAlarmInaccuracy(long t) { current().alarmInaccuracy = t; }
    public static synchronized void setCostTime(int ms) { current().costTime = ms; }
    public static synchronized void setErrorCode(int code) { current().errorCode = code; }

    public static synchronized void setException(Exception e)
    {
        // Stored as class name and message, so an IOException with message m becomes "IOException:
        // m"; null stores an empty string.
        current().exception = e == null ? "" : e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
