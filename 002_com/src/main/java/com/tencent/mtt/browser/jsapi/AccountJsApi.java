/*
 * Exposes the browser's account state to web pages through a JavaScript bridge host. Each public
 * entry first calls hasJsPermission or hasLoginPermission, then hands off to a private helper that
 * reads or changes accounts held by the engine's account manager. Results go back to the page as
 * JSON strings: most are returned directly, while sync results are sent by loading a javascript:
 * URL that calls the page's callback. Logout is posted to a main-looper Handler, so the account
 * and login managers are called on the main thread. Passwords stored with md5Prefix are later
 * returned as given, while other passwords are MD5-hashed on the way out.
 */
package com.tencent.mtt.browser.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.setting.AppSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountJsApi {
   
    /**
     * Pattern for cookie expiry text: English day and month abbreviations, a two-digit year, and a
     * literal GMT label. jsCallsetQCookies sets the formatter's zone to GMT so that the label
     * matches the time.
     */
    public static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE, dd-MMM-yy HH:mm:ss 'GMT'";
    /**
     * Bridge host used for permission lookups, the current page URL and running callback scripts.
     */
    protected JsBridgeHost jsHost = null;
    /**
     * Prefix of every method-permission key built by the two permission checks.
     */
    private String hostUrl;

    public AccountJsApi(JsBridgeHost host, String url) {
        jsHost = host;
        hostUrl = url;
    }
    
    /**
     * Prepended to passwords that arrive through setQQInfo. buildAccountListJson strips it and
     * returns the rest unhashed, and hashes passwords that lack it.
     */
    private final String md5Prefix = "QQBrowserMd5";
    /**
     * Codes written to the "type" field by buildAccountJson: 1 for QQ accounts, 2 for WeChat
     * accounts.
     */
    private final int typeQq = 1;
    private final int typeWx = 2;
    private final int typeGuest = 3;

    /**
     * The key is hostUrl + "." + the calling method's name, so with hostUrl "acct" a call from
     * logout looks up "acct.logout". A host permission of 1 grants access, and any other value
     * falls back to the trusted-domain test. Because the frame index is fixed, this must be called
     * directly from the public bridge method; routing it through an extra helper would look up the
     * helper's name instead.
     */
    protected boolean hasJsPermission() {
        // 验证域名安全性
        // 栈帧[3]为调用本方法的接口方法
        String method = hostUrl + "." + Thread.currentThread().getStackTrace()[3].getMethodName();
        if (jsHost.getMethodPermission(method) == 1) {
            return true;
        } else {
            return jsHost.isTrustedDomain();
        }
    }

    /**
     * Uses the same key scheme and frame depth as hasJsPermission, but its fallback is the host's
     * "login" permission rather than the trusted-domain test.
     */
    protected boolean hasLoginPermission() {
        // 验证域名安全性
        // 栈帧[3]为调用本方法的接口方法
        String method = hostUrl + "." + Thread.currentThread().getStackTrace()[3].getMethodName();
        if (jsHost.getMethodPermission(method) == 1) {
            return true;
        } else {
            return jsHost.hasPermission("login");
        }
    }

    public void switchUser() {
        if (hasJsPermission()) {
            switchAccount();
        }
    }

    /**
     * The page gets its result asynchronously: notifySyncResult later calls the named callback
     * once sync succeeds or fails.
     */
    public void synchronize(String callback) {
        if (hasJsPermission()) {
            synchronizeAccount(callback);
        }
    }

    /**
     * Returns an empty string when no sync time has ever been recorded.
     */
    public String getSynchronizeTime() {
        return getSyncTimeText();
    }

    /**
     * Posts message 1 instead of logging out inline, so the logout and its notification run later
     * on the main thread, after this call has returned.
     */
    public void logout() {
        if (hasJsPermission()) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns null when the permission is missing, there is no current account, or any required
     * field is empty (see buildAccountJson).
     */
    public String getAccountInfo(String callback) {
        if (!hasLoginPermission()) {
            return null;
        }
        return currentAccountJson();
    }

    public void setQQInfo(String qqinfo) {
        if (hasJsPermission()) {
            parseQQInfo(qqinfo);
        }
    }

    /**
     * The argument is parsed as a JSON object and its "uin" field is used, not the raw string.
     */
    public void delQQInfo(String uin) {
        if (hasJsPermission()) {
            removeQQAccount(uin);
        }
    }

    /**
     * Returns every stored account, in reverse list order, or null when none are stored.
     */
    public String getQQInfo() {
        if (!hasJsPermission()) {
            return null;
        }
        return allAccountsJson();
    }

    /**
     * Also allowed without login permission when the page host is one of the hosts accepted by
     * isBookHost.
     */
    public String getLoginInfo() {
        if (!hasLoginPermission() && !isBookHost(jsHost.getUrl())) {
            return null;
        }
        return currentSessionJson();
    }

    public void setLoginInfo(String arg, String callback) {

        if (hasLoginPermission()) {
            applyLoginInfo(arg);
        }
    }

    public void setLoginInfo(String arg) {
        if (hasLoginPermission()) {
            applyLoginInfo(arg);
        }
    }
    
    /**
     * Same JSON shape as getLoginInfo, but built from AccountManager.getSpAccountInfo instead of
     * the current account.
     */
    public String getLoginInfoSp() {
        if (hasLoginPermission()) {
            return spSessionJson();
        }
        return null;
    }

    private String currentAccountJson() {
        AccountInfo account = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        return buildAccountJson(account);
    }

    private String allAccountsJson() {
        return buildAccountListJson(null);
    }

    private String currentSessionJson() {
        AccountInfo session = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        return buildSessionJson(session);
    }
    
    private String spSessionJson(){
        AccountInfo session = AccountManager.getSpAccountInfo();
        return buildSessionJson(session);
    }

    /**
     * All four keys are required. A missing key, or a value that is not a string, throws on get or
     * on the cast, and the account is dropped without being added. The nickname is URL-decoded,
     * and an empty one falls back to the uin.
     */
    private void parseQQInfo(String arg) {
        if (StringUtils.isEmpty(arg)) {
            return;
        }

        AccountInfo account = new AccountInfo();
        try {
            JSONObject jsonObject = new JSONObject(arg);
            account.qq = (String)jsonObject.get("uin");
            account.password = (String) jsonObject.get("password");
            account.nickName = UrlUtils.decode((String) jsonObject.get("nickname"));
            account.iconUrl = (String) jsonObject.get("head");
        } catch (Exception e) {
            return;
        }

        if (StringUtils.isEmpty(account.nickName)) {
            account.nickName = account.qq;
        }

        // The prefix makes buildAccountListJson return this password as given instead of hashing
        // it. An empty password stays empty.
        if (!StringUtils.isEmpty(account.password)) {
            account.password = md5Prefix + account.password;
        }

        BrowserEngine.getInstance().getAccountManager().addQQAccount(account);
    }

    /**
     * Invalid JSON, a missing key or a non-string uin is swallowed, and nothing is removed.
     */
    private void removeQQAccount(String arg) {
        try {
            JSONObject jsonObject = new JSONObject(arg);
            String qq = (String) jsonObject.get("uin");
            BrowserEngine.getInstance().getAccountManager().removeQQAccount(qq);
        } catch (Exception e) {}
    }

    /**
     * Only success and failure reach the page. Start, cancel and user-level events are received
     * but ignored.
     */
    private void synchronizeAccount(String callback) {
        final String finalCallback = callback;
        AccountManager2 account = BrowserEngine.getInstance().getAccountManager();

        account.setSyncCallback(new AccountManager2.SyncCallback() {

            @Override
            public void onSyncStarted() {}

            @Override
            public void onSyncSuccess(int code) {
                notifySyncResult(true, finalCallback);
            }

            @Override
            public void onSyncFailed(int code) {
                notifySyncResult(false, finalCallback);
            }

            public void onSyncCancel(int reason) {}

            public void onGetUserLevelSuccess() {}
        });
        account.startSync();
    }

    private void switchAccount() {
        BrowserEngine.getInstance().getLoginManager().switchUser();
    }

    /**
     * The password is saved without md5Prefix, so buildAccountListJson will return its MD5 hash
     * rather than the value given here.
     */
    private void storeQQAccount(String qq, String password) {
        if (StringUtils.isEmpty(qq) || StringUtils.isEmpty(password)) {
            return;
        }
        AccountInfo account = new AccountInfo();
        account.qq = qq;
        account.password = password;

        BrowserEngine.getInstance().getAccountManager().saveQQAccount(account);
    }

    /**
     * True only when the URL parses and its host equals one of the two listed names, ignoring
     * case. Subdomains do not match. Empty, malformed or hostless URLs give false.
     */
    private boolean isBookHost(String url) {
        boolean b = false;
        if (!TextUtils.isEmpty(url)) {
            String host = null;
            try {
                URL u = new URL(url);
                host = u.getHost();
            } catch (Exception e) {
                return b;
            }

            if (host == null) {
                return b;
            }

            if (host.equalsIgnoreCase("reader-test.example") || host.equalsIgnoreCase("video.example")) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Needs all of uin, sid, nickname, head, loginkey, skey and A2. If any is missing, parsing
     * aborts and no state changes. The account becomes current before onLoginSuccess is called
     * with it.
     */
    private void applyLoginInfo(String arg) {
        
        if (StringUtils.isEmpty(arg)) {
            return;
        }

        AccountInfo account = new AccountInfo();
        try {
            JSONObject jsonObject = new JSONObject(arg);
            account.qq = (String)jsonObject.get("uin");
            account.sid = (String)jsonObject.get("sid");
            account.nickName = UrlUtils.decode((String) jsonObject.get("nickname"));
            account.iconUrl = (String) jsonObject.get("head");
            account.password = "";
            account.stWxWeb = jsonObject.getString("loginkey");
            account.skey = jsonObject.getString("skey");
            account.A2 = jsonObject.getString("A2");
        } catch (Exception e) {
            return;
        }

        if (StringUtils.isEmpty(account.nickName)) {
            account.nickName = account.qq;
        }
        BrowserEngine.getInstance().getAccountManager().setCurrentAccount(account);
        BrowserEngine.getInstance().getLoginManager().onLoginSuccess(account);
    }

    /**
     * Returns null unless uin, nickname and sid are all non-empty. A null skey, head or loginkey
     * is left out, because org.json's put with a null value removes the key.
     */
    private String buildSessionJson(AccountInfo account) {
        if (account != null) {
            String uin = account.qq;
            String nickName = account.nickName;
            String sid = account.sid;
            String head = account.iconUrl;
            String skey = account.skey;
            String stWxWeb = account.stWxWeb;
            if (StringUtils.isEmpty(uin) || StringUtils.isEmpty(nickName) || StringUtils.isEmpty(sid)) {
                return null;
            }

            try {
                JSONObject json = new JSONObject();
                json.put("uin", uin);
                json.put("nickname", UrlUtils.escape(nickName));
                json.put("sid", sid);
                json.put("head", head);
                json.put("skey", skey);
                json.put("loginkey", stWxWeb);
                return json.toString();
            } catch (Throwable th) {}
        }
        return null;
    }

    /**
     * An empty uin lists every account; otherwise the result holds only the first account whose qq
     * equals uin, ignoring case. Each entry carries res 0. Returns null for an empty list, no
     * match or any exception.
     */
    private String buildAccountListJson(String uin) {
        JSONArray jarray = null;
        try {
            ArrayList<AccountInfo> alAccount = BrowserEngine.getInstance().getAccountManager().getAccountList();
            if (alAccount == null || alAccount.size() <= 0) {
                return null;
            }

            if (StringUtils.isEmpty(uin)) {
                // Walking from the last index puts the array in reverse of the manager's list
                // order.
                for (int i = alAccount.size() - 1; i >= 0; i--) {
                    if (jarray == null) {
                        jarray = new JSONArray();
                    }

                    AccountInfo info = alAccount.get(i);
                    String password = info.password;

                    if (!StringUtils.isEmpty(info.password)) {
                        // "QQBrowserMd5abc" is returned as "abc", a non-empty unprefixed password
                        // is returned as its MD5 hash, and an empty or null password is passed
                        // through unchanged.
                        if (password.startsWith(md5Prefix)) {
                            password = password.substring(md5Prefix.length());
                        } else {
                            password = Md5Utils.getMD5(password);
                        }
                    }

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("res", 0);
                    jsonObj.put("uin", info.qq);
                    jsonObj.put("password", password);
                    jsonObj.put("head", info.iconUrl);
                    jsonObj.put("nickname", info.nickName);
                    jarray.put(jsonObj);

                }
            } else {
                for (AccountInfo info : alAccount) {
                    if (info.qq.equalsIgnoreCase(uin)) {
                        if (jarray == null) {
                            jarray = new JSONArray();
                        }
                        String password = info.password;
                        if (!StringUtils.isEmpty(info.password)) {
                            if (password.startsWith(md5Prefix)) {
                                password = password.substring(md5Prefix.length());
                            } else {
                                password = Md5Utils.getMD5(password);
                            }
                        }
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("res", 0);
                        jsonObj.put("uin", info.qq);
                        jsonObj.put("password", password);
                        jsonObj.put("head", info.iconUrl);
                        jsonObj.put("nickname", info.nickName);
                        jarray.put(jsonObj);
                        // Stops at the first match, so at most one entry is returned.
                        break;
                    }
                }
            }

            if (jarray != null) return jarray.toString();
        } catch (Exception e) {}
        return null;
    }
    
    public static void jsCallsetQCookies(String name, String value, String domain, String path, int day) {

        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(domain)) {
            return;
        }

        String urlDomain = domain;
        if (domain.startsWith(".")) {
            urlDomain = domain.substring(1);//去掉第一级域名最前面的点
        }

        URL u = null;
        try {
            u = new URL("http://www." + urlDomain);
        } catch (MalformedURLException e) {
            return;
        }
        if(!UrlUtils2.isTrustedUrl(u.toString(), false))
            return;

        // A fixed English locale and GMT zone keep the day names, month names and zone label in
        // cookie format whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(NETSCAPE_COOKIE_DATE_FORMAT, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar now = Calendar.getInstance();
        // The expiry is now plus day days, so a negative day gives an expiry in the past.
        now.add(Calendar.DAY_OF_MONTH, day);
        Date cookieDate = now.getTime();
        String dateString = sdf.format(cookieDate);
        String cookie = name + "=" + value + "; domain=" + domain + "; path=" + path + ";expires=" + dateString;

        EngineConfig.getInstance().setCookie(u.toString(), cookie);
    }

    /**
     * Writes the current sid as a "sid" cookie on five fixed domains, each lasting 180 days. Each
     * write goes through jsCallsetQCookies, so an empty sid writes nothing and each domain gets
     * its own trust check. With no current account, nothing is written.
     */
    public void setQCookies() {
        if(hasLoginPermission()) {
            AccountManager2 account = BrowserEngine.getInstance().getAccountManager();
            AccountInfo   session = account.getCurrentAccount();
            if(session != null){
                setQCookies("sid",session.sid,".portal.example", "/;", 180);
                setQCookies("sid",session.sid,".search.example", "/;", 180);
                setQCookies("sid",session.sid,".appstore.example", "/;", 180);
                setQCookies("sid",session.sid,".social.example", "/;", 180);
                setQCookies("sid",session.sid,".answers.example", "/;", 180);
            }
        }
    }

    public void setQCookies(String name, String value, String domain, String path, int day) {
        if(hasLoginPermission()) {
            jsCallsetQCookies(name,value,domain,path,day);
        }
    }

    /**
     * Returns the engine's cookie string for the given URL.
     */
    public String getQCookies(String url) {
        if(!hasLoginPermission()) {
            return null;
        }
        return EngineConfig.getInstance().getCookie(url);
    }
 
    /**
     * Returns a one-element JSON array for the account matching uin, or null.
     */
    public String getQQInfo(String uin) {// 根据uin获取帐号信息
        if (!hasJsPermission()) {
            return null;
        }
        buildAccountListJson(uin);
        return buildAccountListJson(uin);
    }

    public void saveQQInfo(String qq, String password) {
        if (hasJsPermission()) {
            storeQQAccount(qq, password);
        }
    }

    /**
     * WeChat accounts report openid as "uin" and access_token as "token" with type 2; all other
     * accounts report qq and sid with type 1. Returns null when the uin, qbid or token is empty.
     */
    private String buildAccountJson(AccountInfo info) {
        if (info == null) {
            return null;
        }
        
        String qbid = info.qbId;
        String qq = null;
        String password = null;
        String nickName = info.nickName;
        String iconUrl = info.iconUrl;
        int loginType = 0;
        if (info.isWXAccount()) {
            qq = info.openid;
            password = info.access_token;
            loginType = typeWx;
        } else {
            qq = info.qq;
            password = info.sid;
            loginType = typeQq;
        }

        if (TextUtils.isEmpty(qq) || TextUtils.isEmpty(qbid) || TextUtils.isEmpty(password)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("qbid", qbid);
            json.put("uin", qq);
            json.put("token", password);
            json.put("nickname", nickName);
            json.put("head", iconUrl);
            json.put("type", loginType);
            return json.toString();
        } catch (Throwable th) {}
        return null;
    }
    
    /**
     * Bound to the main looper, so message handling runs on the main thread. Message codes other
     * than 1 and 2 are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 1://清除信息
                // The account manager clears its state before the login manager is told about the
                // logout.
                BrowserEngine.getInstance().getAccountManager().logout();
                BrowserEngine.getInstance().getLoginManager().onLogout();
                break;
            case 2:
                BrowserEngine.getInstance().getAccountManager().switchUser(); // the account window, where the user signs in
                break;
            }
            
        };
    };
    
    private String getSyncTimeText() {
        AppSettings setting = BrowserEngine.getInstance().getPreferences();
        long time = setting.getLastSyncTime();
        String syncTimeText = "";
        // Zero means no sync has been recorded, so the text stays empty.
        if (time != 0) {
            syncTimeText = StringUtils.dataFormatTranslator(time, ResourceHelper.getString(R.string.s6));
        }

        return syncTimeText;
    }
    
    /**
     * Sends {"res":0 or -1,"time":text} to the page's callback. With JSON arguments supported the
     * script is javascript:(cb.call(this,{"res":0,"time":""})). Otherwise the object is passed as
     * a string with its quotes escaped: javascript:(cb.call(this,"{\"res\":0,\"time\":\"\"}")).
     * Any exception is swallowed, and the callback is then not called.
     */
    void notifySyncResult(boolean success, String callback) {
        try {
            AppSettings setting = BrowserEngine.getInstance().getPreferences();
            long time = setting.getLastSyncTime();
            String syncTimeText = "";
            if (time != 0) {
                syncTimeText = StringUtils.dataFormatTranslator(time, ResourceHelper.getString(R.string.s6));
            }

            JSONObject json = new JSONObject();
            json.put("res", success ? 0 : -1);
            json.put("time", syncTimeText);

            String script = "javascript:(" + callback + ".call(this," + json.toString() + "))";
            if (!EngineConfig.getInstance().isJsonArgSupported()) {
                script = "javascript:(" + callback + ".call(this,\"" + json.toString().replace("\"", "\\\"") + "\"))";
            }
            jsHost.loadUrl(script);

        } catch (Exception e) {}
    }
}
