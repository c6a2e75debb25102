/*
 * Turns browser actions such as dialing, texting, mailing, adding contacts, opening links in other
 * apps and launching the QR scanner into Android intents started from a stored Context. Most
 * methods add FLAG_ACTIVITY_NEW_TASK, which Android requires when the starting context is not an
 * activity. They swallow any exception from the start, so a missing target app fails silently.
 * openExternalUri is the stricter path for page-supplied uris: it drops blocked ones, strips grant
 * flags and explicit targets, and falls back to an app-store search.
 */
package com.tencent.mtt.browser.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.android.browserirob.R;
import com.tencent.common.utils.StringMatcher;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class IntentHandler {
	private Context			context	= null;
	/**
	 * Built from the blocked-url list on the first openExternalUri call and kept afterwards, so
	 * later changes to that list are not picked up.
	 */
	private StringMatcher	blockFilter;

	public IntentHandler(Context c) {
		this.context = c;
	}


	public void startCaptureActivity(Bundle extras) {
		Intent captureQrCodeIntent = new Intent(this.context, CaptureActivity.class);
		if (extras != null)
			captureQrCodeIntent.putExtras(extras);
		// Started from the main activity rather than the stored context; when there is none, the
		// scanner is not opened. The transition override must follow startActivity to take effect.
		Activity a = FunctionWindowManager.getInstance().getMainActivity();
		if (a != null) {
			a.startActivity(captureQrCodeIntent);
			a.overridePendingTransition(R.anim.r, R.anim.k);
		}
	}

	/**
	 * Expects a complete tel: uri, as call builds it; a null or empty url is ignored.
	 */
	public void dial(String url) {
		if (!StringUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (context != null)
					context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public void openUrl(String url) {
		if (!StringUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(url));
			
			
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (context != null)
					context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public void sendMail(String mailUrl) {
		if (mailUrl != null) {
			// 如果传入的URL不是mailto:开头, 则添加mailto:
			String m = mailUrl;
			if (!m.startsWith("mailto")) {
				m = "mailto:" + m;
			}

			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(m));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			try {
				if (context != null)
					context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 发送Email intent出错, 启动默认的Email 应用程序
				try {
					// Fallback that opens the stock email app's launcher entry; if it is not
					// installed the launch fails and the error is swallowed.
					Intent i = context.getPackageManager().getLaunchIntentForPackage("com.android.email");
					context.startActivity(i);
				} catch (Exception e1) {
				}
			} catch (Exception e) {
			}
		}
	}

	public void call(String number) {
		String url = "tel:" + number;
		dial(url);
	}

	public void sendSms(String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			if (context != null)
				context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void addPhoneContact(String number) {
		// SDK 5 and later insert through CompatUtils. Older devices use the legacy contacts insert
		// uri with the value as an extra, started from the engine's context.
		if (DeviceUtils2.getSdkVersion() >= 5) {
			CompatUtils.insertPhoneContact(number);
		} else {
			Intent intent = new Intent(Intent.ACTION_INSERT, Uri.parse("content://all_contacts/identity"));
			intent.putExtra("phone", number);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				BrowserEngine.getInstance().getContext().startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public void addEmailContact(String mail) {
		if (DeviceUtils2.getSdkVersion() >= 5) {
			CompatUtils.insertEmailContact(mail);
		} else {
			Intent intent = new Intent(Intent.ACTION_INSERT, Uri.parse("content://all_contacts/identity"));
			intent.putExtra("email", mail);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				BrowserEngine.getInstance().getContext().startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/** A link a page follows that the browser handles itself (tel:, mailto:, market, qb:// ...); true when handled. */
	public boolean handleUrl(String url) {
		return UrlDispatcher.dispatchUrl(url, false);
	}

	public void openExternalUri(String uri) {
		// Empty uris and the two listed schemes are dropped before the block list is even built.
		if (StringUtils.isEmpty(uri) || uri.startsWith("wyciwyg://") || uri.startsWith("alipay://")) {
			return;
		}

		if (blockFilter == null) {
			blockFilter = new StringMatcher();
			blockFilter.addStringList(UserAgentUtils.getWupManager().getBlockedUrlList());
		}

		if (blockFilter.isContainsString(uri)) {
			return;
		}

		Intent intent = null;
		try {
			intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clears every uri-permission grant flag the page may have set in the parsed intent.
			// The next lines remove the explicit component and, on SDK 15 and above, the selector,
			// so the intent resolves only implicitly among activities accepting the browsable
			// category.
			intent.setFlags(intent.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| 0x00000040 /* FLAG_GRANT_PERSISTABLE_URI_PERMISSION */
							| 0x00000080 /* FLAG_GRANT_PREFIX_URI_PERMISSION */));
			intent.setComponent(null);
			if (DeviceUtils2.getSdkVersion() >= 15) {
				intent.setSelector(null);
			}
		} catch (URISyntaxException ex) {
			intent = null;
		}

		try {
			Context currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (currentActivity != null) {
				PackageManager pm = currentActivity.getPackageManager();
				// When nothing resolves and the uri names a package, the intent is replaced by an
				// app-store search whose query is pname: followed by that package. With no
				// package, the original intent is started anyway and its failure is caught.
				if (pm.resolveActivity(intent, 0) == null) {

					// No app handles it: search the market for the target package
					String packageName = intent.getPackage();
					if (packageName != null) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?" + "q=pname:" + packageName));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(null);
						if (DeviceUtils2.getSdkVersion() >= 15) {
							intent.setSelector(null);
						}
					}
				}
				currentActivity.startActivity(intent);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when the url cannot take extra parameters or anything throws, and true even
	 * when there is no current activity and nothing is started. The url gets one resource string
	 * appended, then a second one url-encoded as UTF-8.
	 */
	public boolean openWithParam(final String url) {
		if (!UrlUtils2.canAppendParams(url))
			return false;

		try {
			String str = url + ResourceHelper.getStringById(R.string.anx)
					+ URLEncoder.encode(ResourceHelper.getStringById(R.string.ao0), "utf-8");
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Activity a = FunctionWindowManager.getInstance().getCurrentActivity();
			if(a != null){
				a.startActivity(intent);
			}
		} catch (Throwable t) {
			return false;
		}

		return true;
	}

	
	public void viewUri(String url) {
		if (!StringUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (context != null)
					context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
