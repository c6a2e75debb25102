/*
 * Java facade over the gif-jni native decoder, reached through a lazily created singleton.
 * getInstance() loads the library once and runs nativeInit. Every public wrapper checks sLoaded
 * first and, when the library is absent, returns 0, false or null, or does nothing, so callers see
 * a failed open as handle 0.
 */
package com.tencent.smtt.image.gif;

import android.graphics.Bitmap;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;

public class libgif {
	private static libgif sInstance = null;
	private static boolean sLoaded;
	
	static {
		sLoaded = false;
	}

	private native String nativeGetComment(int gifInfo);

	private native long nativeGetDurtion(int gifInfo);

	private native int nativeGetLoopCount(int gifInfo);

	private native void nativeFree(int gifInfo);

	private static native void nativeInit();

	private native int nativeOpenArray(byte[] gifArray, int[] infoArray) ;

	private native int nativeOpenFile(String nameString, int[] infoArray) ;

	private native int nativeOpenStream(int[] infoArray) ;

	private native boolean nativeRenderFrame(Bitmap bitmap, int gifInfo,
			boolean renderAlways);

	/**
	 * A 0 return, from native failure or an unloaded library, is what callers treat as an invalid
	 * handle.
	 */
	public int openFile(String fileName, int[] info) {
		if(sLoaded)
			return nativeOpenFile(fileName, info);
		else
			return 0;
	}
	
	public int openArray(byte[] byteArray, int[] info) {
		if(sLoaded)
			return nativeOpenArray(byteArray, info);
		else
			return 0;
	}
	
	public int openStream(int[] info) {
		if(sLoaded)
			return nativeOpenStream(info);
		else
			return 0;
	}
	
	public void free(int gifInfo) {
		if(sLoaded)
			nativeFree(gifInfo);
		
	}
	
	public boolean renderFrame(Bitmap bitmap,int gifInfo,boolean renderAlways){
		if(sLoaded)
			return 	nativeRenderFrame(bitmap, gifInfo, renderAlways);
		else
			return false;
	}
	
	public String getComment(int gifInfo) {
		if(sLoaded)
			return nativeGetComment(gifInfo);
		else
			return null;
	}
	
	public int getLoopCount(int gifInfo) {
		if(sLoaded)
			return nativeGetLoopCount(gifInfo);
		else
			return 0;
	}
	
	
	public long getDuration(int gifInfo) {
		if(sLoaded)
			return nativeGetDurtion(gifInfo);
		else
			return 0;
	}
	
	/**
	 * Returns early on SDK versions below 8 or when already loaded; a load failure leaves sLoaded
	 * false so a later call can try again.
	 */
	public static void loadNativeLibrary() {
		if(sLoaded)
			return;
		if(DeviceUtils2.getSdkVersion() < 8)
			return;
		// Link and other Errors are swallowed, so callers learn of failure only through the
		// wrappers' neutral return values.
		try {
			FileUtils.loadLibrary("gif-jni");
			sLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			
		} catch (java.lang.Error e) {
			
		}
	}
	
	public void init() {
		if(sLoaded)
			nativeInit();
	}
	
	
	/**
	 * Loading happens only on the first call; later calls return the same instance even if the
	 * library never loaded.
	 */
	static public libgif getInstance() {
		if (sInstance == null) {
			loadNativeLibrary();
			sInstance = new libgif();
			sInstance.init();
		}
		return sInstance;
	}

}
