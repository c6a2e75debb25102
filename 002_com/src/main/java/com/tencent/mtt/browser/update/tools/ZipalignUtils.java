/*
 * Loads the zipalign native library when the class initializes and declares two native instance
 * methods over file paths. A failed load sets libraryLoadFailed instead of propagating.
 */
package com.tencent.mtt.browser.update.tools;

import com.tencent.common.utils.FileUtils;

public class ZipalignUtils
{

	public static boolean libraryLoadFailed = false;
	static {
		try {
			FileUtils.loadLibrary("zipalign");
		} catch (final Error e) {
			libraryLoadFailed = true;
		} catch (Exception e) {
			libraryLoadFailed = true;
		}

	}
	
	public native int process(String input_file_path, String output_file_path);
	
	public native int verify(String filepath);

}
