// Stand-in for the outside JCE wire library (com.qq.taf.jce), written from its callers: reads back
// what JceOutputStream writes. Each read names a tag; fields are looked up in tag order, unknown
// ones are skipped, and a missing field returns the value passed in, or throws when required.
// Lists, maps and structs are read after a template that shows the element types.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field's head byte holds the wire type in its low four bits and the tag in its high four; tag
 * 15 means the real tag is in the next byte. Each read goes through find and skipToTag, which only
 * move forward. Fields must therefore be read in rising tag order: a tag behind the current
 * position reads as missing. Number reads accept a narrower integer wire type, or ZERO_TAG as 0,
 * and multi-byte values are big-endian. List and map sizes are int fields at tag 0, and map
 * entries use tags 0 for the key and 1 for the value.
 */
public class JceInputStream {
    private byte[] buf;
    private int pos;
    protected String encoding = "UTF-8";

    /** The head of one field: its wire type and tag. */
    public static class HeadData {
        public byte type;
        public int tag;
    }

    public JceInputStream() {
        this(new byte[0]);
    }

    public JceInputStream(byte[] data) {
        this(data, 0);
    }

    public JceInputStream(byte[] data, int pos) {
        wrap(data);
        this.pos = pos;
    }

    public void wrap(byte[] data) {
        buf = data == null ? new byte[0] : data;
        pos = 0;
    }

    public int setServerEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    private void need(int n) {
        if (pos + n > buf.length) {
            throw new JceDecodeException("stream ends at " + buf.length + ", " + n + " more bytes wanted at " + pos);
        }
    }

    private int peekHead(HeadData head) {
        need(1);
        int b = buf[pos] & 0xFF;
        head.type = (byte) (b & 0x0F);
        head.tag = b >> 4;
        if (head.tag == 15) {
            need(2);
            head.tag = buf[pos + 1] & 0xFF;
            return 2;
        }
        return 1;
    }

    public void readHead(HeadData head) {
        pos += peekHead(head);
    }

