// Stand-in for the outside WUP library (com.qq.jce.wup), written from its callers: named values,
// each JCE-encoded at tag 0 and kept with its type name, so that get(name) can rebuild it without a
// template. The whole set encodes as a JCE map name -> (type name -> bytes).
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * put encodes a value at once and also caches the object, so get returns that same object until
 * decode clears the cache. After decode, get rebuilds each value through template, which parses
 * list<..> and map<..,..> recursively and loads struct classes by name through their no-argument
 * constructor. Only the first element or entry of a collection fixes its type name. An empty one
 * is recorded as ?, which gives a template with no element.
 */
public class UniAttribute {
    protected HashMap<String, HashMap<String, byte[]>> data = new HashMap<>();
    protected String encodeName = "UTF-8";
    private final HashMap<String, Object> cache = new HashMap<>();

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public <T> void put(String name, T value) {
        if (name == null) {
            throw new IllegalArgumentException("put key can not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("put value can not be null");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(value, 0);
        HashMap<String, byte[]> typed = new HashMap<>();
        typed.put(typeName(value), os.toByteArray());
        data.put(name, typed);
        cache.put(name, value);
    }

    public boolean containsKey(String name) {
        return data.containsKey(name);
    }

    /** The names the values are put under. */
    public java.util.Set<String> getKeySet() {
        return data.keySet();
    }

    public <T> T get(String name) {
        return get(name, true, null);
    }

    /** Rebuilds the value put under name, loading struct classes through classLoader when given. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name, boolean useCache, ClassLoader classLoader) {
        if (useCache && cache.containsKey(name)) {
            return (T) cache.get(name);
        }
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> entry = typed.entrySet().iterator().next();
        try {
            JceInputStream is = new JceInputStream(entry.getValue());
            is.setServerEncoding(encodeName);
            Object value = is.read(template(entry.getKey(), classLoader), 0, true);
            cache.put(name, value);
            return (T) value;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new ObjectCreateException(e);
        }
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(data, 0);
        return os.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        JceInputStream is = new JceInputStream(buffer);
        is.setServerEncoding(encodeName);
        HashMap<String, byte[]> typed = new HashMap<>();
        // The one-entry template tells the reader that the map's keys are strings and its values
        // are maps of string to bytes.
        typed.put("", new byte[0]);
        HashMap<String, HashMap<String, byte[]>> template = new HashMap<>();
        template.put("", typed);
        data = (HashMap<String, HashMap<String, byte[]>>) is.read((Object) template, 0, false);
        if (data == null) {
            data = new HashMap<>();
        }
        cache.clear();
    }

    /** The type name a value is stored under: a JCE base type, list<..>, map<..,..> or a struct class. */
    static String typeName(Object value) {
        if (value instanceof Boolean) return "bool";
        if (value instanceof Byte) return "char";
        if (value instanceof Short) return "short";
        if (value instanceof Integer) return "int32";
        if (value instanceof Long) return "int64";
        if (value instanceof Float) return "float";
        if (value instanceof Double) return "double";
        if (value instanceof String) return "string";
        if (value instanceof byte[]) return "list<char>";
        if (value instanceof JceStruct) return value.getClass().getName();
        if (value instanceof Collection) {
            Iterator<?> it = ((Collection<?>) value).iterator();
            return "list<" + (it.hasNext() ? typeName(it.next()) : "?") + ">";
        }
        if (value instanceof Map) {
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
            if (!it.hasNext()) {
                return "map<?,?>";
            }
            Map.Entry<?, ?> e = it.next();
            return "map<" + typeName(e.getKey()) + "," + typeName(e.getValue()) + ">";
        }
        throw new IllegalArgumentException("can't put " + value.getClass().getName());
    }

    /** A template value of the named type, as JceInputStream.read(Object, ..) takes it. */
    static Object template(String type, ClassLoader classLoader) throws ReflectiveOperationException {
        switch (type) {
            case "?": return null;
            case "bool": return Boolean.FALSE;
            case "char": return (byte) 0;
            case "short": return (short) 0;
            case "int32": return 0;
            case "int64": return 0L;
            case "float": return 0f;
            case "double": return 0d;
            case "string": return "";
            case "list<char>": return new byte[0];
            default: break;
        }
        if (type.startsWith("list<")) {
            List<Object> list = new ArrayList<>();
            Object element = template(type.substring(5, type.length() - 1), classLoader);
            if (element != null) {
                list.add(element);
            }
            return list;
        }
        if (type.startsWith("map<")) {
            String inner = type.substring(4, type.length() - 1);
            int split = splitAt(inner);
            HashMap<Object, Object> map = new HashMap<>();
            Object key = template(inner.substring(0, split), classLoader);
            Object value = template(inner.substring(split + 1), classLoader);
            if (key != null && value != null) {
                map.put(key, value);
            }
            return map;
        }
        Class<?> cls = classLoader == null ? Class.forName(type) : Class.forName(type, true, classLoader);
        return cls.getDeclaredConstructor().newInstance();
    }

    /** The index of the comma that splits a map's key and value types, outside nested brackets. */
    private static int splitAt(String inner) {
        int depth = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (c == '<') depth++;
            else if (c == '>') depth--;
            else if (c == ',' && depth == 0) return i;
        }
        throw new IllegalArgumentException("bad map type " + inner);
    }
}
