/*
 * Reflection helpers that read or write fields and call methods by name, calling setAccessible
 * before each access except in invokeStaticNoArgMethod. Failures are caught: lookup errors, access
 * or argument mismatches, and exceptions thrown by invoked code. The getters and invokers then
 * return null, setField returns false and setStaticField returns nothing. A null result therefore
 * cannot be told apart from a member that really holds or returns null.
 */
package com.tencent.mtt.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * 调用静态方法
     */
    public static Object invokeStaticMethod(Class<?> c, String methodName,
            Class<?>[] args, Object... params) {
        Object result = null;
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = c.getMethod(methodName, args);
            method.setAccessible(true);
            result = method.invoke(null, params);
        } catch (Throwable e) {
        }

        return result;
    }

    public static Object getField(Object object, String fieldName) {
        return getFieldByType(object, null, fieldName);
    }

    public static Object getFieldByType(Object object, String classPath, String fieldName) {
        Object result = null;
        if (object == null)
            return result;

        try {
            // getDeclaredField searches a single class, not its superclasses. Passing classPath
            // lets a caller reach a field declared in a superclass of the object's runtime class.
            Class<?> c = classPath != null ? Class.forName(classPath) : object.getClass();
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(object);
        } catch (Throwable e) {
        }

        return result;
    }

    public static Object getStaticField(String classPath, String fieldName) {
        Object result = null;

        try {
            Class<?> c = Class.forName(classPath);
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(null);
        } catch (Throwable e) {
        }

        return result;
    }

    public static void setStaticField(String classPath, String fieldName, Object object, Object value) {
        try {
            Class<?> c = Class.forName(classPath);
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For a static field the receiver passed to Field.set is ignored, so object may be
            // null.
            field.set(object, value);
        } catch (Throwable e) {

        }

    }

    public static boolean setField(Object object, String fieldName, Object value) {
        boolean result = false;
        if (object == null)
            return result;

        try {
            Class<?> c = object.getClass();
            // Only the runtime class is searched. A field declared in a superclass throws
            // NoSuchFieldException and gives false.
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
            result = true;

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 通过反射调用对象的公有方法
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        Object result = null;
        if (object == null)
            return result;
        try {
            Method method = object.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // An empty varargs array is passed as null, which Method.invoke accepts for a method
            // with no parameters.
            result = method.invoke(object, args.length == 0 ? null : args);
        } catch (Throwable e) {
        }

        return result;
    }

    public static Object invokeNoArgMethod(Object object, String methodName) {
        // Null parameter types make getMethod look for a public method with no parameters.
        return invokeMethod(object, methodName, null);
    }

    public static Object invokeStaticNoArgMethod(String className, String methodName) {
        Object result = null;
        try {
            Method method = Class.forName(className).getMethod(methodName);
            result = method.invoke(null);
        } catch (Throwable e) {
        }

        return result;
    }
}