    private long raw(int bytes) {
        need(bytes);
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (buf[pos++] & 0xFF);
        }
        return v;
    }

    /**
     * Moves to the field with this tag and returns true, or stops before the first field past it
     * (or the end of the struct or stream) and returns false.
     */
    public boolean skipToTag(int tag) {
        HeadData head = new HeadData();
        while (pos < buf.length) {
            int len = peekHead(head);
            if (head.type == JceStruct.STRUCT_END || head.tag > tag) {
                return false;
            }
            if (head.tag == tag) {
                return true;
            }
            pos += len;
            skipField(head.type);
        }
        return false;
    }

    /** Skips the rest of the current struct, its end marker included. */
    public void skipToStructEnd() {
        HeadData head = new HeadData();
        do {
            readHead(head);
            skipField(head.type);
        } while (head.type != JceStruct.STRUCT_END);
    }

    private void skipField(byte type) {
        switch (type) {
            case JceStruct.BYTE: pos += 1; break;
            case JceStruct.SHORT: pos += 2; break;
            case JceStruct.INT: case JceStruct.FLOAT: pos += 4; break;
            case JceStruct.LONG: case JceStruct.DOUBLE: pos += 8; break;
            case JceStruct.STRING1: pos += 1 + (int) peekLength(1); break;
            case JceStruct.STRING4: pos += 4 + (int) peekLength(4); break;
            case JceStruct.MAP: {
                // A map's count is an int field at tag 0, followed by key and value fields in
                // pairs, hence n * 2 skips.
                int n = read(0, 0, true);
                for (int i = 0; i < n * 2; i++) {
                    skipOne();
                }
                break;
            }
            case JceStruct.LIST: {
                int n = read(0, 0, true);
                for (int i = 0; i < n; i++) {
                    skipOne();
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                HeadData head = new HeadData();
                readHead(head);
                // A simple list is an element-type head, then a length int at tag 0, then that
                // many raw bytes.
                pos += read(0, 0, true);
                break;
            }
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END: case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("unknown wire type " + type);
        }
        if (pos > buf.length) {
            throw new JceDecodeException("field runs past the end of the stream");
        }
    }

    private void skipOne() {
        HeadData head = new HeadData();
        readHead(head);
        skipField(head.type);
    }

    private long peekLength(int bytes) {
        int at = pos;
        long n = raw(bytes);
        pos = at;
        return bytes == 1 ? n & 0xFF : n;
    }

    private HeadData find(int tag, boolean required) {
        if (skipToTag(tag)) {
            HeadData head = new HeadData();
            readHead(head);
            return head;
        }
        if (required) {
            throw new JceDecodeException("required field " + tag + " is missing");
        }
        return null;
    }

    private static JceDecodeException wrongType(HeadData head) {
        return new JceDecodeException("field " + head.tag + " has wire type " + head.type);
    }

    private long readNumber(HeadData head, byte widest) {
        if (head.type > widest && head.type != JceStruct.ZERO_TAG) {
            throw wrongType(head);
        }
        switch (head.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return (byte) raw(1);
            case JceStruct.SHORT: return (short) raw(2);
            case JceStruct.INT: return (int) raw(4);
            case JceStruct.LONG: return raw(8);
            default: throw wrongType(head);
        }
    }

    public boolean read(boolean value, int tag, boolean required) {
        HeadData head = find(tag, required);
        return head == null ? value : readNumber(head, JceStruct.BYTE) != 0;
    }

    public byte read(byte value, int tag, boolean required) {
        HeadData head = find(tag, required);
        return head == null ? value : (byte) readNumber(head, JceStruct.BYTE);
    }

    public short read(short value, int tag, boolean required) {
        HeadData head = find(tag, required);
        return head == null ? value : (short) readNumber(head, JceStruct.SHORT);
    }

    public int read(int value, int tag, boolean required) {
        HeadData head = find(tag, required);
        return head == null ? value : (int) readNumber(head, JceStruct.INT);
    }

    public long read(long value, int tag, boolean required) {
        HeadData head = find(tag, required);
        return head == null ? value : readNumber(head, JceStruct.LONG);
    }

    public float read(float value, int tag, boolean required) {
        HeadData head = find(tag, required);
        if (head == null) {
            return value;
        }
        if (head.type == JceStruct.ZERO_TAG) {
            return 0;
        }
        if (head.type != JceStruct.FLOAT) {
            throw wrongType(head);
        }
        return Float.intBitsToFloat((int) raw(4));
    }

    public double read(double value, int tag, boolean required) {
        HeadData head = find(tag, required);
        if (head == null) {
            return value;
        }
        switch (head.type) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.FLOAT: return Float.intBitsToFloat((int) raw(4));
            case JceStruct.DOUBLE: return Double.longBitsToDouble(raw(8));
            default: throw wrongType(head);
        }
    }

    public String readString(int tag, boolean required) {
        HeadData head = find(tag, required);
        if (head == null) {
            return null;
        }
        int n;
        if (head.type == JceStruct.STRING1) {
            n = (int) raw(1) & 0xFF;
        } else if (head.type == JceStruct.STRING4) {
            n = (int) raw(4);
        } else {
            throw wrongType(head);
        }
        if (n < 0) {
            throw new JceDecodeException("negative string length in field " + tag);
        }
        need(n);
        String s;
        try {
            s = new String(buf, pos, n, encoding);
        } catch (UnsupportedEncodingException e) {
            s = new String(buf, pos, n);
        }
        pos += n;
        return s;
    }

    public String read(String value, int tag, boolean required) {
        String s = readString(tag, required);
        return s == null ? value : s;
    }

    /** The template only names the type: an absent field reads as null. */
    public byte[] read(byte[] template, int tag, boolean required) {
        HeadData head = find(tag, required);
        if (head == null) {
            return null;
        }
        if (head.type == JceStruct.SIMPLE_LIST) {
            HeadData inner = new HeadData();
            readHead(inner);
            int n = read(0, 0, true);
            if (inner.type != JceStruct.BYTE || n < 0) {
                throw new JceDecodeException("bad byte array in field " + tag);
            }
            need(n);
            byte[] bytes = new byte[n];
            System.arraycopy(buf, pos, bytes, 0, n);
            pos += n;
            return bytes;
        }
        if (head.type == JceStruct.LIST) {
            int n = read(0, 0, true);
            byte[] bytes = new byte[n];
            for (int i = 0; i < n; i++) {
                bytes[i] = read(bytes[i], 0, true);
            }
            return bytes;
        }
        throw wrongType(head);
    }

    /** Reads a struct of the template's class into a new instance. */
    public JceStruct read(JceStruct template, int tag, boolean required) {
        HeadData head = find(tag, required);
        if (head == null) {
            return null;
        }
        if (head.type != JceStruct.STRUCT_BEGIN) {
            throw wrongType(head);
        }
        JceStruct struct;
        try {
            struct = template.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JceDecodeException("can't create " + template.getClass().getName() + ": " + e);
        }
        struct.readFrom(this);
        // Consumes any fields that readFrom left unread, plus the end marker, so the stream lands
        // just past this struct.
        skipToStructEnd();
        return struct;
    }

    @SuppressWarnings("unchecked")
    public <K, V> HashMap<K, V> readMap(Map<K, V> template, int tag, boolean required) {
        return (HashMap<K, V>) read((Object) template, tag, required);
    }

    /**
     * Reads a value shaped like the template: a boxed number, string, byte array, struct, list or
     * array (after its first element) or map (after its first entry). Returns null when an optional
     * field is missing.
     */
    @SuppressWarnings("unchecked")
    public Object read(Object template, int tag, boolean required) {
        if (template instanceof Byte) {
            return read((byte) 0, tag, required);
        } else if (template instanceof Boolean) {
            return read(false, tag, required);
        } else if (template instanceof Short) {
            return read((short) 0, tag, required);
        } else if (template instanceof Integer) {
            return read(0, tag, required);
        } else if (template instanceof Long) {
            return read(0L, tag, required);
        } else if (template instanceof Float) {
            return read(0f, tag, required);
        } else if (template instanceof Double) {
            return read(0d, tag, required);
        } else if (template instanceof String) {
            return readString(tag, required);
        } else if (template instanceof byte[]) {
            return read((byte[]) null, tag, required);
        } else if (template instanceof JceStruct) {
            return read((JceStruct) template, tag, required);
        }
        HeadData head = find(tag, required);
        if (head == null) {
            return null;
        }
        if (template instanceof Map) {
            if (head.type != JceStruct.MAP) {
                throw wrongType(head);
            }
            Object keyTemplate = null;
            Object valueTemplate = null;
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) template).entrySet()) {
                keyTemplate = entry.getKey();
                valueTemplate = entry.getValue();
                break;
            }
            int n = readSize(tag);
            HashMap<Object, Object> map = new HashMap<>();
            for (int i = 0; i < n; i++) {
                Object key = read(keyTemplate, 0, true);
                map.put(key, read(valueTemplate, 1, true));
            }
            return map;
        }
        if (template instanceof List || (template != null && template.getClass().isArray())) {
            Object elementTemplate = null;
            if (template instanceof List) {
                List<Object> list = (List<Object>) template;
                elementTemplate = list.isEmpty() ? null : list.get(0);
            } else if (Array.getLength(template) > 0) {
                elementTemplate = Array.get(template, 0);
            }
            ArrayList<Object> items = new ArrayList<>();
            if (head.type == JceStruct.SIMPLE_LIST) {
                // Steps back over the head that find consumed (1 byte, or 2 when the tag took the
                // extra byte), so that the byte[] read can find the same field again.
                pos -= head.tag < 15 ? 1 : 2;
                for (byte b : read((byte[]) null, tag, true)) {
                    items.add(b);
                }
            } else if (head.type == JceStruct.LIST) {
                int n = readSize(tag);
                for (int i = 0; i < n; i++) {
                    items.add(read(elementTemplate, 0, true));
                }
            } else {
                throw wrongType(head);
            }
            if (template instanceof List) {
                return items;
            }
            Object array = Array.newInstance(template.getClass().getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, items.get(i));
            }
            return array;
        }
        throw new JceDecodeException("no template for field " + tag);
    }

    private int readSize(int tag) {
        int n = read(0, 0, true);
        // Every element carries at least a head byte, so a count larger than the bytes left can
        // only come from a corrupt stream.
        if (n < 0 || n > buf.length - pos) {
            throw new JceDecodeException("bad size " + n + " in field " + tag);
        }
        return n;
    }
}
