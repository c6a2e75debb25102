/*
 * Singleton registry of PluginRecord objects keyed by lower-case strings. It is loaded from the
 * plugin data file when the class is first used, and written back on shutdown only if putRecord
 * has changed it. The file holds an int count, then four UTF strings per record: download URL,
 * title, package name, version; mimeType, url and md5 are not saved.
 */
package com.tencent.mtt.browser.plugin.engine;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.PluginDirs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Set;

public class PluginRegistry implements ShutdownHandler {
	/**
	 * KEY：lower-case key (package name when loaded from file) VALUE：PluginRecord
	 */
	private Hashtable<String, PluginRecord> records;
	private boolean dirty = false;

	/**
	 * Created eagerly, so the file is read the first time the class is touched, and BrowserEngine
	 * must already have a context then.
	 */
	private static PluginRegistry instance = new PluginRegistry();

	private PluginRegistry() {
		records = loadRecords();

	}

	public static PluginRegistry getInstance() {
		return instance;
	}

	private Hashtable<String, PluginRecord> loadRecords() {
		Hashtable<String, PluginRecord> result = new Hashtable<String, PluginRecord>();

		File file = PluginDirs.getPluginDataDir(BrowserEngine.getInstance().getContext());

		DataInputStream input = null;
		try {
			if (file != null && file.exists()) {
				input = new DataInputStream(FileUtils.openInputStream(file));

				// Records are added as they are read and errors are swallowed, so a file cut off
				// partway keeps the records read before the break.
				int size = input.readInt();

				if (size > 0) {
					for (int i = 0; i < size; i++) {
						PluginRecord pr = new PluginRecord();
						pr.downloadUrl = input.readUTF();
						pr.title = input.readUTF();
						pr.packageName = input.readUTF();
						pr.version = input.readUTF();

						result.put(pr.packageName.toLowerCase(), pr);
					}

				}
			}
		} catch (Exception e) {

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	private void saveRecords() {
		// An empty registry is never written, so the old file stays as it was.
		if (records != null && records.size() > 0) {

			int size = records.size();

			Set<String> keySet = records.keySet();

			File file = PluginDirs.getPluginDataDir(BrowserEngine.getInstance().getContext());

			DataOutputStream output = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}

				output = new DataOutputStream(FileUtils.openOutputStream(file));

				// The write order must match loadRecords, field for field.
				output.writeInt(size);

				for (String key : keySet) {
					PluginRecord pr = records.get(key);
					// Nulls become "" because writeUTF cannot write null.
					String downloadUrl = pr.downloadUrl == null ? "" : pr.downloadUrl;
					String title = pr.title == null ? "" : pr.title;
					String packageName = pr.packageName == null ? "" : pr.packageName;
					String version = pr.version == null ? "" : pr.version;

					output.writeUTF(downloadUrl);
					output.writeUTF(title);
					output.writeUTF(packageName);
					output.writeUTF(version);
				}

			} catch (Exception e) {
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public PluginRecord getRecord(String key) {
		// Lower-casing makes lookups ignore case, matching how keys are stored.
		return key == null ? null : records.get(key.toLowerCase());
	}

	public void putRecord(String key, PluginRecord pluginRecord) {
		if (key != null && pluginRecord != null) {
			dirty = true;

			key = key.toLowerCase();

			records.put(key, pluginRecord);
		}
	}

	public String getVersion(String packageName) {
		// "V0.0" is returned for an empty name, an empty registry or no record; a record whose
		// version is null returns null.
		String result = "V0.0";

		if (StringUtils.isEmpty(packageName))
			return result;

		if (records == null || records.size() <= 0)
			return result;

		PluginRecord pr = records.get(packageName.toLowerCase());

		if (pr != null)
			return pr.version;

		return result;
	}

	public Hashtable<String, PluginRecord> getRecords() {
		return records;
	}

	@Override
	public void shutdown() {
		// Saves only when a record was put since loading.
		if (dirty)
			saveRecords();
	}
}
