/*
 * Holds the raw bytes of one packet and an optional SendCallback that PacketWriter invokes after
 * the bytes are flushed.
 */
package com.tencent.mtt.base.network;

public class Packet
{

    public interface SendCallback
    {
        public void onSent(Packet p);
    }

    private SendCallback callback;


    private byte[] data;

    public Packet(byte[] data)
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }

    public SendCallback getCallback()
    {
        return callback;
    }

}
