/*
 * Exposes card operations to page script through a JsBridgeHost. A typical entry point checks that
 * the host is ready, parses a JSON argument, calls the engine's CardManager or the WebCard
 * controller, and then answers by running the named success or error callback through
 * respondWithData. Some calls return their answer directly instead, such as the synchronous
 * getNaviCardLocalStorage and getSwitchStatus. Stat reporting, opening the pool and searching are
 * posted to the main looper, so for those calls success only means the task was queued. The
 * controller is null after the one-argument constructor or after destory, and every use of it is
 * null-checked.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.stat.CommStatData;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.urlhandler.QbUrlRouter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviCardJsApi {

  private static final String TAG = NaviCardJsApi.class.getSimpleName();
  public static final String APPSKEY = "pms4h5";
  public static final String KEY_ID = "id";
  private JsBridgeHost host = null;
  private WebCard controller = null;

  public NaviCardJsApi(JsBridgeHost host) {
    this(host, null);
  }

  public NaviCardJsApi(JsBridgeHost host, WebCard controller) {
    this.host = host;
    this.controller = controller;
  }

  /**
   * Runs the callback with no data argument.
   */
  private void respond(String callback) {
    respondWithData(callback, null);
  }

  /**
   * If buildJsCall returns null or an empty string, nothing is sent to the host.
   */
  private void respondWithData(String callback, String data) {
    String script = WebCard.buildJsCall(callback, data);
    if (!TextUtils.isEmpty(script)) {
      host.callJs(script);
    }
  }

  /**
   * Both flags must hold. When they don't, most bridge methods return without running either
   * callback.
   */
  private boolean isReady() {
    return host.isAvailable() && host.isAlive();
  }

  /**
   * Reports an error on bad JSON, a non-numeric id, an id that hasChecks already finds, or addCard
   * returning -1; the "name" field is passed to addCard as its second argument. For example,
   * {"id":"12","name":"x"}, with card 12 absent and addCard not returning -1, runs successCb. When
   * the host is not ready, neither callback runs.
   */
  public void addNaviCard(String argsJson, String successCb, String errorCb) {
    boolean success = true;
    if (isReady()) {
      try {
        JSONObject param = new JSONObject(argsJson);
        final int cardId = Integer.parseInt(param.getString(KEY_ID));
        if (BrowserEngine.getInstance().getCardManager().hasCard(cardId)) {
          success = false;
        } else {
          final String url = param.getString("name");
          if (BrowserEngine.getInstance().getCardManager().addCard(cardId, url, 1) == -1) {
            success = false;
          }
        }
      } catch (Exception e) {
        success = false;
      }

      if (success) {
        respond(successCb);
      } else {
        respond(errorCb);
      }
    }
  }

  /**
   * Success only means that url and rpt were parsed and the report was posted. The runnable reads
   * controller when it runs, so if destory happens first the report is dropped even though
   * successCb has already been called.
   */
  public void addRPTStatistics(String argsJson, String successCb, String errorCb) {
    boolean success = false;
    if (isReady()) {
      try {
        JSONObject json = new JSONObject(argsJson);
        final String url = json.getString("url");
        final String rpt = json.getString("rpt");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            if (controller != null) {
              controller.reportStat(url, rpt);
            }
          }
        });
        success = true;
      } catch (Exception e) {
      }
      if (success) {
        respond(successCb);
      } else {
        respond(errorCb);
      }
    }
  }

  /**
   * The card id must parse as an int and fnhash must be non-empty. The event is dispatched through
   * the CardManager, and any failure is swallowed without a callback.
   */
  public void callFunction(String cardId, String fnhash, String data) {
    if (!isReady() || TextUtils.isEmpty(fnhash)) {
      return;
    }

    try {
      int id = Integer.parseInt(cardId);
      CardEvent event = new CardEvent(id, fnhash, data);
      BrowserEngine.getInstance().getCardManager().dispatchCardEvent(event);
    } catch (Exception e) {
    }
  }

  /**
   * Deletion is only tried for a card that hasCard reports. errorCb covers an absent card, bad
   * JSON, a non-numeric id, or deleteCardAndNotify returning false.
   */
  public void deleteNaviCard(String paramsJson, String successCb, String errorCb) {
    if (isReady()) {
      boolean success = false;
      try {
        JSONObject param = new JSONObject(paramsJson);
        int cardId = Integer.parseInt(param.getString(KEY_ID));
        if (BrowserEngine.getInstance().getCardManager().hasCard(cardId)) {
          success = BrowserEngine.getInstance().getCardManager()
              .deleteCardAndNotify(cardId, true, true);
        }
      } catch (Exception e) {
      }

      if (success) {
        respond(successCb);
      } else {
        respond(errorCb);
      }
    }
  }

  /**
   * After this, the controller-dependent methods become no-ops or return false.
   */
  public void destory() {
    controller = null;
  }

  /**
   * Accepts either {"keys":...} or the bracketed list itself. Anything not wrapped in brackets
   * returns "". The inner text is split on commas, and one pair of surrounding double quotes is
   * removed from each key. Keys are not trimmed, so a space after a comma leaves the quotes on the
   * next key. For example, ["a","b"] with a stored as 1 and b absent gives [{"a":"1"},{"b":""}],
   * while ["a"] alone gives {"a":"1"}.
   */
  public String getNaviCardLocalStorage(String argsJson) {
    if (!isReady() || TextUtils.isEmpty(argsJson)) {
      return "";
    }

    String params;
    try {
      // On Android's org.json, getString turns a JSON array value into its text, so both
      // "keys":["a"] and "keys":"[\"a\"]" reach the bracket check below.
      params = new JSONObject(argsJson).getString("keys");
    } catch (Exception e) {
      params = argsJson.trim();
    }

    if (params.length() >= 2 && params.startsWith("[") && params.endsWith("]")) {
      String[] keys = params.substring(1, params.length() - 1).split(",");
      JSONArray jArray = new JSONArray();
      CardManager cm = BrowserEngine.getInstance().getCardManager();
      try {
        for (String key : keys) {
          if (!TextUtils.isEmpty(key)) {
            if (key.startsWith("\"") && key.endsWith("\"")) {
              key = key.substring(1, key.length() - 1);
            }
            String value = cm.getPrefString(key);
            if (value == null) {
              value = "";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            jArray.put(jsonObject);
          }
        }
      } catch (JSONException e) {
      }
      // If put threw, the loop stopped early and size counts only the entries added before the
      // failure.
      int size = jArray.length();
      // a single entry is returned without the surrounding brackets
      String arrayString = "";
      if (size > 0) {
        arrayString = jArray.toString();
        if (arrayString != null && size == 1 && arrayString.startsWith("[") && arrayString
            .endsWith("]")) {
          arrayString = arrayString.substring(1, arrayString.length() - 1);
        }
      }
      return arrayString;
    } else {
      return "";
    }
  }

  /**
   * Runs only when a success callback is named. An empty result goes to errCb, with the empty
   * string as its data.
   */
  public void getNaviCardLocalStorage(String params, String successCb, String errCb) {
    if (isReady() && !TextUtils.isEmpty(params) && !TextUtils.isEmpty(successCb)) {
      String str = getNaviCardLocalStorage(params);
      if (!TextUtils.isEmpty(str)) {
        respondWithData(successCb, str);
      } else {
        respondWithData(errCb, str);
      }
    }
  }

  /**
   * Answers {"isSwitchOn":1} or {"isSwitchOn":0}. On any failure, successCb is replaced by errCb,
   * so the error callback is called with null data.
   */
  public void getSwitchStatus(String params, String successCb, String errCb) {
    if (isReady() && !TextUtils.isEmpty(params) && !TextUtils.isEmpty(successCb)) {
      String args = null;
      try {
        JSONObject json = new JSONObject(params);
        int cardId = Integer.parseInt(json.getString("id"));
        boolean on = BrowserEngine.getInstance().getCardManager().isSwitchOn(cardId);
        JSONObject ret = new JSONObject();
        ret.put("isSwitchOn", on ? 1 : 0);
        args = ret.toString();
      } catch (Exception e) {
        successCb = errCb;
      }
      respondWithData(successCb, args);
    }
  }

  /**
   * Synchronous variant. It returns "" when the host is not ready, when params is empty, or when
   * anything fails.
   */
  public String getSwitchStatus(String params) {
    if (!isReady() || TextUtils.isEmpty(params)) {
      return "";
    }

    String args = "";
    try {
      JSONObject json = new JSONObject(params);
      int cardId = Integer.parseInt(json.getString("id"));
      boolean on = BrowserEngine.getInstance().getCardManager().isSwitchOn(cardId);
      JSONObject ret = new JSONObject();
      ret.put("isSwitchOn", on ? 1 : 0);
      args = ret.toString();
    } catch (Exception e) {
    }
    return args;
  }

  public int getSkinTheme() {
    return WebCard.getNetworkType();
  }

  public boolean isActive() {
    if (controller != null) {
      return controller.isActive();
    } else {
      return false;
    }
  }

  /**
   * The ids string is split on double quotes, and only pieces made solely of digits become
   * entries. For example, ["3","7"] splits into [, 3, ,, 7, ] and reports ids 3 and 7. An unquoted
   * [3,7] splits into a single non-digit piece, so the call still succeeds and answers with an
   * empty array.
   */
  public void isNaviCardExist(String params, String successCb, String errCb) {
    if (isReady()) {
      boolean success = false;
      JSONArray args = null;
      try {
        JSONObject json = new JSONObject(params);
        String ids = json.getString("ids");
        if (!TextUtils.isEmpty(ids)) {
          ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(ids.split("\"")));
          if (null != arrayList && arrayList.size() > 0) {
            CardManager cm = BrowserEngine.getInstance().getCardManager();
            args = new JSONArray();
            for (String idStr : arrayList) {
              if (TextUtils.isDigitsOnly(idStr)) {
                JSONObject jObject = new JSONObject();
                boolean exist = cm.hasCard(Integer.parseInt(idStr));
                jObject.put("id", idStr);
                jObject.put("isExist", String.valueOf(exist ? 1 : 0));
                args.put(jObject);
              }
            }
            success = true;
          }
        }
      } catch (Exception e) {
        success = false;
      }
      if (success && args != null) {
        respondWithData(successCb, args.toString());
      } else {
        respond(errCb);
      }
    }
  }

  /**
   * Same flow as the callback form of getSwitchStatus, with the isSwitchOn result sent under the
   * key isShowHistory.
   */
  public void isNaviCardShowHistory(String params, String successCb, String errCb) {
    if (isReady() && !TextUtils.isEmpty(params) && !TextUtils.isEmpty(successCb)) {
      String args = null;
      try {
        JSONObject json = new JSONObject(params);
        int cardId = Integer.parseInt(json.getString("id"));
        boolean on = BrowserEngine.getInstance().getCardManager().isSwitchOn(cardId);
        JSONObject ret = new JSONObject();
        ret.put("isShowHistory", on ? 1 : 0);
        args = ret.toString();
      } catch (Exception e) {
        successCb = errCb;
      }
      respondWithData(successCb, args);
    }
  }

  public boolean isNightSkin() {
    return BrowserEngine.getInstance().getLoader().isNightMode();
  }

  /**
   * Returns true when the tabs controller has image loading disabled.
   */
  public boolean isNoPicStyle() {
    return !BrowserEngine.getInstance().getTabsController().isImageLoadEnabled();
  }

  public boolean isPopupMenuShowing() {
    if (controller != null) {
      return controller.isPageBusy();
    } else {
      return false;
    }
  }

  /**
   * Asking this also switches the controller to JS navigation. It returns true even when there is
   * no controller.
   */
  public boolean isSupportJSOpenUrl() {
    if (controller != null) {
      controller.setJsNavigation(true);
    }
    return true;
  }

  public void notifyImgLoadResult(int succ, String result) {
    if (isReady() && controller != null) {
      controller.queueRetry(succ, result);
    }

  }

  public void notifyNaviCardRelayout() {
    if (isReady() && controller != null) {
      controller.scheduleHeightRefresh();
    }
  }

  public void onGetClientHeight(int height) {

  }

  /**
   * The offset height from script is passed to setHeightDp unchanged.
   */
  public void onGetOffsetHeight(int height) {
    if (isReady() && controller != null) {
      controller.setHeightDp(height);
    }
  }

  /**
   * The poolName parameter is appended only when poolId is present and the name is non-empty,
   * after URLEncoder has encoded it. A poolName without a poolId is ignored. For example,
   * {"poolId":3,"poolName":"a b"} adds ?poolId=3&poolName=a+b to the pool address.
   */
  public void openCardPool(String argsJson, String successCb, String errCb) {

    if (isReady()) {
      boolean success = false;
      try {
        final String URL_NAVICARDPOOPOOL = "qb://navicardpool";
        String url = URL_NAVICARDPOOPOOL;
        JSONObject json = new JSONObject(argsJson);
        if (json.has("poolId")) {
          int channelId = json.getInt("poolId");
          url = url + "?poolId=" + channelId;
          if (json.has("poolName")) {
            String channelName = json.getString("poolName");
            if (!TextUtils.isEmpty(channelName)) {
              channelName = URLEncoder.encode(channelName);
              url += "&poolName=" + channelName;
            }
          }
        }

        final String pageUrl = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            QbUrlRouter.openNavicardPool(pageUrl);
          }
        });

        success = true;
      } catch (JSONException e) {
      } catch (Exception e) {
      }

      if (success) {
        respond(successCb);
      } else {
        respond(errCb);
      }
    }
  }

  /**
   * The success and error callback arguments are not used. The url is passed to postLoadUrl only
   * when it is non-empty and a controller exists.
   */
  public void openNaviUrl(String argsJson, String successCb, String errCb) {
    if (isReady() && !TextUtils.isEmpty(argsJson)) {
      String url = null;
      try {
        JSONObject json = new JSONObject(argsJson);
        url = json.getString("url");
      } catch (Exception e) {
      }
      if (!TextUtils.isEmpty(url) && controller != null) {
        controller.postLoadUrl(url);
      }
    }

  }

  /**
   * recordHistory is true only for a positive integer, and a missing key means false. The search
   * is opened on the main looper with fixed source arguments.
   */
  public void openSearchUrl(String argsJson, String successCb, String errCb) {
    if (isReady()) {
      boolean success = true;
      try {
        JSONObject json = new JSONObject(argsJson);
        final String keyword = json.getString("keyword");
        int recordHistoryInt = 0;
        if (json.has("recordHistory")) {
          recordHistoryInt = json.getInt("recordHistory");
        }
        final boolean recordHistory = recordHistoryInt > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            BrowserEngine.getInstance().openSearch(keyword, (byte) 5, 33, null, recordHistory);
          }
        });
      } catch (Exception e) {
        success = false;
      }
      if (success) {
        respond(successCb);
      } else {
        respond(errCb);
      }
    }

  }

  /**
   * Passes id, replaceId, name and a fixed 5 to copyCard. Any result other than -1 counts as
   * success.
   */
  public void replaceNaviCard(String param, String successCb, String errCb) {
    boolean success = false;
    if (isReady()) {
      try {
        JSONObject json = new JSONObject(param);
        int cardId1 = Integer.parseInt(json.getString("id"));
        int cardId2 = Integer.parseInt(json.getString("replaceId"));
        String cardName = json.getString("name");
        if (BrowserEngine.getInstance().getCardManager()
            .copyCard(cardId1, cardId2, cardName, 5) != -1) {
          success = true;
        }
      } catch (Exception e) {
      }

      if (success) {
        respond(successCb);
      } else {
        respond(errCb);
      }
    }
  }

  /**
   * Each top-level key becomes one CommStatData of type 0. Its value is parsed as an object whose
   * entries become params, and a "statKey" entry also sets csd.statKey. For example,
   * {"ev":{"statKey":"k","a":"1"}} reports one item named ev with statKey k. A JSONException stops
   * the remaining keys, but items already reported stay sent. No callback is run.
   */
  public void reportStatDatas(String argsJson, String successCb, String errCb) {
    if (isReady() && !TextUtils.isEmpty(argsJson)) {
      try {
        JSONObject jsonObject = new JSONObject(argsJson);
        Iterator<String> keys = jsonObject.keys();
        try {
          while (keys.hasNext()) {
            String key = keys.next();
            if (!TextUtils.isEmpty(key)) {
              CommStatData csd = new CommStatData();
              csd.name = key;
              csd.type = 0;

              String str = jsonObject.getString(key);
              if (!TextUtils.isEmpty(str)) {
                JSONObject jBvOject = new JSONObject(str);
                Iterator<String> bkeys = jBvOject.keys();
                while (bkeys.hasNext()) {
                  String sKey = bkeys.next();
                  if (!TextUtils.isEmpty(sKey)) {
                    String value = jBvOject.getString(sKey);
                    csd.putParam(sKey, value != null ? value : "");
                    if ("statKey".equals(sKey)) {
                      csd.statKey = value != null ? value : "";
                    }
                  }
                }
              }

              StatManager3.getInstance().reportCommData(csd);

            }
          }
        } catch (JSONException e) {
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Returns 0 after asking the CardManager to refresh. It returns -1 when the host is not ready,
   * when the id doesn't parse, or when the refresh throws.
   */
  public int requestRefreshCard(String cardId) {
    if (!isReady()) {
      return -1;
    }

    int id;
    try {
      id = Integer.parseInt(cardId);
      BrowserEngine.getInstance().getCardManager().refreshCard(id);
    } catch (Exception e) {
      return -1;
    }
    return 0;
  }

  /**
   * Answers with no data: successCb when putPrefsFromJson accepts the object, and errCb when it
   * returns false or the JSON is bad.
   */
  public void setNaviCardLocalStorage(String param, String successCb, String errCb) {
    if (isReady() && !TextUtils.isEmpty(param)) {
      boolean success = false;
      JSONObject json = null;
      try {
        json = new JSONObject(param);
        success = BrowserEngine.getInstance().getCardManager().putPrefsFromJson(json);
        if (success) {
          respondWithData(successCb, null);
        } else {
          respondWithData(errCb, null);
        }
      } catch (JSONException e) {
        respondWithData(errCb, null);
      }
    }

  }

  public void showLog(String str) {

  }
}
