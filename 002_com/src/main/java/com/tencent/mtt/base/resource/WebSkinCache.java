/*
 * Serves web resources from a local skin cache, using a map from URL to file name. The map is
 * seeded by SkinUrlTable and by "url@@file" lines in .skin_web_map.dat. Files come from the skin
 * web directory, or from assets under skin/cache/ when no such file exists. Unknown URLs start a
 * background HttpFetchTask, and when it completes the bytes are saved and the new mapping is
 * appended to the map file. Files other than .js and .css are fetched again once they are over an
 * hour old.
 */
package com.tencent.mtt.base.resource;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.skin.SkinUrlTable;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;

public class WebSkinCache implements TaskListener {
	/**
	 * Maps a requested URL to a file name inside the skin web directory, or to an asset under
	 * skin/cache/.
	 */
	private HashMap<String, String> urlMap;

	private static WebSkinCache instance = null;

	/**
	 * Lazily created on first call, and loading the URL map happens at that point.
	 */
	public static WebSkinCache getInstance() {
		if (instance == null) {
			instance = new WebSkinCache();
		}
		return instance;
	}

	private WebSkinCache() {
		loadUrlMap();
	}

	private void saveCacheFile(String url, byte[] data) {
		// The file name is the text after the last '/' with every '?' removed, so ".../b.js?v"
		// gives "b.jsv". A URL ending in '/' gives an empty name and saves nothing, and URLs with
		// the same last segment share one file.
		String file = url.substring(url.lastIndexOf("/") + 1).replace("?", "");
		if (TextUtils.isEmpty(file))
			return;
		File skinFile = new File(BrowserFileHelper.getSkinWebDir(), file);
		if (skinFile.exists())
			skinFile.delete();

		FileUtils.save(skinFile, data);
		// A mapping is appended only for new URLs, so refreshing a known URL rewrites its file
		// without growing the map file.
		if (!urlMap.containsKey(url)) {
			urlMap.put(url, file);
			this.appendUrlMap(url + "@@" + file);
		}
	}

	private void loadUrlMap() {
		if (urlMap == null) {
			urlMap = new HashMap<String, String>();
			SkinUrlTable.addSkinUrls(urlMap);
		}

		String file_str = ".skin_web_map.dat";
		File file = new File(BrowserFileHelper.getSkinWebDir(), file_str);
		if (file != null && file.exists()) {
			try {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(file.getPath()), "UTF-8");
				BufferedReader bufReader = new BufferedReader(reader);
				String line = "";

				while ((line = bufReader.readLine()) != null) {
					int index = line.indexOf("@@");
					if (index != -1) {
						// Splits at the first "@@". Lines without it are ignored, and later lines
						// override earlier ones as well as entries from SkinUrlTable.
						urlMap.put(line.substring(0, index), line.substring(index + 2));
					}
				}

				bufReader.close();
			} catch (IOException e) {
			}
		}
	}

	// appends one "url@@file" entry to the map file
	private void appendUrlMap(String line) {
		String file_str = ".skin_web_map.dat";
		File file = new File(BrowserFileHelper.getSkinWebDir(), file_str);
		try {
			// Opens in append mode, so earlier entries stay and each println adds one line.
			PrintWriter writer = new PrintWriter(new FileOutputStream(file, true));
			writer.println(line);
			writer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
		}
	}

	private void requestDownload(String url) {
		if (shouldDownload(url)) {
			WebSkinCacheTask task = new WebSkinCacheTask(url, this);
			TaskManager.getInstance().execute(task);
		}
	}

	private boolean shouldDownload(String url) {
		// Returns true for every URL, so requestDownload always starts a task.
		return true;
	}

	/**
	 * Returns null without fetching for URLs ending in .jpg or .png or containing "report". For
	 * unmapped URLs it also returns null but starts a download, so a later call can be served from
	 * the cache.
	 */
	public WebResourceResponse getCachedResponse(String url) {
		if (url.endsWith(".jpg") || url.endsWith(".png") || url.contains("report")) {
			return null;
		}

		WebResourceResponse reponse = null;
		if (urlMap.containsKey(url)) {
			String file = urlMap.get(url);
			if (!TextUtils.isEmpty(file)) {
				try {
					InputStream ins = null;
					File mFile = new File(BrowserFileHelper.getSkinWebDir(), file);
					if (mFile != null && mFile.exists()) {
						ins = FileUtils.openInputStream(mFile.getPath());
					} else {
						AssetManager am = BrowserFileHelper.getAssetManager();
						ins = am.open("skin/cache/" + file);
					}

					if (ins != null) {
						// The MIME type and encoding are both passed as null, and only the stream
						// is supplied.
						reponse = new WebResourceResponse(null, null, ins);
						if (!file.contains(".js") && !file.contains(".css")) {
							long current = System.currentTimeMillis();
							// When the content came from assets, mFile does not exist and
							// File.lastModified returns 0. The age then far exceeds 60 × 60 × 1000
							// = 3,600,000 ms, so a download is requested on every such access.
							long lastModified = mFile.lastModified();
							if (current - lastModified > 60 * 60 * 1000) {
								requestDownload(url);
							}
						}
					}
				} catch (IOException e) {
					// Dropping the mapping makes the next call for this URL take the unmapped
					// branch and start a download.
					urlMap.remove(url);
				}
			}
		} else {
			reponse = null;
			requestDownload(url);
		}
		return reponse;
	}

	public void onTaskCreated(NetTask task) {
	}

	public void onTaskStarted(NetTask task) {
	}

	public void onTaskProgress(NetTask task) {
	}

	/**
	 * Ignores tasks that are not WebSkinCacheTask and responses that are null or empty; the bytes
	 * are saved under the task's own URL.
	 */
	public void onTaskCompleted(NetTask task) {
		if (task instanceof WebSkinCacheTask) {
			byte[] content = ((WebSkinCacheTask) task).getResponseBytes();
			if (content != null && content.length > 0) {
				WebSkinCache viewCache = getInstance();
				viewCache.saveCacheFile(task.getUrl(), content);
			}
		}
	}

	public void onTaskFailed(NetTask task) {
	}

	public void onTaskExtEvent(NetTask task) {
	}

	/**
	 * Exists so that onTaskCompleted can tell this cache's fetches apart from other tasks with
	 * instanceof.
	 */
	public class WebSkinCacheTask extends HttpFetchTask {

		public WebSkinCacheTask(String url, TaskListener listener) {
			super(url, listener);
		}

	}
}
