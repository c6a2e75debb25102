/*
 * Copies a video dex jar and its config from the app assets into a private directory when the
 * bundled build number differs from the installed one. Each copy first deletes the whole output
 * directory and then recreates it. Afterwards the directory and files get Unix modes through a JNI
 * chmod helper, and the plugin directory is chmodded as well. load runs this check-and-copy each
 * time until dexLoaded is set.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.PropertiesUtils;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.PluginService;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class VideoDexLoader implements Loadable {
	private static VideoDexLoader instance = null;
	/**
	 * Set after a copy attempt with the JNI helper available, even if an asset copy threw. Once
	 * true, later loads skip all work.
	 */
	private boolean dexLoaded = false;

	private Context context;
	private File baseDir;
	private File dexOutputDir;

	private VideoDexLoader(Context appContext) {
		context = appContext;
		// getDir with mode 0 opens or creates a private x5_share directory; dex output lives in a
		// subdirectory of it.
		baseDir = context.getDir("x5_share", 0);
		dexOutputDir = new File(baseDir, "videoDexOutput");
	}

	public static VideoDexLoader getInstance(Context context) {
		if (instance == null) {
			instance = new VideoDexLoader(context);
		}
		return instance;
	}

	@Override
	public void load() {
		extractDex();
	}

	private void extractDex() {
		// Returns early when already loaded or when the build numbers match.
		if (dexLoaded || !isDexOutdated())
			return;

		try {
			// Deletion errors are ignored; the directory is recreated below if it is missing.
			FileUtils.delete(dexOutputDir);
		} catch (Exception e) {
		}
		if (!dexOutputDir.exists()) {
			dexOutputDir.mkdir();
		}
		// Without the JNI helper nothing is copied and dexLoaded stays false, so the next load
		// tries again.
		if (LinuxToolsJni.gJniloaded) {
			final File dexFile = new File(dexOutputDir, "video_impl_dex.jar");
			final File videoConfFile = new File(dexOutputDir, "video.conf");
			final LinuxToolsJni jni = new LinuxToolsJni();

			// Mode 711 lets other users enter the directory without listing it. The files later
			// get 644, readable by all and writable only by the owner.
			jni.Chmod(dexOutputDir.getAbsolutePath(), "711");
			try {
				Context ctxt = BrowserEngine.getInstance().getContext();
				FileUtils.copyAssetsFileTo(ctxt, "dex" + File.separator + "video_impl_dex.jar", dexFile);
				FileUtils.copyAssetsFileTo(ctxt, "dex" + File.separator + "video.conf", videoConfFile);
			} catch (IOException e) {
				ToastHelper.showBottomToast(R.string.ah_, 0);
			}

			jni.Chmod(dexFile.getAbsolutePath(), "644");
			jni.Chmod(videoConfFile.getAbsolutePath(), "644");

			dexLoaded = true;
		}

		// Runs whether or not a copy took place in this call.
		PluginService.chmodPluginDir(BrowserEngine.getInstance().getContext());
	}

	private boolean isDexOutdated() {
		Properties dexProperties = PropertiesUtils.loadFromAssets(context, "dex/video.conf");

		String newBuildNumber = null;
		if (dexProperties != null) {
			newBuildNumber = dexProperties.getProperty("video_dex_build_number");
		}

		String installBuildNumber = null;
		Properties installedDexProperties = PropertiesUtils.loadFromFile(new File(dexOutputDir, "video.conf"));
		if (installedDexProperties != null) {
			installBuildNumber = installedDexProperties.getProperty("video_dex_build_number");
		}

		// TextUtils.equals treats two nulls as equal, so a missing build number on both sides
		// counts as current. A number present on only one side counts as outdated.
		return !TextUtils.equals(newBuildNumber, installBuildNumber);
	}
}
