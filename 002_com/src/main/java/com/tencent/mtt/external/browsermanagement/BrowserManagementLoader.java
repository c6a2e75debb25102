/*
 * Drives an optional system-framework jar, /system/framework/browsermanagement.jar, through
 * reflection. enterDormancy and destroy each obtain the shared instance from loadManagement and
 * skip their call when it is unavailable. The instance is created and initialized once, then
 * cached statically.
 */
package com.tencent.mtt.external.browsermanagement;

import android.content.Context;

import com.tencent.mtt.base.utils.ReflectUtils;

import dalvik.system.PathClassLoader;

import java.io.File;

public class BrowserManagementLoader {
	private static boolean loadFailed = false;
	private static Object managementInstance = null;
	private static Class<?> managementClass = null;
	
	public static void enterDormancy(Context cxt){
		Object obj = loadManagement(cxt);
		if(obj != null)
			ReflectUtils.invokeNoArgMethod(obj, "deviceDormancy");
	}
	
	public static void destroy(Context cxt){
		Object obj = loadManagement(cxt);
		if(obj != null)
			ReflectUtils.invokeMethod(obj, "Destroy", new Class[] {Context.class}, cxt);
	}
	
	/**
	 * Synchronized so loading and the Init call happen once. A missing jar, or any Throwable
	 * thrown while loading, creating or initializing, sets loadFailed; after that every call
	 * returns null without retrying.
	 */
	private synchronized static Object loadManagement(Context cxt){
		if(loadFailed || managementInstance != null)
			return managementInstance;
		
		File f = new File("/system/framework/browsermanagement.jar");
		if (!f.exists()){
			loadFailed = true;
			return null;
		}
		
		ClassLoader loader = new PathClassLoader(f.getAbsolutePath(), ClassLoader.getSystemClassLoader()); 
		try {
			managementClass = loader.loadClass("com.android.qualcomm.browsermanagement.BrowserManagement");
			managementInstance = managementClass.newInstance();
			ReflectUtils.invokeMethod(managementInstance, "Init", new Class[] {Context.class}, cxt);
		} catch (Throwable e) {
			loadFailed = true;
			managementClass = null;
			managementInstance = null;
			return null;
		}
		
		return managementInstance;
	}
}
