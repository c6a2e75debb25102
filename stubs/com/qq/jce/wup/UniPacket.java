// Stand-in for the outside WUP library (com.qq.jce.wup), written from its callers: a UniAttribute sent
// as one call to a servant's function. On the wire: a 4-byte big-endian total length, then a request
// struct holding version (tag 1), packet type (2), message type (3), request id (4), servant (5),
// function (6), the encoded attributes (7), timeout (8), context (9) and status (10).
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * encode rejects an empty servant or function name, writes the packet and message types as 0, and
 * puts the attribute encoding at tag 7. It then prefixes the total length, which counts its own 4
 * bytes. decode checks that length against the buffer, ignores any bytes past it and skips tags 2
 * and 3.
 */
public class UniPacket extends UniAttribute {
    private short version = 2;
    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private int timeout;
    private Map<String, String> context = new HashMap<>();
    private Map<String, String> status = new HashMap<>();
    private int packetSize;

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    /** The context the packet carries, name to value. */
    public Map<String, String> getContext() {
        return context;
    }

    /** The size in bytes of the packet last encoded or decoded. */
    public int getPacketSize() {
        return packetSize;
    }

    @Override
    public byte[] encode() {
        if (servantName == null || servantName.isEmpty()) {
            throw new IllegalArgumentException("servantName can not be empty");
        }
        if (funcName == null || funcName.isEmpty()) {
            throw new IllegalArgumentException("funcName can not be empty");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(version, 1);
        os.write((byte) 0, 2);
        os.write(0, 3);
        os.write(requestId, 4);
        os.write(servantName, 5);
        os.write(funcName, 6);
        os.write(super.encode(), 7);
        os.write(timeout, 8);
        os.write(context, 9);
        os.write(status, 10);
        byte[] body = os.toByteArray();
        packetSize = 4 + body.length;
        return ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            throw new IllegalArgumentException("packet is shorter than its length field");
        }
        int length = ByteBuffer.wrap(buffer).getInt();
        if (length < 4 || length > buffer.length) {
            throw new IllegalArgumentException("packet length " + length + " doesn't fit " + buffer.length + " bytes");
        }
        packetSize = length;
        byte[] body = new byte[length - 4];
        System.arraycopy(buffer, 4, body, 0, body.length);
        JceInputStream is = new JceInputStream(body);
        is.setServerEncoding(encodeName);
        version = is.read(version, 1, true);
        requestId = is.read(0, 4, true);
        servantName = is.readString(5, true);
        funcName = is.readString(6, true);
        byte[] attributes = is.read(new byte[0], 7, true);
        timeout = is.read(0, 8, false);
        HashMap<String, String> strings = new HashMap<>();
        strings.put("", "");
        Map<String, String> c = (Map<String, String>) is.read((Object) strings, 9, false);
        context = c == null ? new HashMap<>() : c;
        Map<String, String> s = (Map<String, String>) is.read((Object) strings, 10, false);
        status = s == null ? new HashMap<>() : s;
        super.decode(attributes);
    }
}
