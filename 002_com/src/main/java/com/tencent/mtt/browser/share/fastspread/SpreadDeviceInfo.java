/*
 * A serializable record of one spread target device: a name, id, model, timestamp, url, extra info
 * and error code, plus an optional pair of sort keys.
 */
package com.tencent.mtt.browser.share.fastspread;

import java.io.Serializable;

public class SpreadDeviceInfo implements Serializable {

	public int errorCode = 0;
	public String deviceName = "";
	public String deviceId = "";
	public String deviceModel = "";
	public long timestamp = 0l;
	public String url = "";
	public String extraInfo = "";

	/**
	 * -1 means no sort key has been set, which is the test hasSortKey uses.
	 */
	private int sortKey = -1;
	private int sortOrder = -1;

	public SpreadDeviceInfo() {
	}

	public SpreadDeviceInfo(String display, String model, String id) {
		deviceName = display;
		deviceModel = model;
		deviceId = id;
	}

	public int getSortKey() {
		return sortKey;
	}

	/**
	 * Stores both keys, but only the primary one can be read back through getSortKey.
	 */
	public void setSortKeys(int primaryKey, int secondaryKey) {
		sortKey = primaryKey;
		sortOrder = secondaryKey;
	}

	public boolean hasSortKey() {
		return sortKey != -1 ? true : false;
	}
}
