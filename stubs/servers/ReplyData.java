// Part of the stand-ins for the program's own servers (WupServer, PushServer): turns the reply data that the person
// running them writes (JSON, read with the org.json the program already uses) into the values and JCE structs the
// program reads, and shows what the program sends as text. A struct is a JSON object naming its "class" (inside a
// struct, a field's declared type names it); its other keys are the struct's fields, each converted to the field's
// type: numbers, strings, booleans, byte[] (a string, as UTF-8), lists (arrays), maps (objects) and nested structs.
package servers;

import com.qq.taf.jce.JceStruct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ReplyData {
    private ReplyData() {
    }

    /**
     * The value that json gives for the type: a struct, list, map, string, boolean or number. With no type to go by
     * (Object), a whole number is an int, as the return code under the name "" is.
     */
    public static Object value(Object json, Type type) throws ReflectiveOperationException {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject && (((JSONObject) json).has("class") || JceStruct.class.isAssignableFrom(raw))) {
            JSONObject object = (JSONObject) json;
            Class<?> cls = object.has("class") ? Class.forName(object.optString("class")) : raw;
            Object struct = cls.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("class")) {
                    Field field = cls.getField(key);
                    field.set(struct, value(object.opt(key), field.getGenericType()));
                }
            }
            return struct;
        }
        if (raw == byte[].class) {
            return String.valueOf(json).getBytes(StandardCharsets.UTF_8);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.opt(i), argument(type, 0)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<Object, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(value(key, argument(type, 0)), value(object.opt(key), argument(type, 1)));
            }
            return map;
        }
        if (raw == String.class || raw == Object.class && json instanceof String) {
            return String.valueOf(json);
        }
        if (raw == boolean.class || raw == Boolean.class || json instanceof Boolean) {
            return Boolean.valueOf(String.valueOf(json));
        }
        Number n = json instanceof Number ? (Number) json : new BigDecimal(String.valueOf(json));
        if (raw == long.class || raw == Long.class) return n.longValue();
        if (raw == short.class || raw == Short.class) return n.shortValue();
        if (raw == byte.class || raw == Byte.class) return n.byteValue();
        if (raw == float.class || raw == Float.class) return n.floatValue();
        if (raw == double.class || raw == Double.class) return n.doubleValue();
        if (raw == Object.class && n.doubleValue() != Math.rint(n.doubleValue())) return n.doubleValue();
        return n.intValue();
    }

    private static Type argument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index]
                : Object.class;
    }

    /** A value as text: a struct as its class and fields, lists and maps with their items. */
    public static String text(Object value) {
        if (value instanceof JceStruct) {
            StringBuilder s = new StringBuilder(value.getClass().getName()).append('{');
            for (Class<?> c = value.getClass(); c != JceStruct.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        try {
                            s.append(s.charAt(s.length() - 1) == '{' ? "" : ", ").append(field.getName()).append('=')
                                    .append(text(field.get(value)));
                        } catch (IllegalAccessException e) {
                            s.append(field.getName()).append("=?");
                        }
                    }
                }
            }
            return s.append('}').toString();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes";
        }
        if (value instanceof Collection) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (Collection<?>) value) {
                s.append(s.length() > 1 ? ", " : "").append(text(item));
            }
            return s.append(']').toString();
        }
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(s.length() > 1 ? ", " : "").append(text(e.getKey())).append('=').append(text(e.getValue()));
            }
            return s.append('}').toString();
        }
        return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
    }
}
