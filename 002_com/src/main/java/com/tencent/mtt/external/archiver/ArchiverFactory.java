/*
 * Lazily loads an archive manager from ZIPReader.jar in the reader plugin directory, caches it in
 * a static field, and uses it to create an archiver for a file path. Null is returned while the
 * manager cannot be loaded.
 */
package com.tencent.mtt.external.archiver;

import android.content.Context;

import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.external.reader.ReaderPluginManager;

import java.io.File;

/**
 * Creates archives through the dynamically loaded ZIPReader plugin.
 */
public final class ArchiverFactory {

	private static IMttArchiverManager archiverManager = null;

	public static IMttArchiver obtainArchive(Context context, String file) {
		ReaderPluginManager srm = ReaderPluginManager.getInstance();
		srm.ensurePluginDir();
		String szPluginDir = srm.getPluginDir();
		// Loading is tried again on each call until it succeeds; an exception while setting the
		// library and temp paths discards the manager, so a later call starts over.
		if (archiverManager == null) {
			Object obj = DexPluginLoader.newInstance(szPluginDir,
					"ZIPReader.jar",
					"com.tencent.archiver.manager.MttArchiveManager", true);
			if (obj != null && obj instanceof IMttArchiverManager) {
				try {
					archiverManager = (IMttArchiverManager) obj;
					String szLibsPath = srm.getPluginDir() + File.separator;
					archiverManager.setLibsPath(szLibsPath);
					archiverManager.setTempPath(BrowserFileHelper.getZipTempDir().getAbsolutePath());
				} catch (Exception e) {
					archiverManager = null;
				}
			}
		}

		if (archiverManager != null) {
			return archiverManager.createArchive(file);
		}
		return null;
	}
}
