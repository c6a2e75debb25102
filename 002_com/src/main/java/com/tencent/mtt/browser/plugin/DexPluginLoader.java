/*
 * Loads classes from plug-in jars that are first copied out of the assets folder "dex" into the
 * private dynamic_jar_output directory, then creates objects or calls static methods in them by
 * reflection. Most entry points call prepareLoad first, which copies the jar through
 * DexFileInstaller unless a loader for that jar name is already cached. They then fetch a
 * DexClassLoader keyed by the jar name from loaderCache, creating it on first use. Loaded classes
 * may be kept in classCache by class name, and a class the jar cannot supply is looked up in the
 * app's own class loader. invokeAsync does the same work on a new thread and hands the result to a
 * callback on the main thread through mainHandler.
 */
package com.tencent.mtt.browser.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态从assets jar包加载dex的加载器，同时持有ClassLoader实例
 * 
 */
public class DexPluginLoader {

    /**
     * Class loaders keyed by jar file name. Only non-null loaders are stored, and an entry also
     * tells prepareLoad and installDexFile that no copy is needed.
     */
    private static Map<String, DexClassLoader> loaderCache = Collections.synchronizedMap(new HashMap<String, DexClassLoader>());

    /**
     * Loaded classes keyed by fully qualified class name alone, not by jar, so the first class
     * cached under a name is returned for every jar that asks for that name.
     */
    private static Map<String, Class<?>> classCache = Collections.synchronizedMap(new HashMap<String, Class<?>>());

    /**
     * 
     * 根据名字取得缓存的classloader
     * 
     */
    public static DexClassLoader getLoader(String dexName) {
        return getLoader(dexName, null);
    }

    /**
     * 
     * 根据名字取得缓存的classloader
     * 
     */
    public static DexClassLoader getLoader(String dexName, String loadPath) {
        // The name serves as both cache key and jar file name, and loadPath is passed on as the
        // native library directory, not as a jar directory.
        return getCachedLoader(null, dexName, loadPath);
    }

    /**
     * 
     * 取得缓存的ClassLoader，如果没有，则创建并缓存
     * 
     * @param dexLoadPath 加载jar包的路径。如果为空，则到默认目录去加载jar包
     * @param cacheName 缓存名字
     */
    public static synchronized DexClassLoader getCachedLoader(String dexLoadPath, String cacheName, String nativeLibDir) {
        // The class lock held by this method means two threads asking for the same name cannot
        // build two loaders.
        DexClassLoader cl = loaderCache.get(cacheName);
        if (cl == null) {
            cl = createLoader(dexLoadPath, cacheName, nativeLibDir);
            // A null from createLoader is not cached, so a later call, for example after
            // prepareLoad has copied the jar, tries again.
            if (cl != null) {
                // 建立缓存
                loaderCache.put(cacheName, cl);
            }
        }
        return cl;
    }

    /**
     * 
     * 加载类，并动态创建指定类名，指定对象（无参数的默认构造函数）
     * 
     * @param dexLoadPath 加载的jar包文件名
     * @param dexName 加载的类名
     */
    public static Object newInstance(String dexLoadPath, String dexName, int assetsVersion) {
        // An empty argument array selects a constructor that takes no parameters.
        return newInstance(dexLoadPath, dexName, assetsVersion, new Object[0]);
    }

    /**
     * 
     * 加载类，并动态创建指定类名，指定对象
     * 
     * @param dexLoadPath 加载的jar包文件名
     * @param dexName 加载的类名
     */
    public static Object newInstance(String dexLoadPath, String dexName, int assetsVersion, Object... arg) {
        // The first argument is the jar file name. prepareLoad's result is not checked: if the jar
        // is still absent, createLoader returns null and the class is looked up in the app's class
        // loader instead.
        prepareLoad(dexLoadPath, assetsVersion);
        // The jar name is passed as dexName with a null directory, so the loader reads it from
        // dynamic_jar_output; true switches on class caching.
        return newInstance(null, dexLoadPath, dexName, true, arg);
    }

    /**
     * 
     * 加载类，并调用指定方法
     * 
     * @param dexLoadPath 加载的jar包文件名
     * @param dexName 加载的类名
     */
    public static Object invokeMethod(String dexLoadPath, String dexName, String methodName, int assetsVersion,
            Class[] parameterTypes, Object... arg) {
        // Same steps as newInstance, but calls the static method methodName on class dexName
        // instead of constructing an object.
        prepareLoad(dexLoadPath, assetsVersion);
        return invokeMethod(dexLoadPath, dexName, methodName, true, parameterTypes, arg);
    }

