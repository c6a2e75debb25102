/*
 * Fetches light-app data from a remote service, caches it in the light-app table through the
 * content provider, and reports results back on the main thread. loadLightAppData builds
 * LaunchParams, and sendRequest sends them with this object as the callback and the params as the
 * bound object. A successful response is saved through saveData and saveEntry. Either WUP callback
 * then posts a message that CallbackHandler turns into params.callback.onResult with code 1, 2 or
 * 0. getCache reads a row back into a CacheEntry, and addOpenUrl and hasOpenUrl track visited URLs
 * as a comma-joined list of MD5 hashes in the openurls column.
 */
package com.tencent.mtt.external.lightapp;

import MTT.AppUserInfo;
import MTT.LightAppControlItem;
import MTT.LightAppData;
import MTT.LightAppReq;
import MTT.LightAppRsp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.pagecache.PageRecord;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LightAppManager implements IWUPRequestCallBack {

	/**
	 * Copied into every LaunchParams that loadLightAppData builds.
	 */
	private final byte type = 1;
	private Context context = null;

	private static LightAppManager instance = null;
	private ConcurrentLinkedQueue<LightAppDataManager.OnSettingChangeListener> listeners = new ConcurrentLinkedQueue<LightAppDataManager.OnSettingChangeListener>();

	public static synchronized LightAppManager getInstance() {
		if (instance == null) {
			instance = new LightAppManager();
		}
		return instance;
	}

	/**
	 * Holds the decoded LightAppData with its md5 and extend text; the accessors fall back to -1
	 * or "" when data or appInfo is null.
	 */
	public static class CacheEntry {
		/**
		 * Index of the selected control item, set by getControlItems.
		 */
		public int code = -1;
		public String md5 = "";

		String appId = "";

		LightAppData data = null;
		public String extendText = ""; 
		/**
		 * Only entries built by the two-argument constructor are written by saveEntry; entries
		 * from readEntry or the empty constructor keep false.
		 */
		boolean shouldSave = false;

		CacheEntry() {
		}

		CacheEntry(LightAppData data, String md5) {
			this.data = data;
			this.md5 = md5;
			shouldSave = true;
		}

		public int getAppId() {
			return data != null && data.appInfo != null ? data.appInfo.appId : -1;
		}

		public String getName() {
			return data != null && data.appInfo != null ? data.appInfo.name : "";
		}

		public String getVersion() {
			return data != null && data.appInfo != null ? data.appInfo.version : "";
		}

		/**
		 * Builds one PageRecord per control item, using the item index as the id; code becomes the
		 * index of the last selected item. For example, [a, b selected, c] gives 1. If nothing is
		 * selected and code is still -1, it becomes 0; an earlier value is kept otherwise.
		 */
		public ArrayList<PageRecord> getControlItems() {
			ArrayList<PageRecord> items = new ArrayList<PageRecord>();
			if (data != null && data.controlInfo != null && data.controlInfo.items != null) {
				ArrayList<LightAppControlItem> controlItems = data.controlInfo.items;
				for (int i = 0; i < controlItems.size(); i++) {
					PageRecord record = new PageRecord(i);
					record.setTitle((CharSequence) controlItems.get(i).title);
					record.setUrl(controlItems.get(i).url);

					items.add(record);
					if (controlItems.get(i).selected)
						code = i;
				}
			}
			if (code == -1 && !items.isEmpty())
				code = 0;
			return items;
		}

		public String getExtra() {
			return data != null && data.extraInfo != null ? data.extraInfo.text : "";
		}
	}

	public interface LightAppCallback {
		public void onResult(int resultCode, LightAppManager2.LaunchParams p);

	}

	/**
	 * For result 1 it reloads the cached entry and compares p.versionFlag case-insensitively with
	 * the stored version; other codes are ignored.
	 */
	private static class ResultDispatcher implements LightAppCallback {
		@Override
		public void onResult(int resultCode, LightAppManager2.LaunchParams p) {
			switch (resultCode) {
			case 1:
				CacheEntry entry = LightAppManager.getInstance().getCache(p.appId);

				if (!TextUtils.isEmpty(p.versionFlag)) {
					if (p.versionFlag.equalsIgnoreCase(entry.getVersion())) {
						if (LightAppManager2.isEntryLoaded(entry))
							;
						else
							;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private LightAppManager() {
		// If the engine has no context, every provider-based method returns early or yields
		// nothing.
		context = BrowserEngine.getInstance().getContext();
	}

	private Cursor queryCursor(int appId, String[] projection) {
		Cursor cur = null;
		String[] whereArgs = new String[]{"" + appId};
		if (context != null) {
			ContentResolver _cr = context.getContentResolver();
			if (_cr != null)
				cur = _cr.query(LightAppUris.GET_URI, projection,
						"appid=?", whereArgs, null);
			// Positions the cursor on the first row so callers can read columns directly;
			// readEntry separately checks the row count.
			if (cur != null)
				cur.moveToFirst();
		}
		return cur;
	}

	private CacheEntry readEntry(Cursor cur) {
		CacheEntry entry = null;

		// A null or empty cursor gives null, which getCache replaces with an empty entry.
		if ((cur == null) || (cur.getCount() <= 0)) {
			return entry;
		}
		try {
			int dataCol = cur.getColumnIndexOrThrow("data");
			int md5Col = cur.getColumnIndexOrThrow("md5");
			int extraTextCol = cur.getColumnIndexOrThrow("extend_text_1");
			int extraIntCol = cur.getColumnIndexOrThrow("extend_int_1");

			byte[] data = cur.getBlob(dataCol);
			int extendInt1 = cur.getInt(extraIntCol);
			entry = new CacheEntry();

			if ((data != null) && (data.length > 0)) {
				JceInputStream is = new JceInputStream(data);
				LightAppData cacheData = new LightAppData();

				// extend_int_1 acts as a format flag: toContentValues always writes 1, and only
				// flagged rows are decoded as UTF-8 and have their md5 read. Rows with 0 use the
				// stream's default encoding and keep md5 "".
				if (extendInt1 >= 1) {
					is.setServerEncoding("UTF-8");
				}
				cacheData.readFrom(is);

				entry.data = cacheData;
			}
			if (extendInt1 >= 1)
				entry.md5 = cur.getString(md5Col);
			entry.extendText = cur.getString(extraTextCol);
		} catch (Throwable e) {
		}

		// Because Throwable is caught, a partly filled entry can be returned, for example one
		// without data when decoding fails.
		return entry;
	}

	private ContentValues toContentValues(CacheEntry entry) {
		ContentValues values = new ContentValues();

		// An unusable entry gives empty values; the provider's save then returns false because
		// appid is missing.
		if ((entry == null) || (entry.data == null) || (entry.getAppId() <= 0)) {
			return values;
		}
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding("UTF-8");
		entry.data.writeTo(os);
		byte[] pb = os.toByteArray();

		if ((pb != null) && (pb.length > 0)) {
			values.put("appid", Integer.valueOf(entry.getAppId()));
			values.put("data", pb);
			values.put("md5", entry.md5);
			values.put("extend_text_1", entry.extendText);
			// Marks the row as UTF-8 encoded for readEntry.
			values.put("extend_int_1", Integer.valueOf(1));
		}

		return values;
	}

	private String getOpenUrls(int appId) {
		String openurls = "";
		Cursor cur = null;
		try {
			cur = queryCursor(appId, new String[] { "openurls" });
			if (cur != null) {
				// When no row exists, reading the column throws; the exception is caught and
				// openurls stays "".
				openurls = cur.getString(cur
						.getColumnIndexOrThrow("openurls"));
			}
		} catch (Exception e) {
		} finally {
			if (cur != null)
				cur.close();
		}
		if (TextUtils.isEmpty(openurls))
			return "";
		return openurls;
	}

	/**
	 * Always returns a non-null entry, which is empty when there is no row or a read fails; this
	 * method and saveEntry synchronize on this manager.
	 */
	public synchronized CacheEntry getCache(int appId) {
		CacheEntry retEntry = null;

		Cursor cur = null;

		String appid = appId + "";
		if (retEntry == null) {
			try {
				cur = queryCursor(appId, new String[] {
						"md5",
						"data",
						"extend_text_1",
						"extend_int_1" });
				if (cur != null) {
					retEntry = readEntry(cur);
					if (retEntry != null) {
						retEntry.appId = appid;
					}

				}
			} catch (Exception Ex) {
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		if (retEntry == null) {
			retEntry = new CacheEntry();
		}
		return retEntry;
	}

	public void addOpenUrl(int appId, String url) {
		if (appId <= 0 || TextUtils.isEmpty(url) || context == null)
			return;
		String openurls = getOpenUrls(appId);
		// Only the hash is stored, and membership is a substring test on the joined string.
		String newUrl = com.tencent.common.utils.Md5Utils.getMD5(url);
		if (openurls.contains(newUrl))
			return;
		// Example: an empty list plus hash H gives ",H"; adding K then gives ",H,K".
		openurls += "," + newUrl;
		ContentResolver _cr = context.getContentResolver();
		if (_cr != null) {
			ContentValues cv = new ContentValues();
			cv.put("appid", Integer.valueOf(appId));
			cv.put("openurls", openurls);
			try {
				// Through save, this updates only openurls when the row exists, or otherwise
				// creates a row holding just appid and openurls.
				_cr.insert(LightAppUris.INSERT_URI, cv);
			} catch (Exception e) {
			}
		}
	}

	public void loadLightAppData(int appId, String title, String versionFlag) {
		LightAppManager2.LaunchParams p = new LightAppManager2.LaunchParams();
		p.appId = appId;
		p.title = title;
		p.versionFlag = versionFlag;
		p.type = this.type;

		// Each request gets its own dispatcher, which runs on the main thread through
		// CallbackHandler.
		p.callback = new ResultDispatcher();

		sendRequest(p);
	}

	public void saveData(LightAppData data, String md5) {
		CacheEntry entry = new CacheEntry(data, md5);
		saveEntry(entry);
	}

	public synchronized void saveEntry(CacheEntry entry) {
		if (context == null) {
			return;
		}

		// Skips entries that are not flagged for saving or lack a positive appid.
		if ((entry == null) || (!entry.shouldSave) || (entry.getAppId() <= 0)) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if ((entry == null) || (resolver == null))
			return;
		ContentValues values = toContentValues(entry);
		try {
			
			resolver.insert(LightAppUris.INSERT_URI, values);
			// appId is set only when insert does not throw.
			entry.appId = entry.getAppId() + "";
		} catch (Exception e) {
		}
	}

	public boolean sendRequest(LightAppManager2.LaunchParams p) {
		if (p == null || p.appId <= 0)
			return false;
		AppUserInfo userInfo = new AppUserInfo();
		AccountInfo accountInfo = AccountManager.loadAccountFromTickets();
		userInfo.userAgent = UserAgentUtils.getDefaultUserAgent();
		userInfo.sid = accountInfo.sid;
		userInfo.screenDensityDpi = BrowserEngine.getInstance().getScreenDensityDpi();
		userInfo.guid = BrowserEngine.getInstance().getWupFactory().getGuid();
		LightAppReq req = new LightAppReq();
		req.appId = p.appId;
		req.userInfo = userInfo;
		req.title = p.title;
		WUPRequest reqstCmd = new WUPRequest();
		reqstCmd.setRequstID(WupRequestManager.nextRequestId());
		reqstCmd.setEncodeName("UTF-8");
		reqstCmd.setServerName("lightapp");
		reqstCmd.setFuncName("getLightAppData");
		reqstCmd.put("req", req);
		reqstCmd.setRequestCallBack(this);
		// The bound params come back through getBindObject in both WUP callbacks, which is how
		// results reach the right callback.
		reqstCmd.setBindObject(p);
		// Returns true once the request is handed off; the result arrives later through the
		// callbacks.
		WupSender.send(reqstCmd);
		return true;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	public boolean hasOpenUrl(int appId, String url) {
		// An empty URL counts as already opened.
		if (TextUtils.isEmpty(url))
			return true;
		String openurls = getOpenUrls(appId);
		if (TextUtils.isEmpty(openurls)) {
			return false;
		}
		String newUrl = com.tencent.common.utils.Md5Utils.getMD5(url);
		if (openurls.contains(newUrl)) {
			return true;
		}
		return false;
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		// Code 0 means failure to the LaunchParams callback.
		int resultCode = 0;
		Message message = this.handler.obtainMessage(0);
		message.arg1 = resultCode;
		message.obj = request.getBindObject();
		message.sendToTarget();
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase reqst, WUPResponseBase response) {
		if ((reqst == null) || (response == null))
			return;

		Integer resultCode = response.getReturnCode();
		int ret = 0;

		if (resultCode != null) {
			Object obj = response.get("rsp");

			// Return code 0 saves the response when it is a LightAppRsp and reports 1; -9 reports
			// 2; any other or null code reports 0.
			switch (resultCode.intValue()) {
			case 0:
				if ((obj instanceof LightAppRsp)) {
					LightAppRsp result = (LightAppRsp) obj;
					saveData(result.data, result.md5);
				}
				ret = 1;
				break;
			case -9:
				ret = 2;
				break;
			}

		}

		// Posted for every non-null request and response pair; a null request or response returns
		// earlier with no callback at all.
		Message message = this.handler.obtainMessage(0);
		message.arg1 = ret;
		message.obj = reqst.getBindObject();
		message.sendToTarget();
	}

	/**
	 * Bound to the main looper, so onResult runs on the main thread whichever thread delivers the
	 * response.
	 */
	private LightAppManager.CallbackHandler handler = new LightAppManager.CallbackHandler();

	private class CallbackHandler extends Handler {
		public CallbackHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Messages without LaunchParams are ignored.
				if (!(msg.obj instanceof LightAppManager2.LaunchParams))
					return;
				LightAppManager2.LaunchParams params = (LightAppManager2.LaunchParams) msg.obj;
				int code = msg.arg1;
				if (params.callback != null)
					params.callback.onResult(code, params);
				break;
			default:
				return;
			}
		}
	}
}
