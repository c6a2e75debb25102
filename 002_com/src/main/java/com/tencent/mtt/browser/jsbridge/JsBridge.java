/*
 * Exposes browser functions to page script: quick links, lite apps, navigation cards, desktop
 * shortcuts, login and APK operations, most of them gated by checkPermission against the
 * JsBridgeHost. Calls that change app state or answer the page pack their arguments into a String
 * array and send it to a main-looper Handler. handleMessage picks the work by message code and,
 * for results, runs the page's callback source as a javascript: URL through host.executeScript.
 * The slot layout of each array is a contract between its sender and the matching case in
 * handleMessage. QuickLinkManager and NaviCardJsApi are created lazily on first use and then
 * reused.
 */
package com.tencent.mtt.browser.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.Base64;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.nav.NaviCardJsApi;
import com.tencent.mtt.browser.intent.ShortcutInstaller;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge
{
  protected JsBridgeHost host;
  /**
   * Bound to the main looper, so everything it dispatches runs on the UI thread whatever thread
   * the page calls the bridge from; msg.obj is a String array in every message sent here, with
   * slots that depend on msg.what.
   */
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message msg)
    {
      String script = null;
      String[] args;
      switch (msg.what)
      {
        case opInstallSuccess:
          args = (String[])msg.obj;
          // args[0] is the page's callback as function source, wrapped and invoked with the page
          // as this, e.g. "function(){done()}" becomes
          // "javascript:(function(){done()}).call(this);".
          script = "javascript:(" + args[0] + ").call(this);";
          break;
        case opInstallError:
          args = (String[])msg.obj;
          script = "javascript:(" + args[0] + ").call(this);";
          break;
        case opLoadApp:
          // Slots as filled by loadAppUrl(String): [0] app id, [1] target URL, [7] position, [8]
          // page URL at call time; a non-numeric id is passed on as -1 and an empty URL skips the
          // call.
          args = (String[])msg.obj;
          String url = args[1];
          int appId = -1;
          try {
              appId = Integer.parseInt(args[0]);
          } catch (Exception e) {

          }
          if (!StringUtils.isEmpty(url)) {
              String currUrl = args[8];
              String position = args[7];
              host.setSniffVideoInfo(url, appId, currUrl, position);
          }
          break;
        case opInstallApp:
          args = (String[])msg.obj;
          // Slots as filled by asyncInstall: [0] key used as app id, [1] url, [2] icon data, [3]
          // title, [4] toastType, [5]/[6] callbacks, [7] position, [9] tags. The toast flag is
          // true unless toastType equals "0" ignoring case, so an empty toastType still shows the
          // toast.
          installLiteAppNow(args[1], args[2], args[3], args[0], args[9], args[5], args[6], "0".equalsIgnoreCase(args[4]) ^ true, args[7]);
          break;
        case opLogin:
          args = (String[])msg.obj;
          // From callLogin: one slot (callback) or two (callback, app id).
          getLinkManager().login(args);
          break;
        case opUninstallApp:
          args = (String[])msg.obj;
          // Slots from asyncUninstall: [0] app id, [1]/[2] callbacks, [3] toastType, with the
          // toast flag read the same way as for installs.
          updateAppById(args[0], args[1], args[2], "0".equalsIgnoreCase(args[3]) ^ true);
          break;
        default:
          break;
      }
      // Only the success and error cases set script; the other ops act directly and leave it null.
      if (script != null)
        host.executeScript(script);
    }
  };
  protected QuickLinkManager linkManager = null;
  protected NaviCardJsApi naviCardManager = null;
  public static final int CALLJS_INSTALLAPP = 4;
  public static final int CALLJS_INSTALL_ERROR = 2;
  public static final int CALLJS_INSTALL_SUCCESS = 1;
  public static final int CALLJS_LOADAPPURL = 3;
  public static final int CALLJS_LOGIN = 5;
  public static final int CALLJS_UNINSTALLAPP = 7;
  /**
   * Handler message codes; 1 to 5 and 7 equal the public CALLJS_ constants, and a code with no
   * case in handleMessage falls to default and does nothing.
   */
  private final int opNoop = 0;
  private final int opInstallSuccess = 1;
  private final int opInstallError = 2;
  private final int opLoadApp = 3;
  private final int opInstallApp = 4;
  private final int opLogin = 5;
  private final int opOpenPage = 6;
  private final int opUninstallApp = 7;
  private final int opEight = 8;
  private final int opNine = 9;
  private final int opZero = 0x0;
  private final int opOne = 0x1;
  private final int opOneAlt = 0x1;
  private final int opTwo = 0x2;



  public JsBridge(JsBridgeHost jsBridgeHost) {
      host = jsBridgeHost;
  }


  private QuickLinkManager getLinkManager() {
    if (linkManager == null)
      linkManager = new QuickLinkManager(host);
    return linkManager;
  }

  /**
   * Grants when the host reports flag 1 for the key; any other flag falls back to the host's
   * general hasPermission answer. The key is read from a fixed stack depth, so it names whichever
   * method sits at that depth, and inserting a helper between a bridge method and this call
   * changes the key that is queried.
   */
  private boolean checkPermission() {
    // 权限 key 取自调用者的方法名
    String checkstr = "mtt." + Thread.currentThread().getStackTrace()[3].getMethodName();

    int flag = host.queryPermission(checkstr);
    switch(flag) {
        case 1:
            return true;
        default:
            return host.hasPermission();
    }
  }

    /**
     * 这里主要看这个应用在系统中有没有有效的链接
     * @param intentUrl
     */
  private boolean isIntentSupported(String intentUrl) {
    boolean ret = false;
    if (!TextUtils.isEmpty(intentUrl)) {
      String[] urls = new String[1];
        urls[0] = intentUrl;
      // queryShortcutIntents works on a batch; a one-element array is sent and only the first
      // result is read, and a null or empty result counts as not supported.
      boolean[] results = ShortcutInstaller.queryShortcutIntents(urls);
        if (results != null && results.length >= 1)
        ret = results[0];
    }
    return ret;
  }


    /**
     * 添加已有应用，并把结果通知页面
     */
    void installExistingApp(final int id, final String jsSuccessFunc, final String jsFailedFunc, final String iconData) {
        // Without permission nothing is reported to the page; with it, a null icon or a false
        // addItem reports failure. The icon arrives as Base64 text and is decoded by
        // stringtoBitmap before being stored.
        if (checkPermission()) {
            if (iconData != null) {
                SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
                if (snapshotManager.addItem(id, stringtoBitmap(iconData))) {
                    notifyJSInstallSucc(jsSuccessFunc);
                    return;
                }
            }
            notifyInstallError(jsFailedFunc);
        }
    }


    /**
     * 通知页面安装失败
     */
    void notifyInstallError(String jsFailedFunc) {
        String[] data = new String[1];
        data[0] = jsFailedFunc;
        // Unlike notifyJSInstallSucc, this posts without a permission check of its own.
        handler.sendMessage(handler.obtainMessage(opInstallError, data));
    }

    void installLiteAppNow(final String url, final String iconData, final String title, final String appidStr, final String tagsStr, final String jsSuccessFunc, final String jsFailedFunc, final boolean showToast, final String position) {
        if (checkPermission()) {
            // appidStr must be a decimal integer; an empty value, a parse failure or a false
            // return from addLiteApp each end in the failure callback, while a denied permission
            // reports nothing.
            if (!StringUtils.isEmpty(appidStr)) {
                String pageUrl = host.getUrl();
                SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
                int appid;
                try {
                    appid = Integer.parseInt(appidStr);
                } catch (NumberFormatException e) {
                    notifyInstallError(jsFailedFunc);
                    return;
                }
                if (snapshotManager.addLiteApp(title, url, null, null, appid, pageUrl, null, position, showToast)) {
                    notifyJSInstallSucc(jsSuccessFunc);
                    return;
                }
            }
            notifyInstallError(jsFailedFunc);
        }
    }

  /**
   * 更新该应用的状态
   */
  void updateAppById(final String appid, final String jsSuccessFunc, final String jsFailedFunc, final boolean showToast)
  {
    if (checkPermission()) {
      boolean result = false;
      if (!StringUtils.isEmpty(appid)) {
        int appidInt = -1;
        try {
          appidInt = Integer.parseInt(appid);
        } catch (Exception e) {
          appidInt = -1;
        }

        // Only ids that parse to a positive int are looked up: "0", "-3" or "abc" all fall through
        // to failure, as does an id with no stored item.
        if (appidInt > 0) {
          SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
          AccountInfo2 accountInfo = snapshotManager.getItem(appidInt);
          if (accountInfo != null) {
            // The stored item's currentUrl is overwritten with the current page URL before its
            // flags are set.
            accountInfo.currentUrl = host.getUrl();
            result = snapshotManager.setItemFlags(accountInfo, true, showToast);
          }
        }
      }

      if (result) {
        notifyJSInstallSucc(jsSuccessFunc);
        return;
      }
      else {
        notifyInstallError(jsFailedFunc);
        return;
      }
    }
  }

  public void addNaviCard(String paramsJson, String successCb, String errorCb) {
    naviCard().addNaviCard(paramsJson, successCb, errorCb);
  }

  public int addQuickLink(String params) {
    // -1 signals a denied permission; otherwise the manager's result is returned.
    if (!checkPermission())
      return -1;
    return getLinkManager().addLink(params);
  }

  public void addQuickLinkFromBookmark() {
    if (!checkPermission())
      return;
    // Posted to the main looper because opening a function window is UI work;
    // addQuickLinkFromInput opens the same window 101 with from-where value 4 instead of 3.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("bm_key_from_where", 3);
        FunctionWindowManager.getInstance().openFunctionWindow(101, bundle);
      }
    });
  }

  public void addQuickLinkFromHistory() {
    if (!checkPermission())
      return;
    // Same pattern as the bookmark entry, but opens window 103 with the history from-where key.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("his_key_from_where", 1);
        FunctionWindowManager.getInstance().openFunctionWindow(103, bundle);
      }
    });
  }

  public void addQuickLinkFromInput() {
    if (!checkPermission())
      return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("bm_key_from_where", 4);
        FunctionWindowManager.getInstance().openFunctionWindow(101, bundle);
      }
    });
  }

    /**
     * 解析参数后在主线程安装应用；应用已安装时直接通知成功
     */
    public void asyncInstall(String jsSuccess, String jsFailed, String json) {
    boolean result = checkPermission();
    if (result) {
      // Ten slots in the layout handleMessage reads for opInstallApp; fields not set stay ""
      // rather than null.
      String[] data = new String[10];
        data[0] = "";
        data[1] = "";
        data[2] = "";
        data[3] = "";
        data[4] = "";
        data[5] = jsSuccess;
        data[6] = jsFailed;
        data[7] = "";
        data[8] = "";
        data[9] = "";

      // A null json sends nothing at all, and an empty one returns without any callback.
      if (json != null) {
        if (json.length() <= 0)
            return;
        // 读到 text 之后，后面的字段缺失也继续安装
        boolean titleRead = false;
        try {
          JSONObject jsonObject = new JSONObject(json);
          String key = jsonObject.getString("key");
            data[0] = key;
          String installedKeys = checkInstallApps();
          // checkInstallApps ends every key with |, so one leading | lets each key be matched as
          // |key|: "ab|cd|" becomes "|ab|cd|", which contains "|cd|" but not "|b|".
          if (installedKeys != null && ("|" + installedKeys).contains("|" + key + "|")) {
            notifyJSInstallSucc(jsSuccess);
            return;
          }

            // getString throws when a field is missing, so url, iconData and text are required; a
            // gap here lands in the catch with titleRead still false.
            data[1] = jsonObject.getString("url");
            data[2] = jsonObject.getString("iconData");
          String title= jsonObject.getString("text");
            data[3] = title;
            titleRead = true;
            data[4] = jsonObject.getString("toastType");
            data[7] = jsonObject.getString("position");
            data[9] = jsonObject.getString("tags");
        }
        catch (Exception e) {
          // Trace: a missing "url" gives false and the failure callback; a missing "tags" gives
          // true and the install proceeds with data[9] empty.
          result = titleRead;
        }
        if (result) {
          Message msg = handler.obtainMessage(opInstallApp, data);
          handler.sendMessage(msg);
          return;
        }
        notifyInstallError(jsFailed);
        return;
      }
    }
  }

    public void asyncUninstall(String jsSuccess, String jsFailed, String paramsJson) {
    boolean flag = false;
    if (!checkPermission())
      return;

    // Null or empty params return silently, with no callback.
    if (paramsJson == null || paramsJson.length() <= 0) {
      return;
    }

    String[] data = { "", "", "", "" };
    data[1] = jsSuccess;
    data[2] = jsFailed;

    try {
      JSONObject json = new JSONObject(paramsJson);
      String appId = json.getString("appid");
      data[0] = appId;
      // A missing or non-numeric appid throws here and leaves flag false, which leads to the
      // failure callback below.
      int i = Integer.parseInt(appId);
      SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
      if (snapshotManager.hasItem(i)) {
        flag = true;
        // flag is set before toastType is read, so a missing toastType is swallowed by the catch
        // and the uninstall still proceeds with data[3] empty, read by the handler as showing the
        // toast.
        data[3] = json.getString("toastType");
      } else {
        notifyInstallError(jsFailed);
        return;
      }
    } catch (Exception e) {

    }


    if (flag) {
      Message msg = handler.obtainMessage(opUninstallApp, data);
      handler.sendMessage(msg);
      return;
    }

      notifyInstallError(jsFailed);

  }


  public void callBookmarkWindow() {
    getLinkManager().openBookmarks();
  }

  public void callLogin(String callback) {
    if (!checkPermission())
      return;
    String[] args = new String[1];
    args[0] = callback;
    Message msg = handler.obtainMessage(opLogin, args);
    handler.sendMessage(msg);
  }

  public void callLogin(String callback, String json) {
    if (!checkPermission())
      return;
    String appId = "";
    try {
      // A parse failure or a missing appID leaves appId empty, and the login message is still sent
      // with that empty slot.
      appId = new JSONObject(json).getString("appID");
    }
    catch (JSONException e) {
    }
    String[] args = new String[2];
    args[0] = callback;
    args[1] = appId;
    Message msg = handler.obtainMessage(opLogin, args);
    handler.sendMessage(msg);
  }

  public void callNaviCard(final String jsSuccess, final String jsFailed, String json) {
    if (TextUtils.isEmpty(json))
      return;
    try {
      String cardId = "";
      String funcName = "";
        String params = "";
      JSONObject jsonObject = new JSONObject(json);
      // Each field is optional and defaults to "", so the card call is made even for an empty
      // object.
      if (jsonObject.has("cardId"))
          cardId = jsonObject.getString("cardId");
      if (jsonObject.has("funcName"))
          funcName = jsonObject.getString("funcName");
      if (jsonObject.has("params"))
          params = jsonObject.getString("params");
        naviCard().callFunction(cardId, funcName, params);
      // After a city change a refresh broadcast is sent one second later on the main thread;
      // exceptions from the card call and from the broadcast are dropped without telling the page.
      if ("onCityChange".equalsIgnoreCase(funcName)) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    Intent intent = new Intent();
                    intent.setAction("com.android.browserirob.action.residentnotification.REFRESH");
                    BrowserEngine.getInstance().getContext().sendBroadcast(intent);

                }
                catch (Exception e)
                {
                }
            }
        };
          handler.postDelayed(runnable, 1000L);
      }
    }
    catch (Exception e) {
    }
  }

  public void callQuickLink() {
    if (!checkPermission())
        return;
      getLinkManager().refresh();
  }

  public int checkApkStatus(String packageName) {
    if (!checkPermission())
      return -1;
    return getLinkManager().checkApk(packageName);
  }

    /**
     * 返回已安装应用的 key，以 | 分隔
     */
    public String checkInstallApps() {
        // Returns null when permission is denied, "" when there are no items, and otherwise each
        // key followed by |, in the reverse of the list's order: keys a then b give "b|a|".
        boolean result = checkPermission();
        String installedKeys = null;
        if (result) //是否有这个权限
        {
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
            ArrayList<AccountInfo2> items = snapshotManager.getNonAppItemsAlt();
            installedKeys = "";
            if (items != null) {
                int size = items.size();
                if (size > 0) {
                    // Collections.reverse reorders the list object returned by the snapshot
                    // manager itself.
                    Collections.reverse(items);
                    StringBuffer keys = new StringBuffer();
                    for (int i = 0; i < size; i++) {
                        AccountInfo2 info = items.get(i);
                        keys.append(info.key).append("|");
                    }
                    installedKeys = keys.toString();
                }
            }
        }
        return installedKeys;
    }

  public void checkLiteAppInstallStatus(String appJson, String callback, String unused) {
    if (!checkPermission())
      return;
    LiteAppManager.checkStatus(host, appJson, callback);
  }

  public String checkUpdate() {
    if (!checkPermission())
      return null;
    return getLinkManager().checkUpdate();
  }

  public void deleteNaviCard(String paramsJson, String successCb, String errorCb) {
    naviCard().deleteNaviCard(paramsJson, successCb, errorCb);
  }

  public void getAllAppsInfo(String callback) {
    if (!checkPermission())
      return;
    getLinkManager().getAllApps(callback);
  }

  public void getAppInfo(String appId, String callback) {
    if (!checkPermission())
      return;
    getLinkManager().getAppInfo(appId, callback);
  }

  public String getBookmarkInfo() {
    if (!checkPermission())
      return null;
    return getLinkManager().getBookmarks();
  }

  public String getBrowserParam() {
    // Builds {"qua": default user agent, "guid": engine guid} without a permission check; any
    // exception makes it return null.
    JSONObject jsonObject = null;
    String browserParam;
    try {
      jsonObject = new JSONObject();
      jsonObject.put("qua", UserAgentUtils.getDefaultUserAgent());
      jsonObject.put("guid", BrowserEngine.getInstance().getWupFactory().getGuid());
      browserParam = jsonObject.toString();
      return browserParam;
    } catch (Exception e) {
      browserParam = null;
    }
    return browserParam;
  }

  public String getHistoryInfo() {
    if (!checkPermission())
      return null;
    return getLinkManager().getHistory();
  }

  public int getIsAppExit(String appId) {
    if (!checkPermission())
      return -1;
    return getLinkManager().isAppExit(appId);
  }

  public void installApk(String params, String callback) {
      if (!checkPermission())
          return;
      try {
           // oper 0, 1 and 2 select install, update and remove, each given the whole params
           // string; any other value or unparseable params does nothing and the callback is not
           // invoked here.
           switch (new JSONObject(params).getInt("oper")) {
              case 0X0:
                  getLinkManager().install(params, callback);
                  break;
              case 0X1:
                  getLinkManager().update(params, callback);
                  break;
              case 0X2:
                  getLinkManager().remove(params, callback);
                  break;
              }
      } catch (JSONException e) {
      }
  }

  public void installLiteApp(String appJson, final String successCallback, final String failCallback)
  {
    JSONObject app;
    try {
      app = new JSONObject(appJson);
      // Nothing is installed yet and no permission check is made: a confirmation callback is
      // stored under "shortcut" on the host, and only its onResult(true) starts
      // LiteAppManager.installApp.
      JsBridgeHost.JsCallback callback = new JsBridgeHost.JsCallback()
      {
        @Override
        public String getMessage() {
          // Supplies the confirmation text, or null when the app has no name.
          String appName = LiteAppManager.getAppName(app);
          String message = null;
          if (!TextUtils.isEmpty(appName))
            message = ResourceHelper.getString(R.string.avq, new Object[]{appName});
          return message;
        }

        @Override
        public void onResult(boolean result) {
          if (result)
            LiteAppManager.installApp(host, app, successCallback, failCallback);
          else if (!TextUtils.isEmpty(failCallback))
            host.callJs(failCallback, new Object[]{LiteAppManager.getErrorMessage(app)});
        }
      };

      host.putCallback("shortcut", callback);
    }
    catch (JSONException e) {
      // Malformed JSON calls the fail callback with no arguments, unlike a declined prompt, which
      // passes an error message.
      if (!TextUtils.isEmpty(failCallback))
        host.callJs(failCallback, new Object[0]);
    }
  }


    /**
     * 检查应用是否已有可用的桌面快捷方式
     * @param appId
     * @return 找不到该应用时返回false
     */
    public boolean isAppOnDesktop(int appId) {
        boolean result;
        if (checkPermission()) {
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
            AccountInfo2 info = snapshotManager.getItem(appId);
            // True only with permission, a stored item for the id and an intent URL the shortcut
            // installer reports as present.
            if (info != null)
                result = isIntentSupported(info.intentUrl);
            else
                result = false;
        }
        else
            result = false;
        return result;
    }

    public void isNaviCardExist(String params, String successCb, String errCb) {
    naviCard().isNaviCardExist(params, successCb, errCb);
  }

  public boolean isNightSkin() {
    // Returns false only when the permission check fails and the host is not in night mode;
    // otherwise the answer is the engine loader's night mode, whatever the host reported.
    if (!(checkPermission()) && !host.isNightMode()) {
      return false;
    }
    return BrowserEngine.getInstance().getLoader().isNightMode();
  }

  public void loadAppUrl(String json) {
    String pageUrl;
      String[] data;
      boolean result;
      // No permission check here; loadAppUrl(String, String) checks before delegating. The page
      // must have a valid URL, which is carried in slot 8.
      pageUrl = host.getUrl();
      if (!UrlUtils2.isValid(pageUrl, false))
          return;
      if (StringUtils.isEmpty(json) || json.length() <= 0)
          return;
      // Ten slots to match the handler's opLoadApp reads; appid and url are required, while
      // position is optional and stays "" when absent.
      data = new String[]{"", "", "", "", "","", "", "", "",""};
      String appId = "";
      JSONObject jsonObject = null;
      result = true;
      try {
          jsonObject = new JSONObject(json);
          appId = jsonObject.getString("appid");
          data[0] = appId;
          data[1] = jsonObject.getString("url");
          data[8] = pageUrl;
      } catch (JSONException e) {
          // A missing appid or url, or malformed JSON, returns without a message and without any
          // callback.
          result = false;
      }

        if (result)
        {
            try
            {
                data[7] = jsonObject.getString("position");
            }
            catch (JSONException e)
            {
            }
            Message msg = handler.obtainMessage(opLoadApp, data);
            handler.sendMessage(msg);
        }
  }

  public void loadAppUrl(String appId, String url) {
    if (!checkPermission())
      return;

    // Re-serialised as JSON so both overloads share one parser; JSONObject.put with a null value
    // removes the key, so a null url becomes a missing field and the call is dropped.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("appid", appId);
      jsonObject.put("url", url);
    }
    catch (JSONException e)
    {
    }
    loadAppUrl(jsonObject.toString());
  }


  public boolean loadLiteApp(String appJson) {
    if (!checkPermission())
      return false;
    return LiteAppManager.loadApp(host, appJson);

  }

    public NaviCardJsApi naviCard() {
        // Created on first use with the host; every card call then goes through this one instance.
        if (naviCardManager == null)
            naviCardManager = new NaviCardJsApi(host);
        return naviCardManager;
    }

    public void notifyJSInstallSucc(String jsFun) {
        // Success callbacks go out only when checkPermission passes; otherwise the page hears
        // nothing.
        if (checkPermission()) {
            String[] data = new String[1];
            data[0] = jsFun;
            Message msg = handler.obtainMessage(opInstallSuccess, data);
            handler.sendMessage(msg);
        }
    }

    public void openCardPool(String params, String successCb, String errCb) {
    naviCard().openCardPool(params, successCb, errCb);
  }

  public int requestRefreshCard(String cardId)
  {
    return naviCard().requestRefreshCard(cardId);
  }

  public void sendAppToDesktop(String onSucc, final String onFailed, String json) {
    if(TextUtils.isEmpty(json))
        return;
    try {
        // appid must be an int and icon present; any parse error ends in the failure callback.
        JSONObject jsonObject = new JSONObject(json);
        int appid = jsonObject.getInt("appid");
        String icon = jsonObject.getString("icon");
        // An existing working shortcut reports success at once without prompting.
        if (isAppOnDesktop(appid)) { //appid在桌面上
            notifyJSInstallSucc(onSucc);
            return;
        }
        if (icon != null)
        {
            final int appidf = appid;
            final String iconf = icon;
            final String onSuccf = onSucc;
            final String onFailedf = onFailed;
            // Stored under "shortcut" as a confirmation: accepting runs installExistingApp with
            // the icon, declining reports failure.
            JsBridgeHost.JsCallback cb = new JsBridgeHost.JsCallback(){
                @Override
                public String getMessage() {
                    // Prompt text uses the stored item's name; an id with no stored item gives
                    // null.
                    String tip = null;
                    SnapshotManager snapshotManager = BrowserEngine.getInstance().getVideoProxy();
                    AccountInfo2 br = snapshotManager.getItem(appidf);
                    if (br != null)
                        tip = ResourceHelper.getString(R.string.avp, new Object[]{br.name});
                    return tip;
                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        installExistingApp(appidf, onSuccf, onFailedf, iconf);
                    } else {
                        notifyInstallError(onFailedf);
                    }
                }
            };
            host.putCallback("shortcut", cb);
            return;
        }
        notifyJSInstallSucc(onFailed);
    } catch (Exception e) {
        notifyInstallError(onFailed);
    }
  }

  public Bitmap stringtoBitmap(String iconData)
  {
    // Empty input gives null without decoding; if Base64 decoding throws, bytes stays null and is
    // still handed to decodeBitmap.
    Bitmap bitmap = null;
    if (!TextUtils.isEmpty(iconData)) {
      byte[] bytes = null;
      try {
        bytes = Base64.decode(iconData);
      }
      catch (Exception e) {
      }
      bitmap = BitmapUtils.decodeBitmap(bytes, null);
    }

    return bitmap;
  }
}
