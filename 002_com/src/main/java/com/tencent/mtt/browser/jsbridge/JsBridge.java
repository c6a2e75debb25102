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
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message paramAnonymousMessage)
    {
      String str = null;
      String[] arrayOfString;
      switch (paramAnonymousMessage.what)
      {
        case 1:
          arrayOfString = (String[])paramAnonymousMessage.obj;
          str = "javascript:(" + arrayOfString[0] + ").call(this);";
          break;
        case 2:
          arrayOfString = (String[])paramAnonymousMessage.obj;
          str = "javascript:(" + arrayOfString[0] + ").call(this);";
          break;
        case 3:
          arrayOfString = (String[])paramAnonymousMessage.obj;
          String url = arrayOfString[1];
          int appId = -1;
          try {
              appId = Integer.parseInt(arrayOfString[0]);
          } catch (Exception e) {

          }
          if (!StringUtils.isEmpty(url)) {
              String currUrl = arrayOfString[8];
              String position = arrayOfString[7];
              host.setSniffVideoInfo(url, appId, currUrl, position);
          }
          break;
        case 4:
          arrayOfString = (String[])paramAnonymousMessage.obj;
          installLiteAppNow(arrayOfString[1], arrayOfString[2], arrayOfString[3], arrayOfString[0], arrayOfString[9], arrayOfString[5], arrayOfString[6], "0".equalsIgnoreCase(arrayOfString[4]) ^ true, arrayOfString[7]);
          break;
        case 5:
          arrayOfString = (String[])paramAnonymousMessage.obj;
          getLinkManager().login(arrayOfString);
          break;
        case 7:
          arrayOfString = (String[])paramAnonymousMessage.obj;
          updateAppById(arrayOfString[0], arrayOfString[1], arrayOfString[2], "0".equalsIgnoreCase(arrayOfString[3]) ^ true);
          break;
        default:
          break;
      }
      if (str != null)
        host.executeScript(str);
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



  public JsBridge(JsBridgeHost paramJsBridgeHost) {
      host = paramJsBridgeHost;
  }


  private QuickLinkManager getLinkManager() {
    if (linkManager == null)
      linkManager = new QuickLinkManager(host);
    return linkManager;
  }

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
        if (checkPermission()) {
            if (iconData != null) {
                SnapshotManager videoProxy = BrowserEngine.getInstance().getVideoProxy();
                if (videoProxy.addItem(id, stringtoBitmap(iconData))) {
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
        handler.sendMessage(handler.obtainMessage(opInstallError, data));
    }

    void installLiteAppNow(final String url, final String iconData, final String title, final String appidStr, final String tagsStr, final String jsSuccessFunc, final String jsFailedFunc, final boolean showToast, final String position) {
        if (checkPermission()) {
            if (!StringUtils.isEmpty(appidStr)) {
                String pageUrl = host.getUrl();
                SnapshotManager videoProxy = BrowserEngine.getInstance().getVideoProxy();
                int appid;
                try {
                    appid = Integer.parseInt(appidStr);
                } catch (NumberFormatException e) {
                    notifyInstallError(jsFailedFunc);
                    return;
                }
                if (videoProxy.addLiteApp(title, url, null, null, appid, pageUrl, null, position, showToast)) {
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

        if (appidInt > 0) {
          SnapshotManager videoProxy = BrowserEngine.getInstance().getVideoProxy();
          AccountInfo2 accountInfo = videoProxy.getItem(appidInt);
          if (accountInfo != null) {
            accountInfo.currentUrl = host.getUrl();
            result = videoProxy.setItemFlags(accountInfo, true, showToast);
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

  public void addNaviCard(String paramString1, String paramString2, String paramString3) {
    naviCard().addNaviCard(paramString1, paramString2, paramString3);
  }

  public int addQuickLink(String paramString) {
    if (!checkPermission())
      return -1;
    return getLinkManager().addLink(paramString);
  }

  public void addQuickLinkFromBookmark() {
    if (!checkPermission())
      return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Bundle localBundle = new Bundle();
        localBundle.putInt("bm_key_from_where", 3);
        FunctionWindowManager.getInstance().openFunctionWindow(101, localBundle);
      }
    });
  }

  public void addQuickLinkFromHistory() {
    if (!checkPermission())
      return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Bundle localBundle = new Bundle();
        localBundle.putInt("his_key_from_where", 1);
        FunctionWindowManager.getInstance().openFunctionWindow(103, localBundle);
      }
    });
  }

  public void addQuickLinkFromInput() {
    if (!checkPermission())
      return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Bundle localBundle = new Bundle();
        localBundle.putInt("bm_key_from_where", 4);
        FunctionWindowManager.getInstance().openFunctionWindow(101, localBundle);
      }
    });
  }

    /**
     * 解析参数后在主线程安装应用；应用已安装时直接通知成功
     */
    public void asyncInstall(String jsSuccess, String jsFailed, String paramString3) {
    boolean result = checkPermission();
    if (result) {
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

      if (paramString3 != null) {
        if (paramString3.length() <= 0)
            return;
        // 读到 text 之后，后面的字段缺失也继续安装
        boolean titleRead = false;
        try {
          JSONObject localJSONObject = new JSONObject(paramString3);
          String key = localJSONObject.getString("key");
            data[0] = key;
          String str = checkInstallApps();
          if (str != null && ("|" + str).contains("|" + key + "|")) {
            notifyJSInstallSucc(jsSuccess);
            return;
          }

            data[1] = localJSONObject.getString("url");
            data[2] = localJSONObject.getString("iconData");
          String title= localJSONObject.getString("text");
            data[3] = title;
            titleRead = true;
            data[4] = localJSONObject.getString("toastType");
            data[7] = localJSONObject.getString("position");
            data[9] = localJSONObject.getString("tags");
        }
        catch (Exception localException) {
          result = titleRead;
        }
        if (result) {
          Message localMessage = handler.obtainMessage(opInstallApp, data);
          handler.sendMessage(localMessage);
          return;
        }
        notifyInstallError(jsFailed);
        return;
      }
    }
  }

    public void asyncUninstall(String paramString1, String paramString2, String paramString3) {
    boolean flag = false;
    if (!checkPermission())
      return;

    if (paramString3 == null || paramString3.length() <= 0) {
      return;
    }

    String[] data = { "", "", "", "" };
    data[1] = paramString1;
    data[2] = paramString2;

    try {
      JSONObject json = new JSONObject(paramString3);
      String appId = json.getString("appid");
      data[0] = appId;
      int i = Integer.parseInt(appId);
      SnapshotManager videoProxy = BrowserEngine.getInstance().getVideoProxy();
      if (videoProxy.hasItem(i)) {
        flag = true;
        data[3] = json.getString("toastType");
      } else {
        notifyInstallError(paramString2);
        return;
      }
    } catch (Exception e) {

    }


    if (flag) {
      Message msg = handler.obtainMessage(opUninstallApp, data);
      handler.sendMessage(msg);
      return;
    }

      notifyInstallError(paramString2);

  }


  public void callBookmarkWindow() {
    getLinkManager().openBookmarks();
  }

  public void callLogin(String paramString) {
    if (!checkPermission())
      return;
    String[] arrayOfString = new String[1];
    arrayOfString[0] = paramString;
    Message localMessage = handler.obtainMessage(opLogin, arrayOfString);
    handler.sendMessage(localMessage);
  }

  public void callLogin(String paramString1, String paramString2) {
    if (!checkPermission())
      return;
    String str = "";
    try {
      str = new JSONObject(paramString2).getString("appID");
    }
    catch (JSONException localJSONException) {
    }
    String[] arrayOfString = new String[2];
    arrayOfString[0] = paramString1;
    arrayOfString[1] = str;
    Message localMessage = handler.obtainMessage(opLogin, arrayOfString);
    handler.sendMessage(localMessage);
  }

  public void callNaviCard(final String paramString1, final String paramString2, String paramString3) {
    if (TextUtils.isEmpty(paramString3))
      return;
    try {
      String str1 = "";
      String str2 = "";
        String str3 = "";
      JSONObject localJSONObject = new JSONObject(paramString3);
      if (localJSONObject.has("cardId"))
          str1 = localJSONObject.getString("cardId");
      if (localJSONObject.has("funcName"))
          str2 = localJSONObject.getString("funcName");
      if (localJSONObject.has("params"))
          str3 = localJSONObject.getString("params");
        naviCard().callFunction(str1, str2, str3);
      if ("onCityChange".equalsIgnoreCase(str2)) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.android.browserirob.action.residentnotification.REFRESH");
                    BrowserEngine.getInstance().getContext().sendBroadcast(localIntent);

                }
                catch (Exception localException)
                {
                }
            }
        };
          handler.postDelayed(runnable, 1000L);
      }
    }
    catch (Exception localException) {
    }
  }

  public void callQuickLink() {
    if (!checkPermission())
        return;
      getLinkManager().refresh();
  }

  public int checkApkStatus(String paramString) {
    if (!checkPermission())
      return -1;
    return getLinkManager().checkApk(paramString);
  }

    /**
     * 返回已安装应用的 key，以 | 分隔
     */
    public String checkInstallApps() {
        boolean result = checkPermission();
        String str = null;
        if (result) //是否有这个权限
        {
            SnapshotManager vedioProxy = BrowserEngine.getInstance().getVideoProxy();
            ArrayList<AccountInfo2> localArrayList = vedioProxy.getNonAppItemsAlt();
            str = "";
            if (localArrayList != null) {
                int size = localArrayList.size();
                if (size > 0) {
                    Collections.reverse(localArrayList);
                    StringBuffer sbuffer = new StringBuffer();
                    for (int i = 0; i < size; i++) {
                        AccountInfo2 info = localArrayList.get(i);
                        sbuffer.append(info.key).append("|");
                    }
                    str = sbuffer.toString();
                }
            }
        }
        return str;
    }

  public void checkLiteAppInstallStatus(String paramString1, String paramString2, String paramString3) {
    if (!checkPermission())
      return;
    LiteAppManager.checkStatus(host, paramString1, paramString2);
  }

  public String checkUpdate() {
    if (!checkPermission())
      return null;
    return getLinkManager().checkUpdate();
  }

  public void deleteNaviCard(String paramString1, String paramString2, String paramString3) {
    naviCard().deleteNaviCard(paramString1, paramString2, paramString3);
  }

  public void getAllAppsInfo(String paramString) {
    if (!checkPermission())
      return;
    getLinkManager().getAllApps(paramString);
  }

  public void getAppInfo(String paramString1, String paramString2) {
    if (!checkPermission())
      return;
    getLinkManager().getAppInfo(paramString1, paramString2);
  }

  public String getBookmarkInfo() {
    if (!checkPermission())
      return null;
    return getLinkManager().getBookmarks();
  }

  public String getBrowserParam() {
    JSONObject localJSONObject = null;
    String str;
    try {
      localJSONObject = new JSONObject();
      localJSONObject.put("qua", UserAgentUtils.getDefaultUserAgent());
      localJSONObject.put("guid", BrowserEngine.getInstance().getWupFactory().getGuid());
      str = localJSONObject.toString();
      return str;
    } catch (Exception e) {
      str = null;
    }
    return str;
  }

  public String getHistoryInfo() {
    if (!checkPermission())
      return null;
    return getLinkManager().getHistory();
  }

  public int getIsAppExit(String paramString) {
    if (!checkPermission())
      return -1;
    return getLinkManager().isAppExit(paramString);
  }

  public void installApk(String paramString1, String paramString2) {
      if (!checkPermission())
          return;
      try {
           switch (new JSONObject(paramString1).getInt("oper")) {
              case 0X0:
                  getLinkManager().install(paramString1, paramString2);
                  break;
              case 0X1:
                  getLinkManager().update(paramString1, paramString2);
                  break;
              case 0X2:
                  getLinkManager().remove(paramString1, paramString2);
                  break;
              }
      } catch (JSONException e) {
      }
  }

  public void installLiteApp(String paramString1, final String paramString2, final String paramString3)
  {
    JSONObject localJSONObject;
    try {
      localJSONObject = new JSONObject(paramString1);
      JsBridgeHost.JsCallback localJsCallback = new JsBridgeHost.JsCallback()
      {
        @Override
        public String getMessage() {
          String appName = LiteAppManager.getAppName(localJSONObject);
          String message = null;
          if (!TextUtils.isEmpty(appName))
            message = ResourceHelper.getString(R.string.avq, new Object[]{appName});
          return message;
        }

        @Override
        public void onResult(boolean result) {
          if (result)
            LiteAppManager.installApp(host, localJSONObject, paramString2, paramString3);
          else if (!TextUtils.isEmpty(paramString3))
            host.callJs(paramString3, new Object[]{LiteAppManager.getErrorMessage(localJSONObject)});
        }
      };

      host.putCallback("shortcut", localJsCallback);
    }
    catch (JSONException localJSONException) {
      if (!TextUtils.isEmpty(paramString3))
        host.callJs(paramString3, new Object[0]);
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
            SnapshotManager vedioProxy = BrowserEngine.getInstance().getVideoProxy();
            AccountInfo2 info = vedioProxy.getItem(appId);
            if (info != null)
                result = isIntentSupported(info.intentUrl);
            else
                result = false;
        }
        else
            result = false;
        return result;
    }

    public void isNaviCardExist(String paramString1, String paramString2, String paramString3) {
    naviCard().isNaviCardExist(paramString1, paramString2, paramString3);
  }

  public boolean isNightSkin() {
    if (!(checkPermission()) && !host.isNightMode()) {
      return false;
    }
    return BrowserEngine.getInstance().getLoader().isNightMode();
  }

  public void loadAppUrl(String paramString) {
    String str1;
      String[] arrayOfString;
      boolean result;
      str1 = host.getUrl();
      if (!UrlUtils2.isValid(str1, false))
          return;
      if (StringUtils.isEmpty(paramString) || paramString.length() <= 0)
          return;
      arrayOfString = new String[]{"", "", "", "", "","", "", "", "",""};
      String str2 = "";
      JSONObject localJSONObject = null;
      result = true;
      try {
          localJSONObject = new JSONObject(paramString);
          str2 = localJSONObject.getString("appid");
          arrayOfString[0] = str2;
          arrayOfString[1] = localJSONObject.getString("url");
          arrayOfString[8] = str1;
      } catch (JSONException localJSONException) {
          result = false;
      }

        if (result)
        {
            try
            {
                arrayOfString[7] = localJSONObject.getString("position");
            }
            catch (JSONException localJSONException)
            {
            }
            Message msg = handler.obtainMessage(opLoadApp, arrayOfString);
            handler.sendMessage(msg);
        }
  }

  public void loadAppUrl(String appId, String url) {
    if (!checkPermission())
      return;

    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put("appid", appId);
      localJSONObject.put("url", url);
    }
    catch (JSONException localJSONException)
    {
    }
    loadAppUrl(localJSONObject.toString());
  }


  public boolean loadLiteApp(String paramString) {
    if (!checkPermission())
      return false;
    boolean bool = LiteAppManager.loadApp(host, paramString);

    return bool;
  }

    public NaviCardJsApi naviCard() {
        if (naviCardManager == null)
            naviCardManager = new NaviCardJsApi(host);
        return naviCardManager;
    }

    public void notifyJSInstallSucc(String jsFun) {
        if (checkPermission()) {
            String[] data = new String[1];
            data[0] = jsFun;
            Message lMessage = handler.obtainMessage(opInstallSuccess, data);
            handler.sendMessage(lMessage);
        }
    }

    public void openCardPool(String paramString1, String paramString2, String paramString3) {
    naviCard().openCardPool(paramString1, paramString2, paramString3);
  }

  public int requestRefreshCard(String paramString)
  {
    return naviCard().requestRefreshCard(paramString);
  }

  public void sendAppToDesktop(String onSucc, final String onFailed, String json) {
    if(TextUtils.isEmpty(json))
        return;
    try {
        JSONObject localJSONObject = new JSONObject(json);
        int appid = localJSONObject.getInt("appid");
        String icon = localJSONObject.getString("icon");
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
            JsBridgeHost.JsCallback cb = new JsBridgeHost.JsCallback(){
                @Override
                public String getMessage() {
                    String tip = null;
                    SnapshotManager vedioProxy = BrowserEngine.getInstance().getVideoProxy();
                    AccountInfo2 br = vedioProxy.getItem(appidf);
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
    Bitmap localBitmap = null;
    if (!TextUtils.isEmpty(iconData)) {
      byte[] arrayOfByte = null;
      try {
        arrayOfByte = Base64.decode(iconData);
      }
      catch (Exception localException) {
      }
      localBitmap = BitmapUtils.decodeBitmap(arrayOfByte, null);
    }

    return localBitmap;
  }
}
