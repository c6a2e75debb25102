// Stand-in for the outside JCE wire library (com.qq.taf.jce), written from its callers: encodes each
// value after a head that holds its tag and wire type. Whole numbers take the smallest type that
// holds them (0 takes no bytes at all), strings carry a 1- or 4-byte length, byte arrays go as a
// simple list, structs sit between STRUCT_BEGIN and STRUCT_END.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Serializes values into an in-memory byte buffer in the tagged JCE format. Each value starts with
 * a head from writeHead. A tag below 15 is packed with the type into one byte; a tag up to 255 is
 * written as 0xF0|type, then the tag byte. Whole-number writers narrow step by step, so long 300
 * goes through int and short and is written as a SHORT head plus bytes 0x01 0x2C from raw, while 0
 * writes only a ZERO_TAG head. Collections, maps, arrays and structs recurse through
 * write(Object); elements and map keys take tag 0 and map values take tag 1.
 */
public class JceOutputStream {
    private final ByteArrayOutputStream out;
    protected String encoding = "UTF-8";

    public JceOutputStream() {
        this(128);
    }

    public JceOutputStream(int capacity) {
        out = new ByteArrayOutputStream(capacity);
    }

    public int setServerEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void writeHead(byte type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else if (tag < 256) {
            out.write(0xF0 | type);
            out.write(tag);
        } else {
            throw new JceEncodeException("tag is too large: " + tag);
        }
    }

    private void raw(long value, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (value >> shift) & 0xFF);
        }
    }

    public void write(boolean value, int tag) {
        write((byte) (value ? 1 : 0), tag);
    }

    public void write(byte value, int tag) {
        if (value == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else {
            writeHead(JceStruct.BYTE, tag);
            out.write(value);
        }
    }

    public void write(short value, int tag) {
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            write((byte) value, tag);
        } else {
            writeHead(JceStruct.SHORT, tag);
            raw(value, 2);
        }
    }

    public void write(int value, int tag) {
        if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            write((short) value, tag);
        } else {
            writeHead(JceStruct.INT, tag);
            raw(value, 4);
        }
    }

    public void write(long value, int tag) {
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            write((int) value, tag);
        } else {
            writeHead(JceStruct.LONG, tag);
            raw(value, 8);
        }
    }

    public void write(float value, int tag) {
        writeHead(JceStruct.FLOAT, tag);
        raw(Float.floatToIntBits(value), 4);
    }

    public void write(double value, int tag) {
        writeHead(JceStruct.DOUBLE, tag);
        raw(Double.doubleToLongBits(value), 8);
    }

    public void write(String value, int tag) {
        byte[] bytes;
        try {
            bytes = value.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        if (bytes.length < 256) {
            writeHead(JceStruct.STRING1, tag);
            out.write(bytes.length);
        } else {
            writeHead(JceStruct.STRING4, tag);
            raw(bytes.length, 4);
        }
        out.write(bytes, 0, bytes.length);
    }

    public void write(byte[] value, int tag) {
        writeHead(JceStruct.SIMPLE_LIST, tag);
        writeHead(JceStruct.BYTE, 0);
        write(value.length, 0);
        out.write(value, 0, value.length);
    }

    public void write(JceStruct value, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        value.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    public <T> void write(Collection<T> value, int tag) {
        writeHead(JceStruct.LIST, tag);
        write(value.size(), 0);
        for (T item : value) {
            write(item, 0);
        }
    }

    public <K, V> void write(Map<K, V> value, int tag) {
        writeHead(JceStruct.MAP, tag);
        write(value.size(), 0);
        for (Map.Entry<K, V> entry : value.entrySet()) {
            write(entry.getKey(), 0);
            write(entry.getValue(), 1);
        }
    }

    /** Writes any value by its runtime type; other arrays go as lists. */
    public void write(Object value, int tag) {
        if (value instanceof Byte) {
            write(((Byte) value).byteValue(), tag);
        } else if (value instanceof Boolean) {
            write(((Boolean) value).booleanValue(), tag);
        } else if (value instanceof Short) {
            write(((Short) value).shortValue(), tag);
        } else if (value instanceof Integer) {
            write(((Integer) value).intValue(), tag);
        } else if (value instanceof Long) {
            write(((Long) value).longValue(), tag);
        } else if (value instanceof Float) {
            write(((Float) value).floatValue(), tag);
        } else if (value instanceof Double) {
            write(((Double) value).doubleValue(), tag);
        } else if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof byte[]) {
            write((byte[]) value, tag);
        } else if (value instanceof JceStruct) {
            write((JceStruct) value, tag);
        } else if (value instanceof Collection) {
            write((Collection<?>) value, tag);
        } else if (value instanceof Map) {
            write((Map<?, ?>) value, tag);
        } else if (value != null && value.getClass().isArray()) {
            int n = Array.getLength(value);
            writeHead(JceStruct.LIST, tag);
            write(n, 0);
            for (int i = 0; i < n; i++) {
                write(Array.get(value, i), 0);
            }
        } else {
            throw new JceEncodeException("can't write " + (value == null ? "null" : value.getClass().getName()));
        }
    }
}
