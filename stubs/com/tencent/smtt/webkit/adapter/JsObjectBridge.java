package com.tencent.smtt.webkit.adapter;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Part of the X5 stand-in. The X5 core let a page call every public method of an object added with
 * addJavascriptInterface, and a method could hand back another object (x5mtt.network(), x5mtt.skin() ...). Android's
 * WebView (API 17 and up) shows a page only methods marked @JavascriptInterface and returns no objects. So the
 * stand-in adds one marked object, named NAME, whose invoke calls a public method of a registered object by name;
 * script() builds window[name] for each registered object, with one function per method name. An object a method
 * returns is registered too and reaches the page as such an object; strings, numbers and booleans come back as
 * values. Methods of java.lang.Object (getClass, wait, ...) and static methods are never reachable.
 */
public final class JsObjectBridge {
    public static final String NAME = "__x5_bridge";

    private final List<Object> objects = new ArrayList<Object>();
    private final Map<Object, Integer> handles = new IdentityHashMap<Object, Integer>();
    private final Map<String, Integer> named = new LinkedHashMap<String, Integer>();

    public synchronized void add(String name, Object object) {
        if (name != null && object != null) {
            named.put(name, handleOf(object));
        }
    }

    public synchronized void remove(String name) {
        named.remove(name);
    }

    public synchronized boolean isEmpty() {
        return named.isEmpty();
    }

    /** A script that defines window[name] for every registered object; it does nothing without the bridge. */
    public synchronized String script() {
        StringBuilder script = new StringBuilder("(function(){var b=window.").append(NAME).append(";if(!b)return;")
                .append("function w(h,m){var o={};m.forEach(function(n){o[n]=function(){")
                .append("var r=JSON.parse(b.invoke(h,n,JSON.stringify(Array.prototype.slice.call(arguments))));")
                .append("if(r.e)throw new Error(r.e);return r.h!=null?w(r.h,r.m):r.v;};});return o;}");
        for (Map.Entry<String, Integer> entry : named.entrySet()) {
            int handle = entry.getValue();
            script.append("window[").append(JSONObject.quote(entry.getKey())).append("]=w(").append(handle).append(',')
                    .append(methodNames(objects.get(handle))).append(");");
        }
        return script.append("})()").toString();
    }

    /**
     * Calls method on the object with the handle, the arguments given as a JSON array. Answers a JSON object: {"v":
     * value} for a value (null for void), {"h": handle, "m": [method names]} for a returned object, {"e": message}
     * when the call fails. The method is the first public one of that name and argument count whose parameters take
     * the arguments.
     */
    @JavascriptInterface
    public String invoke(int handle, String method, String argsJson) {
        JSONObject answer = new JSONObject();
        try {
            Object target;
            synchronized (this) {
                if (handle < 0 || handle >= objects.size()) {
                    return error(answer, "no object " + handle);
                }
                target = objects.get(handle);
            }
            JSONArray args = argsJson == null ? new JSONArray() : new JSONArray(argsJson);
            for (Method m : target.getClass().getMethods()) {
                if (!reachable(m) || !m.getName().equals(method) || m.getParameterTypes().length != args.length()) {
                    continue;
                }
                Object[] values = convert(args, m.getParameterTypes());
                if (values == null) {
                    continue;
                }
                Object result = m.invoke(target, values);
                if (result == null || result instanceof String || result instanceof Number || result instanceof Boolean
                        || result instanceof Character) {
                    answer.put("v", result == null ? JSONObject.NULL : (result instanceof Character ? result.toString() : result));
                } else {
                    int h;
                    synchronized (this) {
                        h = handleOf(result);
                    }
                    answer.put("h", h);
                    answer.put("m", methodNames(result));
                }
                return answer.toString();
            }
            return error(answer, "no method " + method + " taking " + args.length() + " arguments");
        } catch (InvocationTargetException e) {
            return error(answer, String.valueOf(e.getCause()));
        } catch (Exception e) {
            return error(answer, String.valueOf(e));
        }
    }

    private int handleOf(Object object) {
        Integer handle = handles.get(object);
        if (handle == null) {
            handle = objects.size();
            objects.add(object);
            handles.put(object, handle);
        }
        return handle;
    }

    static boolean reachable(Method m) {
        return m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers());
    }

    static JSONArray methodNames(Object object) {
        TreeSet<String> names = new TreeSet<String>();
        for (Method m : object.getClass().getMethods()) {
            if (reachable(m)) {
                names.add(m.getName());
            }
        }
        return new JSONArray(names);
    }

    /** The arguments as the parameter types take them, or null when one does not fit. */
    static Object[] convert(JSONArray args, Class<?>[] types) throws JSONException {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            Class<?> t = types[i];
            if (arg == JSONObject.NULL) {
                if (t.isPrimitive()) {
                    return null;
                }
                values[i] = null;
            } else if (t == String.class) {
                values[i] = arg.toString();
            } else if (arg instanceof Number && (t == int.class || t == Integer.class)) {
                values[i] = ((Number) arg).intValue();
            } else if (arg instanceof Number && (t == long.class || t == Long.class)) {
                values[i] = ((Number) arg).longValue();
            } else if (arg instanceof Number && (t == double.class || t == Double.class)) {
                values[i] = ((Number) arg).doubleValue();
            } else if (arg instanceof Number && (t == float.class || t == Float.class)) {
                values[i] = ((Number) arg).floatValue();
            } else if (arg instanceof Number && (t == short.class || t == Short.class)) {
                values[i] = ((Number) arg).shortValue();
            } else if (arg instanceof Number && (t == byte.class || t == Byte.class)) {
                values[i] = ((Number) arg).byteValue();
            } else if (arg instanceof Boolean && (t == boolean.class || t == Boolean.class)) {
                values[i] = arg;
            } else if (t.isInstance(arg)) {
                values[i] = arg;
            } else {
                return null;
            }
        }
        return values;
    }

    private static String error(JSONObject answer, String message) {
        try {
            answer.put("e", message);
        } catch (JSONException e) {
        }
        return answer.toString();
    }
}
