/*
 * Receives decoded packets; acceptLength decides whether a packet of a given length is read or
 * skipped.
 */
package com.tencent.mtt.base.network;

public interface PacketHandler
{
    public void onPacket(Packet p);
    
    public  boolean acceptLength(int l);
}
