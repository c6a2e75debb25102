/*
 * Sends packets over the connection's output stream, either from a bounded queue drained by its
 * own daemon thread or directly through writePacket on the caller's thread. Both paths lock the
 * output stream, so two packets never interleave on the wire. Direct writes with time point 0 or 1
 * record host, port, network, timing and error code in ConnectStat; queued writes use -1 and
 * record nothing. A write IOException is reported to the connection, which then closes everything.
 */
package com.tencent.mtt.base.network;

import com.tencent.common.http.Apn;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.service.ConnectStat;
import com.tencent.mtt.browser.push.service.PushRemoteService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class PacketWriter implements Runnable
{
    private Connection connection;

    private final BlockingQueue<Packet> queue;

    private Thread writerThread;

    private OutputStream output;

    private volatile boolean stopped;
    
    protected PacketWriter(Connection con)
    {
        // Holds at most 500 packets; fair ordering for producers blocked in put.
        queue = new ArrayBlockingQueue<Packet>(500, true);
        connection = con;
        startWriter();
    }
    
    // only sends at time points 0 and 1 are recorded in the connection stats
    private boolean needsStats(int timePoint) {
        return timePoint == 1 || timePoint == 0;
    }
    
    /**
     * Reads the output stream again on each start, so a restart picks up the connection's current
     * stream.
     */
    protected void startWriter()
    {
        output = connection.getOutputStream();
        stopped = false;

        writerThread = new Thread(this, "Packet Writer");
        writerThread.setDaemon(true);
        writerThread.start();
    }
    public void writePacket(Packet p, int timePoint)
    {
        synchronized (output)
        {
            // Timing starts here; the cost below also includes any error handling.
            long now = System.currentTimeMillis();
            int errorCode = 0;
            if(needsStats(timePoint)) {
                ConnectStat.startRecord();
                ConnectStat.setStartTime(now);
                ConnectStat.setHost(ConnectStat.formatHost(connection.getHost()));
                ConnectStat.setPort(String.valueOf(connection.getPort()));
                ConnectStat.setAction(4);
                ConnectStat.setApn(Apn.getApnName(Apn.getApnTypeS()));
                ConnectStat.setKeepAlive(connection.keepAlive);
                ConnectStat.setLabel(connection.label);
                ConnectStat.setConnReceiverTime(PushRemoteService.getTimeSinceConnReceiver(BrowserEngine.getInstance().getContext()));
                ConnectStat.setAlarmMaxDelay(PushRemoteService.getAlarmMaxDelay(BrowserEngine.getInstance().getContext()));
                ConnectStat.setAlarmInaccuracy(PushRemoteService.getAlarmInaccuracy(BrowserEngine.getInstance().getContext()));
            }
            try
            {
                output.write(p.getData());
                output.flush();
                // The callback runs on the writing thread while the output lock is still held.
                Packet.SendCallback cb = p.getCallback();
                if (cb != null)
                {
                    cb.onSent(p);
                }
            } catch (IOException e)
            {
                // Only an IOException triggers onError. Other exceptions are only recorded, and
                // any other Throwable is dropped.
                connection.onError(e);
                
                if(needsStats(timePoint))
                {
                    errorCode = ConnectStat.getErrorCode(e);
                    ConnectStat.setException(e);
                }
            }
            catch (Exception e)
            {
                if(needsStats(timePoint))
                {
                    errorCode = ConnectStat.getErrorCode(e);
                    ConnectStat.setException(e);
                }
            }
            catch(Throwable e)
            {
                // do nothing
            }
            long timeDifference = System.currentTimeMillis() - now;
            if(needsStats(timePoint))
            {
                ConnectStat.setCostTime((int)timeDifference);
                ConnectStat.setErrorCode(errorCode);
            }
        }
    }

    /**
     * put blocks while the queue already holds 500 packets. Returns false if stopped or if the
     * wait is interrupted.
     */
    public boolean enqueue(Packet p)
    {
        boolean put = false;
        if (!stopped)
        {
            try
            {
                queue.put(p);
                put = true;
            } catch (Exception e)
            {

            }
        }
        return put;
    }

    /**
     * The interrupt wakes a thread blocked in take so it can see the flag.
     */
    public void stop()
    {
        stopped = true;
        writerThread.interrupt();
    }

    @Override
    public void run()
    {
        while (!stopped)
        {
            try
            {
                // An interrupt without stop only makes the loop wait again.
                Packet p = queue.take();
                if(p != null)
                {
                    writePacket(p, -1);
                }
            } catch (InterruptedException e)
            {

            }
        }
    }

}
