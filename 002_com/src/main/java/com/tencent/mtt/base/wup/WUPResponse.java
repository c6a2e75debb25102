/*
 * Wraps a decoded UniPacket as a WUP response. get and getResponseData look up a named value,
 * decoding through the given class loader when one was supplied, and yield null on failure. The
 * other getters read function name, size, request id and servant name straight from the packet.
 */
package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;
import com.tencent.common.wup.WUPResponseBase;

public class WUPResponse extends WUPResponseBase {

    private UniPacket packet = null;

    public WUPResponse(UniPacket _packet) {
        super();

        packet = _packet;
    }

    /**
     * The class loader is used to decode values whose classes the default loader may not resolve.
     */
    public WUPResponse(UniPacket _packet, ClassLoader classLoader) {
        super();

        packet = _packet;

        mClassLoader = classLoader;
    }

    @Override
    public Object get(String name) {
        return getResponseData(name);
    }

    @Override
    public String getFuncName() {
        return packet.getFuncName();
    }

    @Override
    public int getPacketSize() {
        return packet.getPacketSize();
    }

    @Override
    public int getRequestId() {
        return packet.getRequestId();
    }

    /**
     * Returns null when there is no packet or when decoding throws, including OutOfMemoryError.
     */
    @Override
    public Object getResponseData(String name) {
        Object result = null;

        if (packet != null) {
            try {
                if (mClassLoader != null) {
                    result = packet.get(name, false, mClassLoader);
                } else {
                    result = packet.get(name);
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        }

        return result;
    }

    @Override
    public String getServantName() {
        return packet.getServantName();
    }

}
