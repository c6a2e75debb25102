/*
 * Helpers for the collect feature: collectUrl checks the plugin's current account and opens the
 * URL, asks for a login first, or confirms before a new login; isFavoriteUrl tells whether a URL
 * is a collect site's home page. Every login path saves the new account into the plugin before
 * loading the URL.
 */
package com.tencent.mtt.external.collect.inhost;

import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.account.AccountAuthWindow;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.Collection;

public class CollectHelper {

  private static final String FAVORITE_HOSTS[] = { "favplus.html5.qq.com", "sc.qq.com", "favplus.qq.com" };

  public static void collectUrl(final String url, boolean showDialog) {
    // Does nothing when the plugin cannot be loaded.
    ICollectEntry entry = CollectEntryLoader.getEntry();
    if (entry != null) {
      AccountInfo userInfo = entry.getCurrentUserInfo();
      // Not logged in: after a successful login the account is saved to the plugin and the URL
      // opened; cancelling does nothing.
      if (userInfo == null || userInfo.isLogined() == false) {
        BrowserEngine.getInstance().getAccountManager().requestLogin(2, "QBNATIVELOGOPREFIX_2130837962", new AccountAuthWindow.AuthCallback() {

          @Override
          public void onCancel() {
          }

          @Override
          public void onSuccess(AccountInfo value) {
            ICollectEntry loadedEntry = CollectEntryLoader.getEntry();
            if (loadedEntry != null) {
              loadedEntry.saveLoginInfo(value);
              BrowserEngine.getInstance().loadUrl(url, (byte) 0, 60);
            }
          }

        }, 1);
      }
      else {
        // QQ accounts open the URL directly; a WX account must confirm before logging in again,
        // and any other account type logs in again without asking.
        if (userInfo.isQQAccount())
          BrowserEngine.getInstance().loadUrl(url, (byte) 0, 60);
        else if (userInfo.isWXAccount()) {
          showConfirmDialog(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Only view id 100 continues to the login; 101 and other ids do nothing.
              if (v.getId() == 100)
                loginThenCollect(url);
              else if (v.getId() == 101) { }
            }

          });
        }
        else
          loginThenCollect(url);
      }
    }
  }

  /**
   * Fetches the entry again when login succeeds; if the plugin is unavailable then, the URL is not
   * loaded.
   */
  static void loginThenCollect(final String url) {
    BrowserEngine.getInstance().getAccountManager().requestLogin(2, "QBNATIVELOGOPREFIX_2130837962", new AccountAuthWindow.AuthCallback() {

      @Override
      public void onCancel() {
      }

      @Override
      public void onSuccess(AccountInfo value) {
        ICollectEntry loadedEntry = CollectEntryLoader.getEntry();
        if (loadedEntry != null) {
          loadedEntry.saveLoginInfo(value);
          BrowserEngine.getInstance().loadUrl(url, (byte) 0, 60);
        }
      }

    }, 1);
  }

  public static boolean isCollectionEmpty(Collection collection) {
		return collection == null || collection.size() == 0;
	}

	public static boolean isFavoriteUrl(String url) {
		if (StringUtils.isEmpty(url) || (DeviceUtils2.isSpecialMode() && url.equalsIgnoreCase(ResourceHelper.getString(R.string.aiy)))) {
			return false;
		}
		url = url.toLowerCase();
		int index = -1;
		for (int i = 0; i < FAVORITE_HOSTS.length; i++) {
			if (url.contains(FAVORITE_HOSTS[i])) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return false;
		}
		String host = FAVORITE_HOSTS[index];
		host = url.substring(url.indexOf(host) + host.length());
		// 主机名后面没有或只有很短的路径时也算收藏页
		if (StringUtils.isEmpty(host) || host.length() <= 3) {
			return true;
		}
		byte[] b = host.getBytes();
		if (b != null && b.length != 0 && b[0] == '/' && host.lastIndexOf('/') == 0) {
			return true;
		}

		return false;
	}

	public static void showConfirmDialog(View.OnClickListener listener) {
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.setMessage(R.string.aix);
		dialogBuilder.setTitle(null);
		dialogBuilder.setButton1(R.string.aur, CommonDialog.ButtonType.GREEN);
		dialogBuilder.setOnClickListener(listener);
		dialogBuilder.setButton2(R.string.be);
		CommonDialog dialog = dialogBuilder.build();
		dialog.show();
	}

}
