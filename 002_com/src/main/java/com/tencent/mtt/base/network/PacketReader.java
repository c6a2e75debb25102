/*
 * Runs a daemon thread that keeps asking a PacketDecoder to read from the connection's input
 * stream until stopped, and reports I/O failures back to the connection.
 */
package com.tencent.mtt.base.network;

import java.io.IOException;

class PacketReader
{
    private Thread readerThread;

    private Connection connection = null;

    private PacketDecoder decoder = null;

    private volatile boolean stopped = false;
    
    protected PacketReader(Connection con)
    {
        connection = con;
        startReader();
    }
    
    /**
     * Builds a fresh decoder on every start, so the packet handler must be reapplied afterwards.
     * The connection's options and input stream must already be set.
     */
    protected void startReader()
    {
        decoder = new PacketDecoder(connection.getOptions().getHeaderSize());
        decoder.setInput(connection.getInputStream());
        decoder.setHeaderInBody(connection.isHeaderInBody());

        stopped = false;

        readerThread = new Thread()
        {
            @Override
            public void run()
            {
                PacketReader.this.readLoop(this);
            }
        };

        readerThread.setName("PacketReader");
        readerThread.setDaemon(true);
        readerThread.start();        
    }
    
    public void setListener(PacketHandler h)
    {
        if(decoder != null)
            decoder.setListener(h);
    }

    void readLoop(Thread current)
    {
        try
        {
            do
            {
                // While the connection is not marked connected, the loop keeps iterating without
                // reading.
                if (!((decoder == null) || (!connection.isConnected())))
                {
                    decoder.readPacket();
                }
            }
            while (!stopped);
        } catch (IOException e)
        {
            // After stop() a failure from closed streams is expected and is not reported. A socket
            // read timeout also arrives here as an IOException.
            if (!stopped)
            {
                connection.onError(e);
            }
        } catch (Exception e)
        {

        }
    }
    
    public void setHeaderInBody(boolean b)
    {
        if(decoder != null)
            decoder.setHeaderInBody(b);
    }
    
    /**
     * Only sets the flag; a thread blocked in a read leaves when the stream closes or the read
     * times out.
     */
    public void stop()
    {
        stopped = true;
    }

}
