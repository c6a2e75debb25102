/*
 * Exposes video features to web pages through a JavaScript bridge: each public method takes JSON
 * text or plain arguments from a page, checks permission, then calls the browser's video service,
 * player classes or the bridge host, and returns JSON text, a boolean or nothing. Most methods
 * first call isAllowed, which finds the calling method's name on the stack and asks the host
 * whether "namespace.method" may run, falling back to whether the page is trusted. Playback,
 * sniffing and page-script work is posted through the host and finishes after the method returns,
 * with results sent back through a page callback. Most parse and service errors are swallowed and
 * become empty JSON, null, false or no action.
 */
package com.tencent.mtt.browser.jsapi;

import android.database.Cursor;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.browser.video.VideoLoadingDialog;
import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.browser.video.player.CpInfoRequester;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsBridge {
	/**
	 * Bridge host that supplies permission checks, signing, posting, page URL and title, and
	 * JavaScript calls for every method here.
	 */
	protected JsBridgeHost host;
	/**
	 * Prefix for the permission names checked in isAllowed, e.g. "video" gives
	 * "video.canDownload".
	 */
	private String namespace;

	public VideoJsBridge(JsBridgeHost host, String namespace) {
		this.host = host;
		this.namespace = namespace;
		// The host is initialised once, when the bridge is built, before any bridge method can use
		// it.
		this.host.init();
	}

	// Checks the permission of the bridge method found on the call stack
	protected boolean isAllowed() {
		// Frame 3 is read as the bridge method that called isAllowed, so isAllowed must be called
		// directly from that method; calling it through another helper would shift the frames and
		// check a different name.
		StackTraceElement[] ss = Thread.currentThread().getStackTrace();
		String methodFullName = namespace + "." + ss[3].getMethodName();

		// A marker of 1 allows the call outright; any other value falls back to whether the host
		// reports the page as trusted.
		int marker = host.checkApiPermission(methodFullName);
		if (marker == 1) {
			return true;
		}

		return host.isTrustedPage();
	}

	public void autoPlayNextVideo(String url) {
		if (!isAllowed()) {
			return;
		}
		host.setAutoPlayNext(url, true);
	}

	public String canDownload(String jsonList) {
		if (!isAllowed()) {
			return null;
		}

		// The reply always has the form {"host":[...]}; it starts with an empty array so that a
		// parse failure still gives a valid reply.
		JSONObject downloadResult = new JSONObject();

		JSONArray emptyArray = new JSONArray();
		try {
			downloadResult.put("host", emptyArray);
		} catch (JSONException e3) {
		}

		try {
			JSONObject inputHosts = new JSONObject(jsonList);
			// Input is expected as {"host":["a.com","b.com"]}; a missing "host" key throws and
			// yields {"host":[]}.
			JSONArray jsonHosts = inputHosts.getJSONArray("host");
			if (jsonHosts == null) {
				return downloadResult.toString();
			}

			JSONArray jsonH5Hosts = new JSONArray();
			int count = jsonHosts.length();
			for (int i = 0; i < count; ++i) {
				String host = jsonHosts.getString(i);
				// A host is kept only if it passes both the downloadable check and the
				// sniff-domain check, e.g. if only "a.com" passes both, the reply is
				// {"host":["a.com"]}.
				if (VideoUrlHelper.isDownloadableHost(host) && SniffTask.isSniffDomain(host)) {
					jsonH5Hosts.put(host);
				}
			}

			if (jsonH5Hosts.length() > 0) {
				downloadResult = new JSONObject();
				try {
					downloadResult.put("host", jsonH5Hosts);
				} catch (JSONException e) {
				}
				return downloadResult.toString();
			}
		} catch (Exception e) {
			return downloadResult.toString();
		}

		// No host passed the filter, so the empty array is returned.
		downloadResult = new JSONObject();
		try {
			downloadResult.put("host", emptyArray);
		} catch (JSONException e2) {
		}
		return downloadResult.toString();
	}

	public boolean checkIsFollowsUpdate() {
		if (!isAllowed()) {
			return false;
		}
		try {
			return BrowserEngine.getInstance().getVideoService().hasVideoUpdated();
		} catch (Exception e) {
		}
		return false;
	}

	public void deleteFollowShows(String params) {
		if (!isAllowed()) {
			return;
		}
		try {
			// A missing key or a non-numeric "src" throws, is caught, and the call does nothing.
			JSONObject jsonParams = new JSONObject(params);
			String videoId = jsonParams.getString("videoId");
			String source = jsonParams.getString("src");
			int maxId = jsonParams.getInt("maxId");
			int vtype = jsonParams.getInt("vType");
			// Shares chaseVideoFromWeb with doFollowShows; this path passes an empty title and
			// parses "src" strictly.
			BrowserEngine.getInstance().getVideoService().chaseVideoFromWeb(null, videoId, maxId, Integer.parseInt(source), "", vtype);
		} catch (Exception e) {
		}
	}

	public void doFollowShows(String params) {
		if (!isAllowed()) {
			return;
		}
		try {
			JSONObject jsonParams = new JSONObject(params);
			String videoId = jsonParams.getString("videoId");
			String source = jsonParams.getString("src");
			int maxId = jsonParams.getInt("maxId");
			String webTitle = jsonParams.getString("name");
			int vtype = jsonParams.getInt("vType");
			// Unlike deleteFollowShows, "src" is parsed with a fallback argument of 1 and the
			// page-supplied "name" is passed as the title.
			BrowserEngine.getInstance().getVideoService().chaseVideoFromWeb(null, videoId, maxId, StringUtils.parseInt(source, 1), webTitle, vtype);
		} catch (Exception e) {
		}
	}

	public boolean doMultiCache(String videoInfoList) {
		if (!isAllowed()) {
			return false;
		}
		return new CpInfoRequester().handleVideoIdJson(videoInfoList);
	}

	public boolean getAutoPlayNextVideoFlag() {
		return host.isAutoPlayEnabled();
	}

	public String getBrowserSignature(String deviceId) {
		if (!isAllowed()) {
			return null;
		}
		// Colons are stripped from the MAC, so "aa:bb:cc" becomes "mac:aabbcc;".
		String mac = DeviceUtils2.getMacAddress();
		if (mac != null) {
			mac = "mac:" + mac.replace(":", "") + ";";
		}
		String imsi = "imsi:" + DeviceUtils2.getImsi() + ";";
		String ver = "bver:5.6;";
		String guid = "guid:" + BrowserEngine.getInstance().getGuidManager().getGuid();
		String signature = deviceId + ";";
		// The device id part alone over 117 characters gives null; each later part is appended
		// only if the total stays within 117.
		if (signature.length() > 117) {
			return null;
		}
		// Parts are tried in order and a skipped part does not stop later ones: with a
		// 100-character device id the signature is 101 long, a 17-character mac part would make
		// 118 and is skipped, but the 9-character "bver:5.6;" fits at 110.
		if (mac != null && (signature.length() + mac.length()) <= 117) {
			signature += mac;
		}
		if (imsi != null && (signature.length() + imsi.length()) <= 117) {
			signature += imsi;
		}
		if (ver != null && (signature.length() + ver.length()) <= 117) {
			signature += ver;
		}
		if (guid != null && (signature.length() + guid.length()) <= 117) {
			signature += guid;
		}
		return host.sign(signature);
	}

	public boolean getFollowShows(String params) {
		if (!isAllowed()) {
			return false;
		}

		try {
			JSONObject jsonParams = new JSONObject(params);
			String videoId = jsonParams.getString("videoId");
			return BrowserEngine.getInstance().getVideoService().isFavoriteVideo(videoId);
		} catch (Exception e) {
		}
		return false;
	}

	public String getHistory(String params) {
		// History can be read either when the host grants history access or when the method is
		// otherwise allowed.
		if (!host.canAccessHistory() && !isAllowed()) {
			return null;
		}

		// Returned for a disabled history, bad params, a service error, an empty page or any other
		// failure.
		JSONObject defaultEmptyHistory = new JSONObject();
		JSONArray emptyArray = new JSONArray();
		try {
			defaultEmptyHistory.put("history", emptyArray);
			defaultEmptyHistory.put("total",0);
		} catch (JSONException e4) {
		}

		if (!VideoPlayerManager.isHistoryEnabled()) {
			return defaultEmptyHistory.toString();
		}

		JSONObject reqparams;
		try {
			reqparams = new JSONObject(params);
		} catch (Exception e) {
			return defaultEmptyHistory.toString();
		}
		Cursor result = null;
		try {
			try {
				result = BrowserEngine.getInstance().getVideoService().getHistoryVideosByTime();
			} catch (Exception e2) {
				return defaultEmptyHistory.toString();
			}

			// Missing "start" or "length" throws and is caught below, giving the empty reply.
			int start = reqparams.getInt("start");
			int length = reqparams.getInt("length");
			JSONArray jsonHistorys = new JSONArray();
			int nCount = 0;
			if (result != null && result.getCount() > 0) {
				// The page end is clamped to the row count: with 25 rows, start 20 and length 10,
				// rows 20 to 24 are read.
				if (result.getCount() <= start + length) {
					nCount = result.getCount();
				} else {
					nCount = start + length;
				}
				for (int i = start; i < nCount; i++) {
					if (result.moveToPosition(i)) {
						H5VideoHistoryInfo info = VideoDbUtils.cursorToVideoHistoryInfo(result);
						JSONObject history = new JSONObject();
						handleHistoryJason(history, info);
						// Each entry is stored as a JSON string rather than a nested object.
						jsonHistorys.put(history.toString());
					}
				}
			}
			if (jsonHistorys.length() <= 0) {
				return defaultEmptyHistory.toString();
			}
			JSONObject jsonReturn = new JSONObject();
			try {
				jsonReturn.put("history", jsonHistorys);
				// "total" is the full number of history rows, not the size of this page.
				jsonReturn.put("total", result.getCount());
			} catch (JSONException e) {
			}
			return jsonReturn.toString();
		} catch (Exception e3) {
			return defaultEmptyHistory.toString();
		}
		finally {
			// The finally block closes the cursor on every path once it has been obtained,
			// including the early returns.
			if (result != null) {
				result.close();
			}
		}
	}

	public String getLastHistory() {
		if (!isAllowed()) {
			return null;
		}

		Cursor result = null;
		H5VideoHistoryInfo info;
		JSONObject history = new JSONObject();
		try {
			result = BrowserEngine.getInstance().getVideoService().getHistoryVideosByTime();
		} catch (Exception e1) {
			return null;
		}
		// Only the first row of the time-ordered history is used; with no history the reply is
		// "{}".
		if (result != null && result.moveToFirst() && result.getCount() > 0) {
			info = VideoDbUtils.cursorToVideoHistoryInfo(result);

			try {
				history.put("title", info.mDramaInfo.mDramaName);
				history.put("totalcount", info.mCurrentEpisodeInfo.mTotalCount);
				history.put("currentsubid", info.mCurrentEpisodeInfo.mCurrentSubId);
				history.put("totaltime", info.mCurrentEpisodeInfo.mTotalTime);
				history.put("playtime", info.mCurrentEpisodeInfo.mPlayedTime);
			} catch (JSONException e) {
			}
		}

		if (result != null) {
			result.close();
		}
		return history.toString();
	}

	public String getSpecificHistory(String videoId) {
		if (!isAllowed()) {
			return null;
		}

		H5VideoHistoryInfo info;
		try {
			info = BrowserEngine.getInstance().getVideoService().getHistoryByVideoId(videoId);
		} catch (Exception e1) {
			return null;
		}
		JSONObject history = new JSONObject();
		// An unknown video id gives "{}"; a put that fails midway leaves the fields written so
		// far.
		if (info != null) {
			try {
				handleHistoryJason(history, info);
			} catch (JSONException e) {
			}
		}

		return history.toString();
	}

	/**
	 * Shared by getHistory and getSpecificHistory to turn one history record into page JSON; a
	 * failed put throws to the caller.
	 */
	public void handleHistoryJason(JSONObject history, H5VideoHistoryInfo info) throws JSONException {
		history.put("title", info.mDramaInfo.mDramaName);
		// Show type 2 reports set numbers; other types report episode numbers, using mMaxSubId as
		// the total when mTotalCount is 0.
		if (info.mDramaInfo.mListItemShowType == 2) {
			history.put("totalcount", info.mCurrentEpisodeInfo.mMaxSetNum);
			history.put("currentsubid", info.mCurrentEpisodeInfo.mSetNum);
		} else {
			if (info.mCurrentEpisodeInfo.mTotalCount == 0) {
				history.put("totalcount", info.mCurrentEpisodeInfo.mMaxSubId);
			} else {
				history.put("totalcount", info.mCurrentEpisodeInfo.mTotalCount);
			}
			history.put("currentsubid", info.mCurrentEpisodeInfo.mCurrentSubId);
		}
		history.put("totaltime", info.mCurrentEpisodeInfo.mTotalTime);
		history.put("playtime", info.mCurrentEpisodeInfo.mPlayedTime);
		history.put("videoId", info.mVisiInfo.mVideoId);
		history.put("src", VideoDbUtils.getSrcFromDramaId(info.mDramaInfo.mDramaId));
		history.put("playUrl", info.mCurrentEpisodeInfo.mWebUrl);
		// A video id longer than 10 characters wins unless the drama type is 3: e.g. an
		// 11-character id with drama type 5 gives videoType 6, with drama type 1 gives 5.
		if (info.mVisiInfo.mVideoId.length() > 10 && info.mDramaInfo.mDramaType != 3) {
			if (info.mDramaInfo.mDramaType == 5) {
				history.put("videoType", 6);
			} else {
				history.put("videoType", 5);
			}
		}else if (info.mDramaInfo.mListItemShowType == 2){
			history.put("videoType", 3);
		}else {
			// Otherwise drama type 1 gives 1 for show type 0 and 2 for other show types, type 3
			// gives 4, and all other types give 1.
			if (info.mDramaInfo.mDramaType == 1) {
				if (info.mDramaInfo.mListItemShowType == 0) {
					history.put("videoType", 1);
				} else {
					history.put("videoType", 2);
				}
			} else if (info.mDramaInfo.mDramaType == 2) {
				history.put("videoType", 1);
			} else if (info.mDramaInfo.mDramaType == 3) {
				history.put("videoType", 4);
			} else {
				history.put("videoType", 1);
			}
		}
		// True when the known total count equals the highest episode id stored.
		history.put("isFinishUpdate", info.mCurrentEpisodeInfo.mTotalCount == info.mCurrentEpisodeInfo.mMaxSubId);
	}

	public void playEpisode(String videoInfoList) {
		if (!isAllowed()) {
			return;
		}
		new CpInfoRequester().handleCpInfoJson(videoInfoList);
	}

	public void playLastHistory() {
		if (!isAllowed()) {
			return;
		}

		// The lookup and resume run later on the host's posted runnable, so this method returns
		// before playback starts.
		host.post(new Runnable() {
			@Override
			public void run() {
				H5VideoHistoryInfo info = null;
				Cursor result = null;
				try {
					result = BrowserEngine.getInstance().getVideoService().getHistoryVideosByTime();
				} catch (Exception e1) {
				}
				if (result != null && result.moveToFirst() && result.getCount() > 0) {
					info = VideoDbUtils.cursorToVideoHistoryInfo(result);
					// Resumes the most recent history entry, the first row of the time-ordered
					// cursor.
					H5VideoProxyImpl.getInstance().resumeHistory(info);
				}
				if (result != null) {
					result.close();
				}
			}
		});
	}

	public boolean sniffVideoNotifyBrowser(String params) {
		JSONObject jsonParams = null;
		try {
			// Only malformed JSON gives false; once the work is posted the method returns true
			// before any command runs.
			jsonParams = new JSONObject(params);
		} catch (Exception e) {
			return false;
		}
		final JSONObject params_inner = jsonParams;
		host.post(new Runnable() {
			@Override
			public void run() {
				try {
					String cmd = params_inner.getString("cmd");
					if (cmd == null) {
						return;
					}
					if (cmd.equals("otherSniffVideo")) {
						int status = params_inner.getInt("status");
						int next = params_inner.getInt("next");
						// A nonzero status shows a bottom toast whose prefix depends on whether
						// "next" is 1; a zero status falls through to the generic callback
						// handling below.
						if (status != 0) {
							ToastHelper.showBottomToast((next == 1 ? "下" : "上") + "一集加载失败", Toast.LENGTH_SHORT);
							return;
						}
					} else if (cmd.equals("redirect")) {
						int videoId = params_inner.getInt("videoId");
						String url = params_inner.getString("url");
						String poster = null;
						String title = null;
						try {
							// Poster and title are optional and read together, so a missing poster
							// also leaves the title null.
							poster = params_inner.getString("poster");
							title = params_inner.getString("title");
						} catch (Exception e) {
						}
						host.redirectVideo(url, videoId, poster, title);
						StatManager3.getInstance().reportBehaviorOnce("ZZNV1");

						return;
					} else if (cmd.equals("play")) {
						String url = params_inner.getString("url");
						if (url != null) {
							VideoLoadingDialog.getInstance().setShowing(false);
							H5VideoInfo videoInfo = new H5VideoInfo();
							videoInfo.mVideoUrl = url;
							videoInfo.mWebUrl = host.getUrl();
							videoInfo.mWebTitle = host.getTitle();
							// The qvod scheme is marked with its plugin MIME type before the video
							// info is handed to the browser engine.
							if (url.startsWith("qvod://"))
								videoInfo.mMimeType = "application/qvod-plugin";
							BrowserEngine.getInstance().handleVideoInfo(videoInfo);
						}
						return;
					}
					// Reached by "otherSniffVideo" with status 0 and by any other command; a
					// missing "url" throws and ends the runnable silently.
					int cbData = 0;
					String callback = null;
					String url = params_inner.getString("url");
					try {
						// Only "sniffVideoPlay" supplies a callback, so other commands end here
						// without calling the page.
						if (cmd.equals("sniffVideoPlay")) {
							cbData = params_inner.getInt("cbData");
							callback = params_inner.getString("callback");
						}
						int index = params_inner.getInt("curIndex");
						int episodeCount = params_inner.getInt("total");
						int videoId = params_inner.getInt("videoId");
						String mimetype = params_inner.getString("mimeType");
						String refer = params_inner.getString("refer");
						String site = params_inner.getString("sourceRefer");
						String poster = params_inner.getString("poster");
						String title = params_inner.getString("title");
					} catch (JSONException e) {
					}
					if (url == null)
						return;
					if (url.startsWith("qvod://")) {
					}
					if (callback != null) {
						JSONObject jsonResult = null;
						try {
							jsonResult = new JSONObject();
							jsonResult.put("cbData", cbData);
							jsonResult.put("status", 0);
						} catch (Exception e) {
							return;
						}
						// Calls the page's callback through a javascript: URL, e.g. cbData 7 and
						// callback "cb" load javascript:cb({"cbData":7,"status":0}).
						host.loadUrl("javascript:" + callback + "(" + jsonResult + ")");
					}
				} catch (JSONException e) {

				}
			}
		});
		return true;
	}

	public void sniffVideoUrl(final String requestUrl, final int cbData, final String callback) {
		if (!isAllowed()) {
			return;
		}
		host.post(new Runnable() {
			@Override
			public void run() {
				new SniffTask(new ISnifferObserver() {
					@Override
					public void onSniffCompleted(List<String> videoUrls, int videoTotal, int videoType, String bloackUrl, String headCookie) {
						// Status is 0 when any URL was found and -1 otherwise; on -1 "urls" is an
						// empty array.
						int status = videoUrls != null && videoUrls.size() > 0 ? 0 : -1;
						JSONObject jsonResult = new JSONObject();
						try {
							jsonResult.put("status", status);
							jsonResult.put("requestUrl", requestUrl);
							jsonResult.put("urls", status == 0 ? new JSONArray(videoUrls) : new JSONArray());
							// The sniffer's video type count is reported to the page as
							// "clarityCount".
							jsonResult.put("clarityCount", videoType);
						} catch (JSONException e) {
							return;
						}
						try {
							// The callback text is wrapped in parentheses, so the page may pass a
							// function name or a function expression; an OutOfMemoryError here is
							// swallowed.
							host.callJs("(" + callback + ")", new Object[]{jsonResult});
						} catch (OutOfMemoryError e) {
						}

					}
				}).sendSniff(requestUrl, cbData);
			}
		});
	}
}