    /**
     * 
     * 加载类，并动态创建指定类名，指定对象
     * 
     * @param dexLoadPath 加载jar包的路径。
     * @param dexName 加载的dex文件名
     * @param name 加载的类名
     * @param param 反射加载的构造函数的参数
     * @param ignoreCache 是否使用类定义缓存
     */
    public static Object newInstance(String dexLoadPath, String dexName, String name, String libPath , boolean ignoreCache,
            Object... param) {
        Object result = null;

        // Here dexLoadPath is the jar directory, dexName the jar file name and name the class
        // name; an empty jar or class name returns null without touching any cache.
        if (TextUtils.isEmpty(dexName) || TextUtils.isEmpty(name)) {
            return result;
        }

        Class<?> loadedClass = null;

        // When ignoreCache is true, classCache is read here and written after a successful load;
        // when it is false, neither happens.
        if (ignoreCache) {
            loadedClass = classCache.get(name);
        }

        boolean isNeedLoad = true;
        if (loadedClass != null) {
            isNeedLoad = false;
        }

        if (isNeedLoad) {
        	 DexClassLoader cl = getCachedLoader(dexLoadPath, dexName, libPath);
            if (cl != null) {
                try {
                    // Any exception from loadClass is swallowed and leaves loadedClass null for
                    // the fallback below.
                    loadedClass = cl.loadClass(name);
                    if (ignoreCache && loadedClass != null) {
                        classCache.put(name, loadedClass);
                    }
                } catch (Exception e) {
                }
            }
        }
        
        // A jar that isn't there leaves the class to the app's own class loader (stand-ins of
        // plug-ins are built into the app).
        if (loadedClass == null) {
            // Classes found this way are not put in classCache, so each call repeats this lookup.
            loadedClass = loadFromApp(name);
        }

        if (loadedClass != null) {
            // 构造参数，如果为空，构造函数为没参数的默认构造/指定类型的构造
            Class<?>[] parameterTypes = null;
            if (param == null || param.length < 0) {

            } else {
                // For example, arguments ("x", 5) give {String.class, Integer.class}, which match
                // a constructor declared (String, int) or (Object, Integer).
                parameterTypes = new Class<?>[param.length];
                for (int i = 0; i < param.length; i++) {
                    // Matching uses the runtime classes of the arguments, so a constructor is
                    // chosen only if each declared type accepts them (a null argument matches any
                    // non-primitive type, a wrapper matches its primitive).
                    parameterTypes[i] = param[i] == null ? null : param[i].getClass();
                }
            }
            try {
                // Non-public constructors are included, and the first one in array order whose
                // parameter count and types fit is taken.
                Constructor<?>[] cs = loadedClass.getDeclaredConstructors();
                Constructor<?> constructor = null;
                if (cs != null) {
                    for (int i = 0; i < cs.length; i++) {
                        Constructor<?> c = cs[i];
                        boolean isPmMatch = false;
                        Class<?>[] pm = c.getParameterTypes();
                        if (pm == null || parameterTypes == null) {
                            isPmMatch = pm == null && parameterTypes == null;
                        } else if (pm.length == parameterTypes.length) {
                            isPmMatch = true;
                            for (int j = 0; j < pm.length; j++) {
                                if (!isParamAssignable(pm[j], parameterTypes[j])) {
                                    isPmMatch = false;
                                    break;
                                }
                            }
                        }
                        if (isPmMatch) {
                            constructor = c;
                            break;
                        }
                    }
                }

                if (constructor != null) {
                    // An exception thrown by the constructor itself arrives wrapped in
                    // InvocationTargetException and, like the other reflection failures below,
                    // leaves the result null.
                    result = constructor.newInstance(param);
                }
            } catch (IllegalArgumentException e) {
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return result;
    }
    
    /**
     * Variant with no native library directory; createLoader then falls back to the app's own.
     */
    public static Object newInstance(String dexLoadPath, String dexName, String name, boolean ignoreCache,
            Object... param) {
    	return newInstance(dexLoadPath, dexName, name, null, ignoreCache, param);
    }
    
    /**
     * 
     * 调用静态方法
     * 
     */
    public static Object invokeMethod(String dexLoadPath, String dexName, String name, boolean ignoreCache,
            Class[] paramTypes, Object... param) {
        Object result = null;

        // In this overload dexLoadPath is the jar name used as loader key through getLoader,
        // dexName the class name and name the method name; if either of the first two is empty,
        // null is returned.
        if (TextUtils.isEmpty(dexLoadPath) || TextUtils.isEmpty(dexName)) {
            return result;
        }

        Class<?> loadedClass = null;

        if (ignoreCache) {
            // Keyed by class name, as in newInstance.
            loadedClass = classCache.get(dexName);
        }

        boolean isNeedLoad = true;
        if (loadedClass != null) {
            isNeedLoad = false;
        }

        if (isNeedLoad) {
            DexClassLoader cl = getLoader(dexLoadPath);
            if (cl != null) {
                try {
                    loadedClass = cl.loadClass(dexName);
                    if (ignoreCache && loadedClass != null) {
                        classCache.put(dexName, loadedClass);
                    }
                } catch (Exception e) { 
                }
            }
        }
        if (loadedClass == null) {
            loadedClass = loadFromApp(dexName);
        }
        if (loadedClass != null) {
            try {
                // Only methods declared on the class itself are found, not inherited ones, and
                // paramTypes must equal the declared types exactly.
                Method method = loadedClass.getDeclaredMethod(name, paramTypes); // 获取当前类Method对象
                if (method != null) {
                    // The receiver argument is ignored for a static method. A successful call
                    // returns the method's own result, which may be null; the failure paths below
                    // end with Boolean false.
                    return method.invoke(loadedClass, param);
                }
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
        // 调用失败时返回false
        result = false;
        return result;
    }

    private static Class<?> loadFromApp(String className) {
        try {
            // Initializes the class as it loads; any Throwable, including linkage errors, turns
            // into null.
            return Class.forName(className, true, DexPluginLoader.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * No widening is applied: an Integer argument fits an int parameter but not a long or double
     * one; for reference types, ordinary assignability applies, so a String fits Object.
     */
    private static boolean isParamAssignable(Class<?> declared, Class<?> actual) {
        if (actual == null) {
            return !declared.isPrimitive();
        }
        if (declared.isPrimitive()) {
            return (declared == int.class && actual == Integer.class)
                    || (declared == long.class && actual == Long.class)
                    || (declared == boolean.class && actual == Boolean.class)
                    || (declared == float.class && actual == Float.class)
                    || (declared == double.class && actual == Double.class)
                    || (declared == byte.class && actual == Byte.class)
                    || (declared == short.class && actual == Short.class)
                    || (declared == char.class && actual == Character.class);
        }
        return declared.isAssignableFrom(actual);
    }

    /**
     * 
     * 异步加载
     * 
     * @param dexLoadPath 加载的jar包文件名
     * @param dexName 加载的类名
     * @param param 反射加载的构造函数的参数
     * @param loadCallback 回调
     */
    public static void invokeAsync(final String dexLoadPath, final String dexName, final int assetsVersion,
            final LoadCallback loadCallback, final Object... param) {
        // Each call starts its own thread. Copying and loader creation inside it take the class
        // lock, and the callback never runs on this thread.
        new Thread() {
            @Override
            public void run() {
                prepareLoad(dexLoadPath, assetsVersion);
                Object result = newInstance(null, dexLoadPath, dexName, true, param);
                LoadMessage message = new LoadMessage();
                message.callback = loadCallback;
                message.result = result;
                // The message carries the callback and the result to the main looper; mainHandler
                // does not check the what value 1.
                mainHandler.obtainMessage(1, message).sendToTarget();
            }
        }.start();
    }

    /**
     * 
     * 拷贝从Assets目录拷贝插件jar包到系统目录。不加载
     * 
     */
    public static synchronized boolean prepareLoad(String dexLoadPath, int version) {
        boolean result = false;
        // The key is the jar name: once a loader for it is cached, nothing is copied again in this
        // process, even if version changes.
        if (loaderCache.containsKey(dexLoadPath)) { // if already loaded, return true
            result = true;
        } else {
            // getDir creates the private directory if needed; createLoader reads jars from the
            // same directory and writes its optimized output there.
            File outPath = BrowserEngine.getInstance().getContext().getDir("dynamic_jar_output", Context.MODE_PRIVATE);
            if (null == outPath) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("errorType", "outPath error");
                map.put("outPath", "null");
                StatManager3.getInstance().reportBeacon("LOAD_DEX_FAILD", map);
            } else {
                // By position, dexLoadPath is the file name, "dex" the asset folder and outPath
                // the destination, so a.jar is copied from assets dex/a.jar.
                result = DexFileInstaller.installDexFromAssets(dexLoadPath, "dex", outPath, version);
            }
        }
        return result;
    }

    /**
     * 拷贝jar包到指定目录
     * 
     */
    public static boolean installDexFile(String srcAssertPath, String dexName, String dexLoadPath, int version) {
        boolean result = false;
        // Returns false, not true, when a loader for that name is already cached.
        if (loaderCache.containsKey(dexLoadPath)) { // if already loaded, return false
            result = false;
        } else {
            // By position, dexLoadPath becomes the file name, dexName the asset folder and
            // srcAssertPath the destination directory.
            result = DexFileInstaller.installDexFromAssets(dexLoadPath, dexName, new File(srcAssertPath), version);
        }
        return result;
    }

    /**
     * 
     * 拷贝从Assets目录拷贝插件jar包到系统目录，并加载指定jar包
     * 
     */
    public static DexClassLoader loadLoader(String dexLoadPath, int version) {
        // The copy result is not checked; getLoader returns null if the jar is still absent.
        prepareLoad(dexLoadPath, version);
        return getLoader(dexLoadPath, null);
    }

    /**
     * 
     * 创建指定类名加载器
     * 
     * @param dexLoadPath 加载jar包的路径，如果为空，默认
     * @param dexName 加载的dex文件名
     */
    private static DexClassLoader createLoader(String dexLoadPath, String dexName, String nativeLibDir) {
        DexClassLoader cl = null;

        Context context = BrowserEngine.getInstance().getContext();
        File outPath = context.getDir("dynamic_jar_output", Context.MODE_PRIVATE);
        // When dexLoadPath is empty, the jar is read from the private directory it was copied
        // into; in both cases optimized output goes to that private directory.
        if (outPath != null) {
            File srcFile;
            if (TextUtils.isEmpty(dexLoadPath)) {
                srcFile = new File(outPath, dexName);
            } else {
                srcFile = new File(dexLoadPath, dexName);
            }
            try {
                // An empty native library directory is replaced with the app's own native library
                // directory.
                if( TextUtils.isEmpty(nativeLibDir) ){
                	nativeLibDir = FileUtils.getNativeLibraryDir(context);
                }
                // A missing jar leaves cl null, and any exception while constructing the
                // DexClassLoader is swallowed in the same way.
                if (srcFile.exists()) {
                    cl = new DexClassLoader(srcFile.getAbsolutePath(), outPath.getAbsolutePath(),nativeLibDir, context.getClassLoader());
                }
            } catch (Exception e) {
            }
        }
        return cl;
    }

    /**
     * Created when the class initializes and bound to the main looper, so handleMessage runs on
     * the main thread whichever thread posted the message.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                LoadMessage lm = (LoadMessage) msg.obj;
                if (lm.callback != null) {

                    // A null result, whether from a class that was not found, no matching
                    // constructor or a failed construction, goes to onFailure; with no callback
                    // the result is dropped.
                    if (lm.result != null) {
                        lm.callback.onSuccess(lm.result);
                    } else {
                        lm.callback.onFailure();
                    }
                }
            }
        }
    };

    /**
     * Holder passed as Message.obj from the worker thread in invokeAsync to mainHandler.
     */
    public static class LoadMessage {
        LoadCallback callback;

        Object result;
    }

    public interface LoadCallback {
        public void onSuccess(Object loadedObj);

        public void onFailure();
    }

    /**
     * 
     * 调用指定类名的指定类的方法
     * 
     */
    public static Object callStaticMethod(String dexLoadPath, String dexName, String name, int version) {
        Object result = null;
        // Calls a parameterless static method: dexLoadPath is the jar name, dexName the class and
        // name the method. If the copy fails, null is returned, while a failed call after a
        // successful copy returns false.
        if (prepareLoad(dexLoadPath, version)) {
            result = DexPluginLoader.invokeMethod(dexLoadPath, dexName, name, true, new Class[0], new Object[0]);
        }
        return result;
    }

}
