/*
 * Decides whether to ask the user before browsing on an open Wi-Fi network, and remembers the
 * answer for each network name. Answers are kept as "ssid=1&" or "ssid=0&" entries in a file in
 * the browser directory. They are written on a background thread and read back through a cache
 * keyed on the file's modification time. needPrompt is set by checkWifiState on the first
 * tryOpenWifiDialog call and on later connectivity broadcasts, and tryOpenWifiDialog shows the
 * dialog only while it is set and no entry exists for the current network. Either dialog button
 * loads the pending request, stores the choice and clears needPrompt.
 */
package com.tencent.mtt.base.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.security.SafetyConfig;
import com.tencent.mtt.browser.security.SecurityHelper;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.toolbar2.BrowserTab;

import java.io.File;
import java.util.HashMap;

public class OpenWifiManager implements ConnectivityListener
{
	/**
	 * Settings key read by getCallSwitch.
	 */
	private static String wifiPrefKey = "AndroidOpenWifiCallQqsecure";

	/**
	 * Shows a bottom toast only when the result is 0; any other value does nothing.
	 */
	public  void onWifiResult(int nResult)
	{
		if(nResult == 0)
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ahu),0);
	}

	/**
	 * Writes on a new thread into a temp file, then renames it over the real file. If the rename
	 * fails and the temp size matches the data, the old file is deleted and the rename is tried
	 * again. Empty info writes nothing, and on an exception the temp file is removed.
	 */
	private void saveInfo(final String info)
	{
		Thread savethread = new Thread()
		{
			public void run()
			{
				if(!TextUtils.isEmpty(info))
				{
					File f = new File(FileUtils.getQQBrowserDir(),".open_wifi_info.dat");
					File tmp = new File(FileUtils.getQQBrowserDir(),".open_wifi_info.dat.tmp");
					try {
						byte[] data = info.getBytes("UTF-8");
						FileUtils.save(tmp,data);
						if(tmp.exists() && tmp.length() == data.length && !tmp.renameTo(f))
						{
							if(f.exists())
							{
								f.delete();
							}
							tmp.renameTo(f);
						}
					} catch (Exception e) {
						tmp.delete();
					}
				}
			}
		};
		savethread.start();
	}

	/**
	 * Last text read from the file, returned while the file's modification time is unchanged.
	 */
	private String cachedInfo = "";

	/**
	 * File time at which cachedInfo was read; 0 forces the first read.
	 */
	private long cachedModified = 0;
	
	/**
	 * Defaults to 1 when the setting is absent; only 0 enables the security-app step after the
	 * allow button.
	 */
	public static int getCallSwitch()
	{
		return BrowserEngine.getInstance().getSettings().getDownKeyInteger(wifiPrefKey, 1);
	}

	/**
	 * Rereads only when the modification time differs from cachedModified. A missing file or a
	 * failed read returns the cached text, which is an empty string before anything has been read.
	 */
	private String readInfo()
	{
		String info = cachedInfo;
		File f = new File(FileUtils.getQQBrowserDir(),".open_wifi_info.dat");
		if(f.exists())
		{
			long modified = f.lastModified();
			if(cachedModified !=  modified)
			{
				try
				{
					byte[] data = FileUtils.read(f);
					if(data != null)
					{
						info = new String(data,"UTF-8");
						cachedModified = modified;
						cachedInfo = info;
					}
				} catch (Exception e) {}
			}
		}

		return info;
	}

	/**
	 * True while on an open network whose name has no stored entry.
	 */
	boolean needPrompt = false;
	/**
	 * Makes the first tryOpenWifiDialog call register for connectivity broadcasts and check state,
	 * exactly once.
	 */
	boolean firstCheck = true;

	/**
	 * Cleared first, so any exception or non-Wi-Fi state leaves it false. Example: with stored
	 * info "home=1&" and SSID "home", the text contains "home=", so no prompt is needed.
	 */
	private void checkWifiState()
	{
		needPrompt = false;
		boolean isWifi = Apn.isWifiMode();
		try
		{

			if(isWifi)
			{
				String info = readInfo();
				String wifiSsid = WifiLoginHelper.getWifiSsid(BrowserEngine.getInstance().getContext());
				if(!TextUtils.isEmpty(wifiSsid))
				{
					boolean isOpenWifi =  WifiLoginHelper.isOpenWifiConnected(BrowserEngine.getInstance().getContext());
					if(isOpenWifi)
					{
						// Reported whenever an open network is seen, whether or not a prompt
						// follows.
						StatManager3.getInstance().reportBehaviorOnce("N399");
					}

					if(isOpenWifi && !info.contains(wifiSsid+"="))
					{
						needPrompt = true;
					}
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * A connectivity change re-evaluates the prompt while on Wi-Fi; leaving Wi-Fi clears it.
	 */
	@Override
	public void onBroadcast( Intent intent)
	{
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			if(Apn.isWifiMode())
			{
				checkWifiState();
			}
			else
			{
				needPrompt = false;
			}

		}
	}

	/**
	 * Appends an entry for the URL-encoded current SSID and rewrites the file. Earlier entries for
	 * the same SSID stay, and isAllowed lets the last one win.
	 */
	public void setUserChoice(boolean allow)
	{
		try
		{
			String wifiSsid = WifiLoginHelper.getWifiSsid(BrowserEngine.getInstance().getContext());
			wifiSsid = UrlUtils.encode(wifiSsid);
			String info = readInfo();
			if(allow)
			{
				info += wifiSsid +"=1" +"&";
			}
			else
			{
				info += wifiSsid +"=0" +"&";
			}
			saveInfo(info);
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Parses the stored entries into a map, where later duplicates override earlier ones, then
	 * looks up the URL-encoded current SSID. Example: "a=0&a=1&" gives true for a. Entries without
	 * exactly one '=' are ignored. An unknown SSID, or a value other than 0 or 1, gives false, and
	 * one fixed SSID always gives true.
	 */
	public boolean isAllowed()
	{
		boolean allow = false;
		String info = readInfo();
		String wifiSsid = WifiLoginHelper.getWifiSsid(BrowserEngine.getInstance().getContext());
		wifiSsid = UrlUtils.encode(wifiSsid);
		if(wifiSsid!=null && wifiSsid.equalsIgnoreCase("%22Office-Net%22"))return true;
		// stored info is a list of "ssid=0&" / "ssid=1&" entries
		HashMap<String, String> infoMap = new HashMap<String, String>();
		try
		{
			if(!TextUtils.isEmpty(info))
			{
				String[] entries = info.split("&");
				for(String entry : entries)
				{
					if(TextUtils.isEmpty(entry))continue;
					String[] split = entry.split("=");
					if( split != null && split.length == 2)
					{
						infoMap.put(split[0], split[1]);
					}
				}
			}
		} catch (Exception e) {
			return allow;

		}
		
		
		if(infoMap.containsKey(wifiSsid))
		{
			String allowStr = infoMap.get(wifiSsid);
			if(allowStr.equals("0"))
			{
				allow = false;
			}
			else if(allowStr.equals("1"))
			{
				allow = true;
			}
		}
		return allow;
	}

	
	/**
	 * Without a main activity it only reports stats and cancels the notification. The fallback
	 * page for an empty url is used only when there is no outer tab.
	 */
	public void showOpenWifiDialog(Context context ,final String url,final String wifiname,final BrowserTab outertab,final int type,final byte flag,final Bundle header,final IPostDataBuf body)
	{
		StatManager3.getInstance().reportBehaviorOnce("N401");
		StatManager3.getInstance().reportBehaviorOnce("AHNG106");
		final String urlTmp = TextUtils.isEmpty(url)?"http://static.example/comm_res/wifi.html":url;
		WifiLoginHelper.cancelWifiLoginNotification(context);

		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(ResourceHelper.getStringById(R.string.ahl));
		builder.setButton1(ResourceHelper.getStringById(R.string.aho), CommonDialog.ButtonType.GREEN);
		builder.setButton2(ResourceHelper.getStringById(R.string.ahn), CommonDialog.ButtonType.DEFAULT);
		MainActivity mMainActivity = FunctionWindowManager.getInstance().getMainActivity();

		if(mMainActivity != null)
		{
            final CommonDialog dialog = builder.build(mMainActivity);
			dialog.addDefaultText(ResourceHelper.getStringById(R.string.ahm));

			// Back dismisses the dialog and loads a local error page in place of the request,
			// without storing any answer.
			dialog.setBackListener(
					new com.tencent.mtt.base.ui.dialog.CommonDialog.BackListener() {
						@Override
						public void onBack() {
							if (dialog != null)
							{
								StatManager3.getInstance().reportBehaviorOnce("N404");
								dialog.dismiss();
								if (outertab != null)
								{
									outertab.loadUrl("file:///android_asset/errorpage/openwifi_error.html", flag, header);
								} else {
									BrowserEngine.getInstance().loadUrl("file:///android_asset/errorpage/openwifi_error.html", (byte) 4, 1);
								}
							}
						}
					}
			);
            
            final String ssidTmp = wifiname;
			final String urlTmpTmp = urlTmp;
			dialog.setClickListener(
					new View.OnClickListener() {


						@Override
						public void onClick(View v) {
							PublicSettings setting = BrowserEngine.getInstance().getSettings();
							switch (v.getId()) {
								// The allow button loads the pending request: type 1 as a load
								// with flag and header, type 2 as a post with body. Other types
								// load nothing when a tab is given. It then stores ssid=1 and
								// reports stats.
								case 100: {
									// A null SSID, or one of 128 characters or more, is stored
									// under an empty key.
									String ssidtmp = ssidTmp != null && ssidTmp.length() < 128 ? ssidTmp : "";
									String tmpinfo = "";
									try {
										tmpinfo = readInfo();
									} catch (Exception e) {

									}

									needPrompt = false;

									if(outertab != null)
									{
										if(type == 1)
										{
											outertab.loadUrl(url,flag,header);
										}
										else if(type == 2)
										{
											outertab.postData(url, body);
										}

									}
									else
									{
										BrowserEngine.getInstance().loadUrl(urlTmpTmp, (byte) 30, 1);
									}

									PushServiceClient.getInstance().setSuppressed(true);
									dialog.dismiss();

									tmpinfo += ssidtmp + "=1" + "&";

									saveInfo(tmpinfo);
									StatManager3.getInstance().reportBehaviorOnce("N403");
									String dir = "";
									if(setting != null)
									{
										dir = "AHNG108_" + SafetyConfig.getWifiDlMode() + "-" + getCallSwitch();
										StatManager3.getInstance().reportBehaviorOnce(dir);
									}

									//WiFi安全通报
                                    Context ctx = BrowserEngine.getInstance().getContext();
                                    // Only when the call switch is 0: shows an install tip if the
                                    // security package is missing, or starts its service if it is
                                    // installed but not running.
                                    if (ctx != null && setting != null && getCallSwitch() == 0) {
										//apk未安装
										if(!PackageUtils.isPackageInstalled("com.tencent.qqpimsecure", ctx))
										{
											BrowserEngine.getInstance().getTabManager().showSecureAppInstallTip();
										}
										else if(!PackageUtils.isProcessRunning("com.tencent.qqpimsecure"))
										{
                                            StatManager3.getInstance().reportBehaviorOnce("AHNG109_" + SafetyConfig.getWifiDlMode() + "-" + getCallSwitch());
											SecurityHelper.startPimSecureService(ctx);
										}
                                    }
									break;
								}
								// The deny button still loads the pending request the same way,
								// but stores ssid=0.
								case 101: {
									String ssidtmp = ssidTmp != null && ssidTmp.length() < 128 ? ssidTmp : "";
									String tmpinfo = "";
									try {
										tmpinfo = readInfo();
									} catch (Exception e) {

									}
									needPrompt = false;
									if(outertab != null)
									{
										if(type == 1)
										{
											outertab.loadUrl(url,flag,header);
										}
										else if(type == 2)
										{
											outertab.postData(url, body);
										}
									}
									else
									{
										BrowserEngine.getInstance().loadUrl(urlTmpTmp, (byte) 30, 1);
									}
									PushServiceClient.getInstance().setSuppressed(true);
									dialog.dismiss();
									tmpinfo += ssidtmp + "=0" + "&";

									saveInfo(tmpinfo);
									StatManager3.getInstance().reportBehaviorOnce("N402");
									if(setting != null)
									{
										String dir = "AHNG107_" + SafetyConfig.getWifiDlMode() + "-" + getCallSwitch();
										StatManager3.getInstance().reportBehaviorOnce(dir);
									}
									break;
								}
								default:
									break;
							}
						}
					});

			// Cancel dismisses and reports without storing an answer or clearing needPrompt, so
			// the next request can prompt again.
			dialog.setOnCancelListener(
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							StatManager3.getInstance().reportBehaviorOnce("N404");
						}

					});


			BrowserEngine.getInstance().getPageController().showDialog(dialog);
		}
	}
	
	/**
	 * Returns true only when it showed the dialog. Internal and file URLs, and one fixed SSID,
	 * never prompt.
	 */
	public boolean tryOpenWifiDialog(Context context ,BrowserTab tab,final int type,final String url,final byte flag,final Bundle header,final IPostDataBuf body)
	{
		if(firstCheck)
		{
			firstCheck = false;
			BrowserEngine.getInstance().getBrowserLoader().addConnectivityListener(this);
			checkWifiState();
		}

		String wifiSsid = WifiLoginHelper.getWifiSsid(BrowserEngine.getInstance().getContext());
		String ssidEncoded = UrlUtils.encode(wifiSsid);
		String wifiInfo = readInfo();
		String wifiInfoEncoded = "";
		if(wifiInfo != null) wifiInfoEncoded = UrlUtils.encode(wifiInfo);

		if(ssidEncoded!=null && ssidEncoded.equalsIgnoreCase("%22Office-Net%22"))
		{
			return false;
		}

		if(UrlUtils2.isInternalUrl(url) || UrlUtils.isFileUrl(url))
		{
			return false;
		}

		if(needPrompt)
		{
			// Besides needing a main activity, prompts when nothing is stored or when the encoded
			// info lacks the encoded SSID followed by %3D, the percent-encoded '='.
			if ((wifiInfo == "" || wifiInfoEncoded != null && !wifiInfoEncoded.contains(ssidEncoded+ "%3D"))
					&& FunctionWindowManager.getInstance().getMainActivity() != null)
			{
				showOpenWifiDialog(context ,url,wifiSsid, tab, type,flag,header,body);
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the cache and deletes the file, so every network is treated as unanswered again.
	 */
	public void reset()
	{
		cachedInfo = "";
		cachedModified = 0;
		
		File f = new File(FileUtils.getQQBrowserDir(),".open_wifi_info.dat");
		if(f.exists())
		{
			f.delete();
		}
	}
}
