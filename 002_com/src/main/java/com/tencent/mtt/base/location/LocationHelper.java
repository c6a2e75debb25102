/*
 * Gets a device location for web pages and returns it through value callbacks. requestLocation
 * checks whether the page's host was accepted before; if not, it posts a message to a main-thread
 * handler that shows a prompt, and acceptance records the host and calls beginRequest. Results
 * arrive through locationListener: onGpsResult may send a WUP request built from
 * locationClient.d(), posts the redirect and notifies UpdateListeners. onLocationChanged and
 * onWupResponse each deliver a location, or report an error once both gpsDone and wupDone are set.
 * Callbacks are cleared after the first delivery, and a pending redirectUrl blocks new requests
 * until it is consumed or reset.
 */
package com.tencent.mtt.base.location;

import LBSAPIProtocol.Cell;

import MTT.GetWGS84GpsReq;
import MTT.GetWGS84GpsRsp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.webkit.ValueCallback;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.smtt.service.ISmttServiceCallBack;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationHelper implements IWUPRequestCallBack, ShutdownHandler {
	/**
	 * Static, so every instance shares it: maps each host to the URLs read from the stored domain
	 * list, keeping duplicates; loadCache rebuilds it under the map's own lock.
	 */
	private static HashMap<String, List<String>> wifiGroupMap = new HashMap<String, List<String>>();

	/**
	 * Static and never null; each loadCache call with a non-empty stored value appends a ';' and
	 * then the value, so every construction makes it longer.
	 */
	private static StringBuilder cacheBuilder = new StringBuilder();

	public interface UpdateListener {
		public void onLocationUpdate(boolean hasLocation);
	}

	/**
	 * Created on the first addListener and guarded by this object's lock in the synchronized
	 * methods.
	 */
	private ArrayList<UpdateListener> listeners;
	ISmttServiceCallBack serviceCallBack;
	/**
	 * URL of the request in progress; while it is non-null, beginRequest refuses new requests. A
	 * matching getLocationExtras call consumes it, and reset and shutdown clear it.
	 */
	String redirectUrl = null;
	com.tencent.lbsapi.core.b locationClient = null;
	private Handler handler = null;
	private ValueCallback<Location> locationCallback = null;
	private ValueCallback<Bundle> errorCallback = null;
	/**
	 * Hosts the user accepted in the prompt, for which requestLocation skips the prompt; kept per
	 * instance and cleared by clear and shutdown.
	 */
	ArrayList<String> trustedHosts = new ArrayList<String>();
	/**
	 * Sticky: once a GPS success sets it, it stays true, and it is the value listeners receive.
	 */
	private boolean gotLocation = false;
	/**
	 * gpsDone and wupDone are the two completion marks: whichever path finishes second without a
	 * location reports the error. startLocating, beginRequest and restartLocation reset both.
	 */
	private boolean gpsDone = false;
	private boolean wupDone = false;

	public LocationHelper() {
		locationClient = new com.tencent.lbsapi.core.b();
		// locationListener is set by a field initializer, which runs before this body, so it is
		// non-null when registered here.
		locationClient.a(locationListener);
		// Bound to the main looper, so the dialog and the redirect callback run on the UI thread
		// whatever thread posts the message.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 prompts only if a main activity exists; otherwise the request is
				// dropped with no callback.
				case 1:
					if (FunctionWindowManager.getInstance().getMainActivity() != null) {
						String url = msg.getData().getString("url");
						boolean gpsNeeded = msg.getData().getBoolean("flag");
						try {
							URL newUrl = new URL(url);
							String host = newUrl.getHost().toString();
							showPrompt(msg.getData().getString("tips"), host, url, gpsNeeded);
						} catch (MalformedURLException e) {
							break;
						}
					}
					break;
				case 2:
					if (serviceCallBack != null) {
						try {

							// Reads redirectUrl when the message runs, not when it was posted;
							// remote and other failures are swallowed.
							serviceCallBack.redirectTo(redirectUrl);

						} catch (RemoteException e) {
						} catch (Exception e) {
						}
					}
					break;

				// Same prompt as message 1 but without the main-activity check; requestLocation
				// picks it when bSupport is true.
				case 3:
					String url = msg.getData().getString("url");
					boolean gpsNeeded = msg.getData().getBoolean("flag");
					try {
						URL newUrl = new URL(url);
						String host = newUrl.getHost().toString();
						showPrompt(msg.getData().getString("tips"), host, url, gpsNeeded);
					} catch (MalformedURLException e) {
						break;
					}
					break;
				default:
					super.handleMessage(msg);
				}

			}

		};
		loadCache();
	}

	/** Asks the user with the page's tips; only a yes trusts the site and starts locating. */
	private void showPrompt(String tips, final String host, final String url, final boolean gpsNeeded) {
		new DialogBuilder().setMessage(tips).setButton1(R.string.bd, CommonDialog.ButtonType.GREEN)
				.setButton2(R.string.be).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a click on the view with id 100 trusts the host; any other click
						// adds nothing to trustedHosts.
						if (v.getId() == 100) {
							trustedHosts.add(host);
							beginRequest(url, gpsNeeded);
						}
					}
				}).show();
	}

	private com.tencent.lbsapi.core.a locationListener = new com.tencent.lbsapi.core.a() {

		@Override
		public void a(boolean gpsAvailable) {
			onGpsResult(gpsAvailable);

		}

		@Override
		public void a(android.location.Location location) {
			onLocationChanged(location);

		}

	};

	/**
	 * Completion of the locationListener path: a non-null location on SDK 7 or later is delivered
	 * and the callbacks cleared; otherwise the error is reported only if gpsDone is already set,
	 * else it waits for the other path. Nothing happens when no callback is registered.
	 */
	private synchronized void onLocationChanged(Location location) {
		wupDone = true;
		if (locationCallback != null) {
			if (location != null && DeviceUtils2.getSdkVersion() >= 7) {
				gotLocation = true;
				CompatUtils.deliverLocation(locationCallback, location);
				clearCallbacks();
			} else if (gpsDone) {
				notifyError();
				clearCallbacks();
			}

		}
	}

	/**
	 * Completion of the WUP path, mirroring onLocationChanged: it sets gpsDone and reports the
	 * error only once wupDone is set.
	 */
	private synchronized void onWupResponse(boolean containData, WUPResponseBase wupResponse) {
		gpsDone = true;
		GetWGS84GpsRsp rsp = null;
		if (locationCallback != null) {
			Location location = null;

			// A location is built only when data came back, the return code is exactly 0 and the
			// "rsp" entry is present.
			if (containData && wupResponse != null
					&& wupResponse.getReturnCode() != null
					&& wupResponse.getReturnCode().intValue() == 0) {
				rsp = (GetWGS84GpsRsp) wupResponse.get("rsp");
				if (rsp != null) {
					// Coordinates arrive scaled by one million
					location = new Location("");
					// For example, a stored latitude of 39904200 becomes 39.9042 degrees; accuracy
					// is copied unscaled.
					location.setLatitude(rsp.position.latitude / 1e6);
					location.setLongitude(rsp.position.longitude / 1e6);
					location.setAltitude(rsp.position.altitude / 1e6);
					location.setAccuracy(rsp.accuracy);
				}

			}
			if (location != null && DeviceUtils2.getSdkVersion() >= 7) {
				CompatUtils.deliverLocation(locationCallback, location);
				clearCallbacks();
			} else if (wupDone) {
				notifyError();
				clearCallbacks();
			}

		}
	}

	/**
	 * Returns the BSSIDs of up to five of the strongest visible access points, each packed into a
	 * long. The list is empty if WiFi is not enabled, its state cannot be read or there are no
	 * scan results.
	 */
	public static ArrayList<Long> scanWifiBssids() {
		ArrayList<Long> wifilist = new ArrayList<Long>();
		WifiManager wifiManager = (WifiManager) BrowserEngine.getInstance()
				.getContext().getSystemService(Context.WIFI_SERVICE);

		if (null != wifiManager) {
			int iWifiState = -1;

			try {
				iWifiState = wifiManager.getWifiState();
			} catch (Exception e) {
				return wifilist;
			}
			if (iWifiState != WifiManager.WIFI_STATE_ENABLED) {
				return wifilist;
			}

			List<ScanResult> scanResults = null;

			List<WifiAccessPoint> accessPointList = new ArrayList<WifiAccessPoint>();
			try {
				scanResults = wifiManager.getScanResults();
			} catch (Exception e) {
			}
			if (scanResults != null) {
				int size = scanResults.size();
				if (size > 0) {

					for (int i = 0; i < size; i++) {
						ScanResult scanResult = scanResults.get(i);
						accessPointList.add(new WifiAccessPoint(
								scanResult.SSID, scanResult.BSSID,
								scanResult.level));
					}

					// SignalComparator sorts by descending level, so the first entries are the
					// strongest.
					Collections.sort(accessPointList, new SignalComparator());
					// Pack the BSSIDs of the five strongest access points into longs
					for (int i = 0; i < size && i < 5; i++) {
						// The limit counts entries tried, not entries added: a BSSID that fails to
						// parse (null, or not six hex parts) is skipped by the catch, leaving
						// fewer than five.
						try {
							String bssidText = accessPointList.get(i).getBssid();
							String name = accessPointList.get(i).getSsid();
							int level = accessPointList.get(i).getLevel();
							bssidText = bssidText.replaceAll(":", ".");
							bssidText = bssidText.replaceAll("-", ".");
							// Example: "00-1A-2B-3C-4D-5E" becomes six hex octets; the first is
							// shifted left 40 bits and each next one 8 bits less, giving
							// 0x001A2B3C4D5E.
							String octets[] = bssidText.split("\\.");
							Long bssid = Long.valueOf(Integer.parseInt(
									octets[0], 16));
							bssid <<= 40;
							bssid = bssid
									| (((long) Integer.parseInt(octets[1], 16)) << 32);
							bssid = bssid
									| (((long) Integer.parseInt(octets[2], 16)) << 24);
							bssid = bssid
									| (((long) Integer.parseInt(octets[3], 16)) << 16);
							bssid = bssid
									| (((long) Integer.parseInt(octets[4], 16)) << 8);
							bssid = bssid | ((long) Integer.parseInt(octets[5], 16));
							wifilist.add(bssid);
						} catch (Exception e) {
							continue;
						}
					}
				}
			}
		}
		return wifilist;
	}

	private void cacheUrl(String url) {

		String host = UrlUtils2.getHost(url);
		// Duplicate URLs are appended again; the only caller, loadCache, holds wifiGroupMap's
		// lock.
		List<String> v = wifiGroupMap.get(host);
		if (v == null) {
			v = new ArrayList<String>();
			v.add(url);
			wifiGroupMap.put(host, v);
		} else {
			v.add(url);
		}
	}

	/**
	 * Sends the WUP request only when the listener reported success, a callback is waiting and
	 * locationClient.d() is non-null. Otherwise it marks gpsDone and reports the error if wupDone
	 * is already set. A null request sends nothing and sets no flag.
	 */
	private void requestGps(boolean gpsSuccessful) {
		if (gpsSuccessful && locationCallback != null
				&& locationClient.d() != null) {
			WUPRequest request = buildWupRequest();
			if (request != null) {
				WupSender.send(request);
			}
		} else {
			gpsDone = true;
			if (wupDone) {
				notifyError();
				clearCallbacks();
			}
		}

	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or enumeration throws.
	 */
	public static String getLocalIpv4() {
		String ipv4 = null;
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface
					.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (ni != null) {
					Enumeration<InetAddress> ias = ni.getInetAddresses();
					while (ias != null && ias.hasMoreElements()) {
						InetAddress ia = ias.nextElement();
						if (ia != null && !ia.isLoopbackAddress()
								&& ia instanceof Inet4Address) {
							return ia.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return ipv4;
	}

	/**
	 * Splits the stored ';'-separated list and rebuilds wifiGroupMap from scratch; an empty stored
	 * value leaves the map unchanged. An OutOfMemoryError during the split or grouping is
	 * swallowed and may leave the map partly rebuilt.
	 */
	private void loadCache() {

		String v = BrowserFileHelper.readLbsDomain();
		if (!StringUtils.isEmpty(v)) {
			if (cacheBuilder != null)
				cacheBuilder.append(";");
			cacheBuilder.append(v);
			try {
				String urls[] = v.split(";");
				if (urls != null && urls.length >= 1) {
					synchronized (wifiGroupMap) {
						int size = urls.length;
						wifiGroupMap.clear();
						for (int i = 0; i < size; ++i) {
							cacheUrl(urls[i]);
						}
					}
				}
			} catch (OutOfMemoryError e) {

			}
		}
	}

	/**
	 * Posts message 2 only when a redirect URL is pending; the handler passes it to
	 * serviceCallBack on the main thread.
	 */
	private void sendRedirect() {
		if (!UrlUtils.isEmptyUrl(redirectUrl)) {
			Message msg = handler.obtainMessage(2);
			msg.sendToTarget();
		}
	}

	/**
	 * Returns null when locationClient.d() gives no bytes, which makes buildWupRequest return null
	 * too. Otherwise the request carries the GUID, the default user agent and the local IPv4,
	 * which may be null.
	 */
	private GetWGS84GpsReq buildGpsRequest() {
		GetWGS84GpsReq request = null;

		byte[] gps = locationClient.d();

		byte[] guid = BrowserEngine.getInstance().getWupFactory().getGuidBytes();
		String g = UserAgentUtils.getDefaultUserAgent();
		String ipv4 = LocationHelper.getLocalIpv4();

		if (gps != null) {
			request = new GetWGS84GpsReq(guid, g, gps, ipv4);
		}
		return request;
	}

	/**
	 * Sends error code 2 with a resource message, and only on SDK 7 or later; callers clear the
	 * callbacks afterwards either way.
	 */
	private void notifyError() {
		if (errorCallback != null) {

			Bundle bundle = new Bundle();
			bundle.putInt("errCode", 2);

			bundle.putString("message",
					ResourceHelper.getStringById(R.string.d));
			if (DeviceUtils2.getSdkVersion() >= 7) {
				CompatUtils.deliverBundle(errorCallback, bundle);
			}

		}
	}

	/**
	 * Limits delivery to one per startLocating: later results find locationCallback null and do
	 * nothing.
	 */
	private void clearCallbacks() {
		locationCallback = null;
		errorCallback = null;
	}

	/**
	 * Built with "lbsproxy", "getWGS84Gps" and this object as the callback, so the answer reaches
	 * onWUPTaskSuccess or onWUPTaskFail; returns null when buildGpsRequest does.
	 */
	private WUPRequest buildWupRequest() {

		WUPRequest request = null;

		GetWGS84GpsReq gpsRequest = buildGpsRequest();

		if (gpsRequest != null) {
			request = new WUPRequest("lbsproxy", "getWGS84Gps");
			request.put("req", gpsRequest);
			request.setRequestCallBack(this);
		}

		return request;
	}

	/**
	 * Passes the sticky gotLocation to every non-null listener; listeners run on the caller's
	 * thread while this object's lock is held.
	 */
	private synchronized void notifyListeners() {
		if (listeners != null) {
			for (Iterator<UpdateListener> iter = listeners.iterator(); iter
					.hasNext();) {
				UpdateListener current = iter.next();
				if (current != null) {
					current.onLocationUpdate(gotLocation);
				}
			}
		}
	}

	/**
	 * One-shot: only a URL equal to redirectUrl, ignoring case, gets the extras. A match clears
	 * redirectUrl even when locationClient.d() is null and null is returned. The map holds the
	 * single key "q-ld".
	 */
	public Map<String, byte[]> getLocationExtras(String url) {

		if (!StringUtils.isEmpty(url) && redirectUrl != null
				&& url.equalsIgnoreCase(redirectUrl)) {
			redirectUrl = null;
			Map<String, byte[]> extras = null;

			byte[] gps = locationClient.d();
			if (gps != null) {

				extras = new HashMap<String, byte[]>();
				extras.put("q-ld", gps);
				return extras;
			}
		}
		return null;
	}

	/** Forgets the sites allowed to read the location. */
	public void clear() {
		trustedHosts.clear();
	}

	/**
	 * Replaces any earlier callbacks without notifying them, resets both completion flags and
	 * calls locationClient.a(true).
	 */
	public void startLocating(ValueCallback<Location> callback,
			ValueCallback<Bundle> errorCallback) {
		locationCallback = callback;
		this.errorCallback = errorCallback;
		gpsDone = false;
		wupDone = false;
		locationClient.a(true);

	}

	public synchronized void addListener(UpdateListener l) {
		if (listeners == null) {
			listeners = new ArrayList<UpdateListener>();
		}
		listeners.add(l);
	}

	/**
	 * gpsSupport is true only when the passed host contains "gps" and the GPS provider is enabled;
	 * the host parameter is then replaced by the URL's own host for the trust check. A malformed
	 * URL ends the call with no prompt and no request. For untrusted hosts, tips are URL-decoded,
	 * kept raw if decoding fails, or replaced by a default string when null.
	 */
	public void requestLocation(String host, String tips, String url,
			boolean bSupport, ISmttServiceCallBack serviceCallBack) {

		boolean gpsSupport = (host.indexOf("gps") > -1) ? true : false;
		this.serviceCallBack = serviceCallBack;
		LocationManager manager = (LocationManager) BrowserEngine.getInstance()
				.getContext().getSystemService(Context.LOCATION_SERVICE);

		if (manager == null
				|| !manager
						.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			gpsSupport = false;
		}
		try {
			URL newUrl = new URL(url);
			host = newUrl.getHost().toString();
			if (trustedHosts.contains(host)) {
				beginRequest(url, gpsSupport);
				return;
			}
		} catch (MalformedURLException e1) {
			return;
		}

		if (tips != null) {
			try {
				tips = URLDecoder.decode(tips);
			} catch (IllegalArgumentException e) {
			}
		} else {
			tips = BrowserEngine.getInstance().getContext().getResources()
					.getString(R.string.s2);
		}

		if (bSupport) {
			Message message = handler.obtainMessage(3);
			Bundle bundle = new Bundle();
			bundle.putString("tips", tips);
			bundle.putString("url", url);
			bundle.putBoolean("flag", gpsSupport);
			message.setData(bundle);
			handler.sendMessage(message);

		} else {
			Message message = handler.obtainMessage(1);
			Bundle bundle = new Bundle();
			bundle.putString("tips", tips);
			bundle.putString("url", url);
			bundle.putBoolean("flag", gpsSupport);
			message.setData(bundle);
			handler.sendMessage(message);
		}

	}

	/**
	 * Order: send the WUP request or mark gpsDone, then post the redirect, then notify listeners
	 * with the updated gotLocation.
	 */
	void onGpsResult(boolean gpsSuccessful) {
		gotLocation = gotLocation || gpsSuccessful;
		requestGps(gpsSuccessful);
		sendRedirect();
		notifyListeners();
	}

	/**
	 * Both arrays need at least two slots. Only values that readCell supplied are written: mcc[0]
	 * gets mnc_mcc[0] and mcc[1] gets mnc_mcc[1]. When locationClient.c() is null, the caller's
	 * entries stay untouched.
	 */
	public void fillCellInfo(int mcc[], String lac_cellid[]) {
		String mnc_mcc[] = { "", "" };
		int lac_cid[] = { -1, -1 };
		readCell(mnc_mcc, lac_cid);
		String mnc = mnc_mcc[0];
		String mcc_ = mnc_mcc[1];
		int lac = lac_cid[0];
		int cid = lac_cid[1];

		if (!StringUtils.isEmpty(mnc)) {
			mcc[0] = Integer.parseInt(mnc);
		}

		if (!StringUtils.isEmpty(mcc_)) {
			mcc[1] = Integer.parseInt(mcc_);
		}

		if (lac > -1) {
			lac_cellid[0] = Integer.toString(lac);
		}

		if (cid > -1) {
			lac_cellid[1] = Integer.toString(cid);
		}
	}

	/**
	 * Starts a request only when none is pending; while redirectUrl is set it returns false and
	 * leaves the flags unchanged.
	 */
	boolean beginRequest(String url, boolean gpsSupport) {
		boolean flag = false;
		if (redirectUrl == null) {
			flag = true;
			redirectUrl = url;
			gpsDone = false;
			wupDone = false;
			locationClient.a(gpsSupport);

		}
		return flag;
	}

	/**
	 * Copies shMnc, shMcc, iLac and iCellId from locationClient.c() into the arrays and returns
	 * true; when that is null it returns false and leaves the arrays unchanged.
	 */
	public boolean readCell(String[] mnc_mcc, int[] lac_cellid) {
		Cell cell = locationClient.c();
		if (cell != null) {

			mnc_mcc[0] = Integer.toString(cell.shMnc);
			mnc_mcc[1] = Integer.toString(cell.shMcc);
			lac_cellid[0] = cell.iLac;
			lac_cellid[1] = cell.iCellId;
			return true;
		}
		return false;
	}

	@Override
	public IBinder asBinder() {

		return null;
	}

	public synchronized void removeListener(UpdateListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public byte[] getGpsData() {
		return locationClient != null ? locationClient.d() : null;
	}

	/**
	 * Listeners first hear the previous result if one was ever obtained; then both flags reset and
	 * locationClient.a(true) runs on a new thread rather than the caller's.
	 */
	public void restartLocation() {

		if (true == gotLocation) {
			notifyListeners();
		}
		gpsDone = false;
		wupDone = false;
		Thread thr = new Thread("Location Thread") {
			@Override
			public void run() {
				if (locationClient != null)
					locationClient.a(true);
			}
		};
		thr.start();

	}

	/**
	 * Drops pending callbacks and the redirect without notifying anyone; trusted hosts are kept,
	 * unlike in shutdown.
	 */
	public void reset() {
		locationClient.a();
		locationCallback = null;
		errorCallback = null;
		redirectUrl = null;
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		onWupResponse(false, null);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request,
			WUPResponseBase response) {
		// A null response is ignored, so no flag is set and the callbacks stay pending.
		if (response != null) {
			onWupResponse(true, response);
		}
	}

	@Override
	public void shutdown() {
		// Unregisters the listener before calling b(), then forgets trusted hosts and the pending
		// redirect; the callbacks stay set.
		locationClient.b(locationListener);
		locationClient.b();
		trustedHosts.clear();
		redirectUrl = null;
	}

}
