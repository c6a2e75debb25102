/*
 * Loads the collect plugin from its dex jar on demand, initialising its resource manager with host
 * resource IDs before fetching and caching the manager instance.
 */
package com.tencent.mtt.external.collect.inhost;

import com.tencent.mtt.browser.plugin.DexPluginLoader;

public class CollectEntryLoader {

	private static ICollectEntry entry = null;


	public static ICollectEntry getEntry() {
		if (entry != null)
			return entry;

		// Reached on every call while nothing is cached, so a failed load retries next time and
		// resource setup repeats.
		Object res = DexPluginLoader.invokeMethod(ICollectEntry.strDexPath,	ICollectEntry.strRes, "getInstance", 5006, new Class[] {}, new Object[] {});
		if (res instanceof ICollectResManager)
			((ICollectResManager)res).initRes(ICollectResManager.ResIDs);

		res = DexPluginLoader.invokeMethod(ICollectEntry.strDexPath, ICollectEntry.strCollectManager, "getInstance", 5006, new Class[] {}, new Object[] {});
		if (res instanceof ICollectEntry)
			entry = (ICollectEntry) res;

		return entry;
	}

	public static boolean isEntryLoaded(){
		return entry != null;
	}
}
