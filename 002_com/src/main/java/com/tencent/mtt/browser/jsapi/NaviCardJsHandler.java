/*
 * Lets navigation-card web pages call browser features through the JavaScript bridge and get a
 * reply back. exec first checks that the host is a navi-card host or a trusted host, then matches
 * the action string against the constant names and calls one private handler. Synchronous handlers
 * return their answer from exec as text, either "1"/"0" or JSON. Asynchronous handlers reply
 * through callback.sendSuccess or sendFailure with the caller's namespace and return null.
 * Card-store actions go through the CardManager from BrowserEngine, and page actions use the
 * WebCard that NavCardCache keeps for this host.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.jsbridge.api.NovelJsApi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.stat.CommStatData;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.QuaUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.nav.NavCardCache;
import com.tencent.mtt.browser.homepage.nav.WebCard;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsbridge2.NativeModule;
import com.tencent.mtt.browser.urlhandler.QbUrlRouter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NaviCardJsHandler implements NativeModule {
    private static final String TAG = NaviCardJsHandler.class.getSimpleName();
    
    /**
     * Host this module serves. It is used for the access check, for every asynchronous reply, and
     * as the key when looking up this page's WebCard in NavCardCache.
     */
    JsBridgeHost callback;
    /**
     * Created on first use by getNovelHistoryHelper and then reused. It stays null until a novel
     * history request arrives.
     */
    private NovelJsApi novelHistory;
    /**
     * Created on first use by getVideoHistoryHelper and then reused. It stays null until a video
     * history request arrives.
     */
    private VideoJsBridge videoHistory;
    
    //没图模式状态标识
    private final static String serviceName = "isNoPicStyle";
    //夜间模式状态标识
    private final static String nightSkinName = "isNightSkin";
    //获取换肤模式状态标识
    private final static String skinThemeName = "getSkinTheme";
    //是否显示历史记录
    private static final String nameNaviCardShowHistory = "isNaviCardShowHistory";
    //获取开关状态
    private static final String nameSwitchStatusASync = "getSwitchStatusASync";
    //同步获取开关状态
    private static final String nameSwitchStatusSync = "getSwitchStatusSync";
    //卡片添加到导航
    private static final String addNaviCard = "addNaviCard";
    //卡片从导航删除
    private static final String deleteNaviCard = "deleteNaviCard";
    //导航卡片替换
    private static final String replaceNaviCard = "replaceNaviCard";
    //刷新卡片
    private static final String requestRefreshCard = "requestRefreshCard";
    //是否保存了指定卡片ID
    private static final String isNaviCardExist = "isNaviCardExist";
    //打开卡片池
    private static final String openCardPool = "openCardPool";
    //搜索推荐
    private static final String openSearchUrl = "openSearchUrl";
    //上报统计数据
    private static final String reportStatDatas = "reportStatDatas";
    //导航页存储本地键值对
    private static final String setNaviCardLocalStorage = "setNaviCardLocalStorage";
    private static final String getNaviCardLocalStorageASync = "getNaviCardLocalStorageASync";
    private static final String getNaviCardLocalStorageSync = "getNaviCardLocalStorageSync";
    //是否有菜单、弹窗正在显示
    private static final String isPopupMenuShowing = "isPopupMenuShowing";
    //获取网页渲染完的offsetHeight
    private static final String onGetOffsetHeight = "onGetOffsetHeight";
    //允许导航卡片通过js跳转
    private static final String isSupportJSOpenUrl = "isSupportJSOpenUrl";
    //打开页面（导航页）
    private static final String openNaviUrl = "openNaviUrl";
    //添加RPT统计
    private static final String addRPTStatistics = "addRPTStatistics";
    //提供给卡片刷新布局的接口
    private static final String notifyNaviCardRelayout = "notifyNaviCardRelayout";
    //提供图片加载结果
    private static final String notifyImgLoadResult = "notifyImgLoadResult";
    //提供给视频卡片获取历史播放记录
    private static final String getVideoHistory = "getVideoHistory";
    //小说阅读记录
    private static final String getNovelHistory = "getNovelHistory";
    //获取浏览器相关参数
    private static final String getBrowserParam = "getBrowserParam";

    public NaviCardJsHandler(JsBridgeHost callback) {
        this.callback = callback;
    }
    
    /**
     * Every action is gated by this check. When it fails, exec returns null and sends no reply, so
     * asynchronous callers get neither success nor failure.
     */
    private boolean isAvailable(){
        return callback.isNaviCardHost() || callback.isTrustedHost();
    }
    
    @Override
    public String exec(String action, String namespace, JSONObject args) {
        // Stays null for unknown actions and for asynchronous actions, whose real answer goes
        // through the callback instead.
        String result = null;
        if (!isAvailable())
            return result;
        
        if (nightSkinName.equals(action)) {
            result = getNightSkinStatus();
        } else if (skinThemeName.equals(action)) {
            result = getSkinTheme();
        } else if (serviceName.equals(action)) {
            result = isNoPicStyle();
        } else if (nameNaviCardShowHistory.equals(action)) { // 判断是否显示历史记录
            result = replyNaviCardShowHistory(namespace, args);
        } else if (nameSwitchStatusASync.equals(action)) {//获取开关状态异步
            result = replySwitchStatusAsync(namespace, args);
        } else if (nameSwitchStatusSync.equals(action)) {//获取开关状态同步
            result = getSwitchStatusSync(args);
        } else if (addNaviCard.equals(action)) {//卡片添加到导航
            result = addNaviCard(namespace, args);
        } else if (deleteNaviCard.equals(action)) {//卡片从导航删除
            result = deleteNaviCard(namespace, args);
        } else if (isNaviCardExist.equals(action)) {//是否存在多个指定卡片
            result = isNaviCardExist(namespace, args);
        } else if (replaceNaviCard.equals(action)) {//替换从导航栏上的卡片
            result = replaceNaviCard(namespace, args);
        } else if (requestRefreshCard.equals(action)) {//刷新卡片
        		result = requestRefreshCard(args);
        } else if (openCardPool.equals(action)) {//打开卡片池
            result = openCardPool(namespace, args);
        } else if (openSearchUrl.equals(action)) {//搜索推荐
            result = openSearchUrl(namespace, args);
        } else if (reportStatDatas.equals(action)) {//上报统计数据
            result = reportStatDatas(namespace, args);
        } else if (setNaviCardLocalStorage.equals(action)) {//导航页存储本地键值对
            result = setNaviCardLocalStorage(namespace, args);
        } else if (getNaviCardLocalStorageASync.equals(action)) {//异步获取存储的键值对，一次可以获取多个
            result = getNaviCardLocalStorageAsync(namespace, args);
        } else if (getNaviCardLocalStorageSync.equals(action)) {//同步获取存储的键值对
            result = getNaviCardLocalStorageSync(args);
        } else if (isPopupMenuShowing.equals(action)) {//查询菜单、弹窗是否正在显示
            result = isPopupMenuShowing();
        } else if (onGetOffsetHeight.equals(action)) {//获取网页渲染完成的offsetHeight
            result = onGetOffsetHeight(args);
        } else if (isSupportJSOpenUrl.equals(action)) {//允许导航卡片通过js打开链接
            result = enableJsOpenUrl();
        } else if (openNaviUrl.equals(action)) {//通过导航地址打开新链接
            result = openNaviUrl(namespace, args);
        } else if (addRPTStatistics.equals(action)) {//添加RPT统计
            result = addRPTStatistics(namespace, args);
        } else if (notifyNaviCardRelayout.equals(action)) {//提供给卡片重新布局
            result = notifyNaviCardRelayout();
        } else if (notifyImgLoadResult.equals(action)) {//提供图片加载结果
            result = notifyImgLoadResult(namespace, args);
        } else if (getVideoHistory.equals(action)) {//提供给视频卡片获取历史播放记录
            result = getVideoHistory(args);
        } else if (getNovelHistory.equals(action)) {
            result = getNovelHistory(args);
        } else if (getBrowserParam.equals(action)) {
            result = getBrowserParam();
        }
        return result;
    }
    
    /**
     * Reads the card switch for the given "id" and replies {"isShowHistory":1} or
     * {"isShowHistory":0}. A missing or non-integer "id" sends a failure. The method itself always
     * returns null.
     */
    private String replyNaviCardShowHistory(String namespace, JSONObject args){
        String outstr = null;
        try{
            int servId = args.getInt("id");
            boolean isShowHistory = BrowserEngine.getInstance().getCardManager().isSwitchOn(servId);
            JSONObject arg = new JSONObject();
            arg.put("isShowHistory", isShowHistory ? 1 : 0);
            callback.sendSuccess(namespace, arg);
        } catch(Exception e) {
            callback.sendFailure(namespace, null);
        }
        return outstr;
    }
    
    private String addNaviCard(String namespace, JSONObject args){
        // Starts true, so only three things turn it false: the card is already present, addCard
        // returns -1, or an exception is thrown. For example, if card 12 already exists, the
        // caller gets a failure and nothing is added.
        boolean success = true;
        try {
            int id = args.getInt("id");
            CardManager cm = BrowserEngine.getInstance().getCardManager();
            if (cm.hasCard(id)) {
                //有了
                success = false;
            } else {
                String name = args.getString("name");
                int ret = cm.addCard(id, name, 1);
                if (ret == -1) {
                    success = false;
                }
            }
        } catch (Exception e) {
            success = false;
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String deleteNaviCard(String namespace, JSONObject args){
        // Starts false, so a failure is sent when the card does not exist. A failure is also sent
        // when "id" is missing or when deleteCardAndNotify returns false.
        boolean success = false;
        try {
            int id = args.getInt("id");
            CardManager cm = BrowserEngine.getInstance().getCardManager();
            if (cm.hasCard(id)) {
                success = cm.deleteCardAndNotify(id, true, true);
            }
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String replaceNaviCard(String namespace, JSONObject args){
        boolean success = false;
        try {
            // Both ids are read as strings and parsed, so they must hold decimal integer text. A
            // parse error or a missing "name" leaves success false. Any copyCard result other than
            // -1 counts as success.
            int id = Integer.parseInt(args.getString("id"));
            int replaceId = Integer.parseInt(args.getString("replaceId"));
            String name = args.getString("name");
            CardManager cm = BrowserEngine.getInstance().getCardManager();
            int ret = cm.copyCard(id, replaceId, name, 5);
            if (ret != -1) {
                success = true;
            }
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String requestRefreshCard(JSONObject args) {
    		// Returns "1" once refreshCard has returned. It returns "0" when "id" is missing or
    		// not an integer, or when the refresh throws.
    		String ret = "0";
    		try {
    			int id = args.getInt("id");
    			BrowserEngine.getInstance().getCardManager().refreshCard(id);
    			ret = "1";
    		} catch (Exception e) {
    		}
    		return ret;
    }
    
    private String getNightSkinStatus(){
        return BrowserEngine.getInstance().getSkinManager().isNightMode() ? "1" : "0";
    }
    
    private String getSkinTheme() {
        // Returns the decimal text of WebCard.getNetworkType().
        return WebCard.getNetworkType() + "";
    }
    
    private String isNoPicStyle(){
        // Image loading off maps to 1 and then to "1", which means no-picture mode. Image loading
        // on yields "0".
        return (BrowserEngine.getInstance().getImageSettings().isLoadImage() ? 0 : 1) != 0 ? "1" : "0";
    }
    
    private String getSwitchStatusSync(JSONObject args) {
        // Synchronous twin of replySwitchStatusAsync. It returns JSON text such as
        // {"isSwitchOn":1}, or null when "id" is missing or invalid.
        String out = null;
        try {
            int savedServId = args.getInt("id");
            boolean isOn = BrowserEngine.getInstance().getCardManager().isSwitchOn(savedServId);
            JSONObject arg = new JSONObject();
            arg.put("isSwitchOn", isOn ? 1 : 0);
            out = arg.toString();
        } catch (Exception e) {
        }
        return out;
    }
    
    private String replySwitchStatusAsync(String namespace, JSONObject args) {
        try {
            int savedServId = args.getInt("id");
            boolean isOn = BrowserEngine.getInstance().getCardManager().isSwitchOn(savedServId);
            JSONObject arg = new JSONObject();
            arg.put("isSwitchOn", isOn ? 1 : 0);
            callback.sendSuccess(namespace, arg);
        } catch (Exception e) {
            callback.sendFailure(namespace, null); 
        }
        return null;
    }
    
    private String setNaviCardLocalStorage(String namespace, JSONObject args) {
        boolean success = false;
        try {
            CardManager cm = BrowserEngine.getInstance().getCardManager();
            // The whole args object is handed over. The boolean that comes back decides whether
            // success or failure is sent.
            success = cm.putPrefsFromJson(args);
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    /**
     * Parses the "keys" string as array text by hand. Example: keys = ["a","b"] is stripped of its
     * brackets, split on commas into "a" and "b" with their quotes, then unquoted, giving
     * {"result":[{"a":v1},{"b":v2}]}. A stored value that is absent becomes "". Spaces are not
     * trimmed, and a key that contains a comma is split in two. The method returns null when
     * "keys" is missing, has fewer than 2 characters, is not bracketed, or yields no non-empty
     * entries, as with "[]".
     */
    private JSONObject buildKeyValueResult(JSONObject args) {
        JSONObject json = null;
        try {
            String keys = args.getString("keys");
            // This length check keeps substring(1, length - 1) from failing on one-character
            // input.
            if (keys.length() >= 2) {
                if (keys.startsWith("[") && keys.endsWith("]")) {
                    String[] array = keys.substring(1, keys.length() - 1).split(",");
                    if (array != null) {
                        CardManager cm = BrowserEngine.getInstance().getCardManager();
                        JSONArray jsonArray = new JSONArray();
                        for (String key : array) {
                            if (!TextUtils.isEmpty(key)) {
                                if (key.startsWith("\"") && key.endsWith("\"")) {
                                    key = key.substring(1, key.length() - 1);
                                }
                                String value = cm.getPrefString(key);
                                if (value == null) value = "";
                                JSONObject obj = new JSONObject();
                                obj.put(key, value);
                                jsonArray.put(obj);
                            }
                        }
                        if (jsonArray.length() > 0) {
                            json = new JSONObject();
                            try {
                                json.put("result", jsonArray);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }
    
    private String getNaviCardLocalStorageAsync(String namespace, JSONObject args) {
        // Shares its parsing with the synchronous variant. A null result becomes a failure reply.
        JSONObject json = buildKeyValueResult(args);
        if (json != null) {
            callback.sendSuccess(namespace, json);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String getNaviCardLocalStorageSync(JSONObject args) {
        // Returns the same JSON as the asynchronous variant, but as text. It returns null when
        // parsing yields nothing.
        JSONObject json = buildKeyValueResult(args);
        return json == null ? null : json.toString();
    }
    
    /**
     * Splits "ids" on double quotes and checks only the pieces made of digits. Example:
     * ["12","34"] gives the pieces [, 12, ,, 34, and ], so the reply is
     * {"result":[{"id":"12","isExist":"1"},{"id":"34","isExist":"0"}]}, with both values as
     * strings. A digit run that is too large for an int throws, and the whole call then fails.
     */
    private String isNaviCardExist(String namespace, JSONObject args) {
        boolean success = true;
        JSONObject json = null;
        try {
            String ids = args.getString("ids");
            if (!TextUtils.isEmpty(ids)) {
                ArrayList<String> array = new ArrayList<String>(Arrays.asList(ids.split("\"")));
                if (array != null && array.size() > 0) {
                    CardManager cm = BrowserEngine.getInstance().getCardManager();
                    JSONArray jsonArray = new JSONArray();
                    for (String id : array) {
                        if (TextUtils.isDigitsOnly(id)) {
                            JSONObject jsonObj = new JSONObject();
                            boolean exist = cm.hasCard(Integer.parseInt(id));
                            jsonObj.put("id", id);
                            jsonObj.put("isExist", String.valueOf(exist ? 1 : 0));
                            jsonArray.put(jsonObj);
                        }
                    }
                    // The result is sent even when no piece was numeric, in which case it holds an
                    // empty array.
                    json = new JSONObject();
                    json.put("result", jsonArray);
                } else success = false;
            } else success = false;
        } catch (Exception e) {
            success = false;
        }
        if (success && json != null) {
            callback.sendSuccess(namespace, json);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String isPopupMenuShowing() {
        // Returns "0" when no WebCard is registered for this host. Otherwise it reports the card's
        // busy state.
        WebCard card = NavCardCache.getInstance().get(callback);
        if (card != null) {
            return card.isPageBusy() ? "1" : "0";
        }
        return "0";
    }
    
    private String onGetOffsetHeight(JSONObject args) {
        String ret = "0";
        try {
            // The page sends its rendered height in dp, and it is stored on the card. The method
            // returns "1" only when a card was found.
            int heightDp = args.getInt("height");
            WebCard card = NavCardCache.getInstance().get(callback);
            if (card != null) {
                card.setHeightDp(heightDp);
                ret = "1";
            }
        } catch (Exception e) {
        }
        return ret;
    }
    
    private String enableJsOpenUrl() {
        WebCard card = NavCardCache.getInstance().get(callback);
        if (card != null) {
            card.setJsNavigation(true);
        }
        // Returns "1" even when no card exists and nothing was enabled.
        return "1";
    }
    
    /**
     * A success is sent whenever "url" is present, even if no card exists or the url is empty and
     * nothing loads. Only a missing "url" leads to failure.
     */
    private String openNaviUrl(String namespace, JSONObject args) {
        boolean success = false;
        try {
            String url = args.getString("url");
            WebCard card = NavCardCache.getInstance().get(callback);
            if (card != null && !TextUtils.isEmpty(url)) {
                card.postLoadUrl(url);
            }
            success = true;
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String addRPTStatistics(String namespace, JSONObject args) {
        boolean success = false;
        try {
            final String url = args.getString("url");
            final String rpt = args.getString("rpt");
            final WebCard card = NavCardCache.getInstance().get(callback);
            if (card != null) {
                // reportStat runs later on the main thread. The success reply is sent before it
                // runs, so success does not confirm that the stat was recorded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        card.reportStat(url, rpt);
                    }
                });
            }
            success = true;
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String notifyNaviCardRelayout() {
        WebCard card = NavCardCache.getInstance().get(callback);
        if (card != null) {
            card.scheduleHeightRefresh();
        }
        // Returns "1" whether or not a card was found to relayout.
        return "1";
    }
    
    /**
     * Sends no reply of its own. The namespace is handed to the card's queueRetry with the "ret"
     * value. A missing "ret" or a missing card does nothing.
     */
    private String notifyImgLoadResult(String namespace, JSONObject args) {
        try {
            int ret = args.getInt("ret");
            WebCard card = NavCardCache.getInstance().get(callback);
            if (card != null) {
                card.queueRetry(ret, namespace);
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    private String getVideoHistory(JSONObject args) {
        // The full args object is passed as JSON text, and the helper's string is returned from
        // exec unchanged.
        return getVideoHistoryHelper().getHistory(args.toString());
    }
    
    /**
     * synchronized so that concurrent first calls create only one helper per handler.
     */
    private synchronized VideoJsBridge getVideoHistoryHelper(){
        if(videoHistory == null){
            videoHistory = new VideoJsBridge(callback, "");
        }
        return videoHistory;
    }
    
    private String getNovelHistory(JSONObject args) {
        return getNovelHistoryHelper().getHistory(args.toString());
    }
    
    private synchronized NovelJsApi getNovelHistoryHelper(){
        if(novelHistory == null){
            novelHistory = new NovelJsApi(callback, "");
        }
        return novelHistory;
    }
    
    private String openCardPool(String namespace, JSONObject args) {
        boolean success = false;
        try {
            String poolUrl = "qb://navicardpool";
            if (args.has("poolId")) {
                poolUrl += ("?poolId=" + args.getInt("poolId"));
                if (args.has("poolName")) {
                    String poolName = args.getString("poolName");
                    if (!TextUtils.isEmpty(poolName)) {
                        poolUrl += ("&poolName=" + URLEncoder.encode(poolName));
                    }
                }
            }
            final String finalPoolUrl = poolUrl;
            // The pool is opened later on the main thread. Success is sent right after posting,
            // not after the pool opens.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    QbUrlRouter.openNavicardPool(finalPoolUrl);
                }
            });
            success = true;
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    private String openSearchUrl(String namespace, JSONObject args) {
        boolean success = true;
        try {
            final String keyword = args.getString("keyword");
            // History is recorded only when "recordHistory" is a positive integer. A missing key
            // means false.
            int t = 0;
            if (args.has("recordHistory")) {
                t = args.getInt("recordHistory");
            }
            final boolean recordHistory = t > 0;
            // The search runs on the main thread after the success reply has been sent. Only a
            // missing "keyword" or an invalid "recordHistory" sends a failure.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BrowserEngine.getInstance().doSearch(keyword, (byte) 5, 33, null, recordHistory);
                }
            });
        } catch (Exception e) {
            success = false;
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
    /**
     * Returns JSON text with "qua" and "guid", or null if building it throws.
     */
    private String getBrowserParam(){
        String outstr = null;
        try {
            JSONObject json = new JSONObject();
            json.put("qua", QuaUtils.getQua());
            json.put("guid", BrowserEngine.getInstance().getGuidManager().getGuid());
            outstr = json.toString();
        } catch (Exception e) {
        }
        return outstr;
    }
    
    /**
     * Each non-empty top-level key becomes one CommStatData report with type 0. The key's value
     * must be JSON object text, and its entries become params, with "statKey" also copied to the
     * statKey field. Example: {"evt":"{\"statKey\":\"k1\",\"x\":\"2\"}"} reports name evt with
     * params statKey=k1 and x=2. An empty value still reports with no params. An exception stops
     * the loop, but reports already sent remain, and success stays true if any were sent.
     */
    private String reportStatDatas(String namespace, JSONObject args) {
        boolean success = false;
        try {
            Iterator<String> itor = args.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                if (!TextUtils.isEmpty(key)) {
                    CommStatData commData = new CommStatData();
                    commData.name = key;
                    commData.type = 0;
                    String value = args.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject obj = new JSONObject(value);
                        Iterator<String> itor2 = obj.keys();
                        while (itor2.hasNext()) {
                            String key2 = itor2.next();
                            if (!TextUtils.isEmpty(key2)) {
                                String value2 = obj.getString(key2);
                                commData.putParam(key2, value2 != null ? value2 : "");
                                if ("statKey".equals(key2)) {
                                    commData.statKey = (value2 != null ? value2 : "");
                                }
                            }
                        }
                    }
                    StatManager.getInstance().report(commData);
                    success = true;
                }
            }
        } catch (Exception e) {
        }
        if (success) {
            callback.sendSuccess(namespace, (JSONObject)null);
        } else {
            callback.sendFailure(namespace, null);
        }
        return null;
    }
    
	/**
	 * Nothing is released here. The history helpers stay referenced by this handler.
	 */
	@Override
	public void destroy() {
	}
}
