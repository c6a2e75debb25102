/*
 * Drives a WX sign-in from an OAuth2 authorization request to a finished AccountInfo, then runs
 * follow-up server checks. sendAuthRequest hands a request to the SDK object wxApi, and
 * handleIntent passes SDK results to onResp. A granted code is exchanged for an access token over
 * HTTP on a new thread, then a WUP getQBId request is sent; its reply, routed by request type
 * through onWUPTaskSuccess, becomes an AccountInfo given to the login listener. A non-zero code in
 * that reply starts a combine check, and a non-zero check result starts a notification request
 * whose items trigger syncs. HTTP fetches run on one HandlerThread while the caller blocks; token
 * fields, the idle flag and the listener are shared across these steps.
 */
package com.tencent.mtt.browser.account;

import MTT.GroupNotificationID;
import MTT.GroupNotificationRequest;
import MTT.GroupNotificationResponse;
import MTT.GroupNotificationResponseItem;
import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.IdStruct;
import MTT.QBIdRequest;
import MTT.QBIdResponse;
import MTT.QBIdStruct;
import MTT.TokenStruct;
import MTT.WXCombineCheckRequest;
import MTT.WXCombineCheckResponse;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.http.ProxyFetcher;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the SDK event handler, for auth results, and as the WUP callback for every request
 * it sends, telling replies apart by the type set on each request.
 */
public class WXLoginProxy implements IWUPRequestCallBack, IWXAPIEventHandler {
    public static final String appId = AccountConst.WX_APPID;
    public static final String appSecret = AccountConst.WX_SECRET;;
    /**
     * Created lazily by getInstance; creating it also starts the worker thread and registers the
     * app with the SDK.
     */
    private static WXLoginProxy instance = null;
    
    private IWXAPI wxApi = null;
    
    /**
     * Placeholders until requestAccessToken overwrites them with the values from the token
     * response; handleQBIdResponse copies them into the new account.
     */
    String accessToken = "token-wait-for-replace";
    String openId = "openid-wait-for-replace";
    /**
     * Seconds from the token response, or -1 when unset; handleQBIdResponse turns it into an
     * absolute expiry in milliseconds, using 7200 when it is not positive.
     */
    long expireTime = -1;
    String refreshToken = "";
    
    /**
     * Looper thread that runs every fetchUrlSync download, one at a time in posting order.
     */
    private Handler workHandler = null;
    private Looper workLooper = null;
    private HandlerThread workThread = null;
    
    /**
     * Receives success and failure for the whole login chain; every notification is skipped while
     * it is null.
     */
    IWTLoginStateListener loginListener = null;
    
    /**
     * False from sendAuthRequest until onResp, so a timeout only reports failure while an auth
     * request is outstanding.
     */
    boolean idle = true;

    /**
     * Main-looper handler whose message 0, posted by scheduleTimeout, runs timeoutTask.
     */
    Handler timeoutHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                timeoutTask.run();
                break;
            }
        }
    };
    
    /**
     * Reports the same code as onAuthCancelled, so a timeout looks to the listener like a
     * cancelled authorization.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!idle && null != loginListener) {
                loginListener.onLoginFail("", -7643123, null);
            }
        }
    };
    
    /**
     * The worker thread must be started before getLooper, which waits until its looper exists; the
     * SDK object is created and registered only after the handler is ready.
     */
    public WXLoginProxy() {
        workThread = new HandlerThread("WxLoginProxy");
        workThread.start();
        workLooper = workThread.getLooper();
        workHandler = new Handler(workLooper);
        
        initApi();
        registerApp();
    }
    
    /**
     * Not synchronized: the first call creates the instance and its worker thread.
     */
    public static WXLoginProxy getInstance() {
        if (null == instance) {
            instance = new WXLoginProxy();
        }
        return instance;
    }
    
    /**
     * The SDK parses the intent and calls back onReq or onResp on this object.
     */
    public void handleIntent(Intent intent) {
        wxApi.handleIntent(intent, this);
    }
    
    /**
     * Synchronous refresh: it blocks the calling thread until the HTTP fetch on the worker thread
     * finishes, so it must not run on that worker thread. Missing inputs return without calling
     * the listener.
     */
    public void  refreshAccessToken(AccountInfo account, AccountResultListener listener) {
        
        if (null == account || !account.isWXAccount()
                                || TextUtils.isEmpty(account.refresh_token)) {
            return;
        }
        if (null == listener) {
            return;
        }
        
        // Refresh uses the stored refresh token and the app id only; unlike the code exchange, no
        // app secret is sent.
        StringBuilder sb = new StringBuilder();
        sb.append(WX_API).append("oauth2/").append("refresh_token").append("?");
        sb.append("appid").append("=").append(appId);
        sb.append("&").append("grant_type").append("=").append("refresh_token");
        sb.append("&").append("refresh_token").append("=").append(account.refresh_token);
        
        
        String url = sb.toString();
        
        // A failed fetch yields an empty string, which the JSON parser rejects, so a network error
        // lands in the byte 2 result below.
        String rsp = fetchUrlSync(url);
        
        // Every key must be present; a missing field throws JSONException and the account is
        // reported unchanged with result 2.
        try {
            JSONObject json = new JSONObject(rsp);
            
            String access_token = json.getString("access_token");
            long expires_in = json.getLong("expires_in");
            String refresh_token = json.getString("refresh_token");
            String openId = json.getString("openid");
            String scope = json.getString("scope");
            
            account.access_token = access_token;
            // Stored as an absolute time in milliseconds: expires_in 7200 at now gives now +
            // 7,200,000; zero or negative falls back to 7200 seconds.
            account.expires_in = 
                    Long.toString(((expires_in > 0 ? expires_in : 7200) * 1000)
                            + System.currentTimeMillis());
            
            // The set time is reset only when the server issues a different refresh token
            // (compared ignoring case) or none was ever recorded (negative), so a reused token
            // keeps its original age.
            if (!StringUtils.isStringEqualsIgnoreCase(refresh_token
                    , account.refresh_token)
                 ||  account.refresh_token_setTime < 0) {
                
                account.refresh_token_setTime = System.currentTimeMillis();
                account.refresh_token = refresh_token;
            }
            
            listener.onAccountResult(account, (byte) 0);
            
        } catch (JSONException e) {
            parseErrorResponse(rsp);
            listener.onAccountResult(account, (byte) 2);
        }
        
        
    }
    
    public void setLoginStateListener(IWTLoginStateListener listener) {
        loginListener = listener;
    }
    
    /**
     * Entry point for an authorization code; the exchange runs asynchronously and the result
     * arrives through the listener.
     */
    public void startLoginWithCode(String code) {
        requestAccessToken(code);
    }
    
    /**
     * Runs the fetch on workThread and blocks the caller for the answer. Calling it from
     * workThread itself would wait forever, because the task is queued behind the caller.
     * Interruption or a fetch exception returns an empty string.
     */
    String fetchUrlSync(final String url) {
        FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            public String fetchUrl() throws Exception {
                return ProxyFetcher.fetchText(url);    
            }
            @Override
            public String call() throws Exception {
                return fetchUrl();
            }
        });
        workHandler.post(future);
        
        String rsp = "";
        
        try {
            rsp = future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the method returns the
            // empty string.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e("WXLoginProxy", "fetch failed", e.getCause());
        }
        
        return rsp;
    }
    
    /**
     * Exchanges an authorization code for tokens; this request carries the app secret and
     * grant_type authorization_code.
     */
    private void requestAccessToken(final String code) {
        StringBuilder sb = new StringBuilder();
        sb.append(WX_API).append("oauth2/").append("access_token").append("?");
        sb.append("appid").append("=").append(appId);
        sb.append("&").append("code").append("=").append(code);
        sb.append("&").append("secret").append("=").append(appSecret);
        sb.append("&").append("grant_type").append("=").append("authorization_code");
        
        final String url = sb.toString();
        
        // A separate thread is needed because fetchUrlSync blocks, and the caller here may be the
        // main thread handling onResp.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                
                String rsp = fetchUrlSync(url);
                
                try {
                    JSONObject json = new JSONObject(rsp);
                    
                    String access_token = json.getString("access_token");
                    long expires_in = json.getLong("expires_in");
                    String refresh_token = json.getString("refresh_token");
                    String openId = json.getString("openid");
                    String scope = json.getString("scope");
                    
                    // These fields must be set before the WUP request goes out, because
                    // handleQBIdResponse reads them when the reply arrives.
                    accessToken = access_token;
                    WXLoginProxy.this.openId = openId;
                    refreshToken = refresh_token;
                    expireTime = expires_in;
                    
                    // The reply comes back through onWUPTaskSuccess or onWUPTaskFail with type
                    // WUP_REQUEST_QBID.
                    WUPRequest wup = buildQBIdRequest(openId, access_token);
                    WupSender.send(wup);
                    
                } catch (JSONException e) {
                    
                    // An empty or error response, with no access_token, ends the login here with
                    // code -7643122.
                    if (null != loginListener) {
                        loginListener.onLoginFail("", -7643122, null);
                    }
                    
                    parseErrorResponse(rsp);
                }
            }
        });
        
        t.start();
    }
    
    /**
     * Builds a getQBId request that pairs the openid and access token under the same key 2, in
     * both the id type and the token map.
     */
    private WUPRequest buildQBIdRequest(String openid, String token) {
        WUPRequest wup = new WUPRequest("idcenter4client", "getQBId", this);
        wup.setType(WUP_REQUEST_QBID);
        
        QBIdRequest qbidReq = new QBIdRequest();
        
        IdStruct idst = new IdStruct();
        idst.type = 2;
        idst.id = openid;
        qbidReq.idStruct = idst;
        
        HashMap< Integer, TokenStruct> tokens = new HashMap<Integer, TokenStruct>();
        TokenStruct tst = new TokenStruct();
        tst.token = token;
        
        tokens.put(2, tst);
        qbidReq.tokens = tokens;
        
        wup.put("stReq", qbidReq);
        
        return wup;
    }
    
    /**
     * The reply is handled by handleCombineCheckResult through the WUP_REQUEST_COMBINE_CHECK type.
     */
    private void sendCombineCheck() {
        WUPRequest wup = buildCombineCheckRequest();
        WupSender.send(wup);
    }
    
    private WUPRequest buildCombineCheckRequest() {
        WUPRequest wup = new WUPRequest("idcenter4client", "checkNeedCombine", this);
        wup.setType(WUP_REQUEST_COMBINE_CHECK);

        WXCombineCheckRequest combReq = new WXCombineCheckRequest();
        // Uses the openid stored by requestAccessToken, so it only makes sense after a token
        // exchange.
        combReq.a = openId;

        wup.put("stReq", combReq);

        return wup;
    }

    private static final String WX_API = "https://api.weixin.qq.com/sns/";
    
    /**
     * No binder is offered; this object is only used in-process as a WUP callback.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
    
    /**
     * Needs the BrowserEngine context, so BrowserEngine must be initialised before the first
     * getInstance.
     */
    private void initApi() {
        wxApi = WXAPIFactory.createWXAPI(BrowserEngine.getInstance().getContext(), appId, true);
    }
    
    public boolean registerApp() {
        return wxApi.registerApp(appId);
    }
    
    /**
     * Requests two scopes joined by a comma; the answer comes back asynchronously through
     * handleIntent and onResp.
     */
    public void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        StringBuilder sb = new StringBuilder();
        
        sb.append("snsapi_userinfo");
        sb.append(",").append("snsapi_friend");
        req.scope = sb.toString();
        
        req.state = "mtt_request";
        wxApi.sendReq(req);
        // Clears any timeout left from an earlier attempt; the caller starts a new one with
        // scheduleTimeout.
        timeoutHandler.removeMessages(0);
        idle = false;
    }
    
    void parseErrorResponse(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            int errcode = (Integer)json.get("errcode");
            String errmsg = (String)json.get("errmsg");
            
        } catch (JSONException e) {
        }
    }
    
    /**
     * Used for denial, user cancel and any other non-OK auth code alike, all reported as -7643123.
     */
    public void onAuthCancelled() {
        if (null != loginListener) {
            loginListener.onLoginFail("", -7643123, null);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // do nothing
    }
    
    /**
     * Restarts a 6000 ms timer; if onResp has not set idle by then, timeoutTask reports failure.
     */
    public void scheduleTimeout(){
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 6000);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Set before the null check, so any SDK response, even one that is ignored, disarms a
        // pending timeout.
        idle = true;
        if (null == resp) {
            return;
        }
        // Responses that are not SendAuth responses are ignored.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendResp = (SendAuth.Resp)resp;
            switch(sendResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onAuthCancelled();
                break;
            // Only ERR_OK continues the login; the code is exchanged for tokens on a new thread.
            case BaseResp.ErrCode.ERR_OK:
                
                startLoginWithCode(sendResp.code);
                
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onAuthCancelled();
                break;
            default:
                onAuthCancelled();
                break;
            }
        }
    }
    
    // a non-zero value means the account may need combining
    private void handleAuthCode(int errCode) {
        if (errCode != 0) {
            sendCombineCheck();
        }
    }
    
    /**
     * A non-zero flag b in the check reply triggers requestNotifications; otherwise the chain
     * stops silently.
     */
    private void handleCombineCheckResult(WUPResponseBase resp) {
        if (null == resp) {
            return;
        }
        
        WXCombineCheckResponse combResp = (WXCombineCheckResponse) resp.get("stRsp");
        if (null != combResp) {
            if (combResp.b != 0) {
                requestNotifications();
            }
        }
    }
    
    /**
     * A missing response, a missing stRsp body or missing info each end the login with code 0
     * through notifyLoginFail.
     */
    private void handleQBIdResult(WUPRequestBase request, WUPResponseBase resp) {
        if (null == resp) {
            notifyLoginFail();
            return;
        }
        
        QBIdResponse qbResp = (QBIdResponse) resp.get("stRsp");
        if (null == qbResp) {
            notifyLoginFail();
            return;        
        } else {
            if (null != qbResp.info) {
                handleQBIdResponse(qbResp);
            } else {
                notifyLoginFail();
            }
        }
    }
    
    /**
     * Turns the profile JSON string in info.c into an AccountInfo; an empty string fails with code
     * 0, unparseable JSON or any missing key fails with -7643122.
     */
    private void handleQBIdResponse(QBIdResponse resp) {
        if (null == resp) {
            return;
        }
        
        QBIdStruct qbId = resp.info;
        if (null != qbId) {
            if (TextUtils.isEmpty(qbId.c)) {
                notifyLoginFail();
                return;
            }
        } else {
            notifyLoginFail();
            return;
        }
        
        // ok, we got wxInfo, notify listeners
        try {
            // All listed keys, including the privilege array and unionid, are required; any absent
            // one throws JSONException.
            JSONObject json = new JSONObject(qbId.c);
            String openid = json.getString("openid");
            String nickname = json.getString("nickname");
            String sex = json.getString("sex");
            String language = json.getString("language");
            String city = json.getString("city");
            String province = json.getString("province");
            String country = json.getString("country");
            String headimgurl = json.getString("headimgurl");
            JSONArray privilegeArray = json.getJSONArray("privilege");

            for (int i = 0; i < privilegeArray.length(); i++) {
            }
            
            String unionid = json.getString("unionid");
            
            AccountInfo wxInfo = new AccountInfo();
            wxInfo.nickName = nickname;
            wxInfo.iconUrl = headimgurl;
            wxInfo.openid = openid;
            wxInfo.qbId = qbId.qbId;
            // Type 2 matches the id and token type used in the getQBId request.
            wxInfo.mType = 2;
            wxInfo.access_token = accessToken;
            wxInfo.refresh_token = refreshToken;
            wxInfo.unionid = unionid;
            
            // Converts seconds to an absolute millisecond time in place: 7200 at now gives now +
            // 7,200,000; zero or the initial -1 become 7200 first.
            if (expireTime <= 0) {
                expireTime = 7200;
            }
            
            expireTime *= 1000;
            expireTime += System.currentTimeMillis();
            wxInfo.expires_in = Long.toString(expireTime);
            wxInfo.refresh_token_setTime = System.currentTimeMillis();
            
            // The listener gets the account before the combine check starts, so login success does
            // not wait for the follow-up requests.
            if (null != loginListener) {
                loginListener.onLoginSucc(wxInfo);
            }
            
            // resp.c comes from the getQBId reply; handleAuthCode starts the combine check only
            // when it is non-zero.
            handleAuthCode(resp.c);
            
        } catch (JSONException e) {
            if (null != loginListener) {
                
                loginListener.onLoginFail("", -7643122, null);
                
            }
            parseErrorResponse(qbId.c);
        }
    }
    /**
     * Stored on each WUPRequest by setType and read back in onWUPTaskSuccess and onWUPTaskFail to
     * route replies.
     */
    private static final byte WUP_REQUEST_QBID               = 1;
    private static final byte WUP_REQUEST_COMBINE_CHECK      = 2;
    private static final byte WUP_REQUEST_NOTIFICATION       = 3;
    
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase resp) {
        // A null request or response fails the login even if it belonged to a combine or
        // notification request.
        if (null == request || null == resp) {
            notifyLoginFail();
            return;
        }
        
        // Unknown types fall through with no action.
        int type = request.getType();
        switch (type) {
        
        case WUP_REQUEST_QBID:
            
            handleQBIdResult(request, resp);
            
            break;
        case WUP_REQUEST_COMBINE_CHECK:
            
            handleCombineCheckResult(resp);
            
            break;
        case WUP_REQUEST_NOTIFICATION:
            
            handleNotificationResult(request, resp);
            
            break;
        }
    }
    
    /**
     * Asks for notification types 3 and 0 for the current account, with an empty old id.
     * getCurrentAccount must return an account, since its qbId, openid and access_token are read
     * directly.
     */
    private void requestNotifications() {
        WUPRequest wup = new WUPRequest("GroupNotification4Client", "requestNotification", this);
        
        GroupNotificationRequest notReq = new GroupNotificationRequest();
        GroupNotificationID tGNidOld = new GroupNotificationID();
        tGNidOld.b = new IDCenterIdStruct();
        tGNidOld.c = new HashMap<Integer, IDCenterTokenStruct>();
        notReq.e = tGNidOld;
        
        GroupNotificationID tGNidNew = new GroupNotificationID();
        AccountManager2 accMgr = BrowserEngine.getInstance().getAccountManager();
        AccountInfo info = accMgr.getCurrentAccount();
        tGNidNew.a = info.qbId;
        IDCenterIdStruct idStruct = new IDCenterIdStruct();
        idStruct.id = info.openid;
        idStruct.type = 2;
        tGNidNew.b = idStruct;
        HashMap<Integer, IDCenterTokenStruct> tokenMap = new HashMap<Integer, IDCenterTokenStruct>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
        tokenStruct.token = info.access_token;
        tokenMap.put(2, tokenStruct);
        tGNidNew.c = tokenMap;
        notReq.d = tGNidNew;
        notReq.a = 0;
        ArrayList<Integer> msgIds = new ArrayList<Integer>();
        msgIds.add(3);
        msgIds.add(0);
        notReq.b = msgIds;
        
        wup.put("stReq", notReq);
        
        wup.setType(WUP_REQUEST_NOTIFICATION);
        
        WupSender.send(wup);
    }
    
    /**
     * Reads the body under the key stResp. Items are acted on only when status a is 0 or -2, and
     * only items whose b is 0.
     */
    private void handleNotificationResult(WUPRequestBase request, WUPResponseBase resp) {
        if (null == request || null == resp || !resp.isSuccess()) {
            onNotificationDone();
            return;
        }
        
        GroupNotificationResponse notifResp = (GroupNotificationResponse) resp.get("stResp");
        if (null != notifResp && null != notifResp.b) {
            if (notifResp.a == 0 || notifResp.a == -2) {
                BrowserEngine engine = BrowserEngine.getInstance();
                AccountManager2 accMgr = engine.getAccountManager();
                for (Iterator<GroupNotificationResponseItem> iterator = notifResp.b.iterator(); iterator.hasNext();) {
                    GroupNotificationResponseItem item = iterator.next();
                    if (item.b == 0) {
                        // Each item type maps to a sync: 0 reloads novel chapters, 1 syncs
                        // bookmarks, 2 requests an account sync, 3 does both bookmark and account
                        // sync; other values are skipped.
                        switch (item.a) {
                        case 0:
                            NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(0);
                            break;
                        case 1:
                            engine.getBookmarkCache().sync(5);
                            break;
                        case 2:
                            accMgr.requestSync(3);
                            break;
                        case 3:
                            engine.getBookmarkCache().sync(5);
                            accMgr.requestSync(3);
                            break;
                        }
                    }
                }
            }
            // Status 0 does not reach onNotificationDone; -2, for example, processes the items and
            // then calls it.
            if (notifResp.a != 0) {
                onNotificationDone();   
            }
        } else {
            onNotificationDone();
        }
    }

    private void onNotificationDone() {
    }

    /**
     * Only a failed getQBId request affects the login; a failed combine check is dropped, and a
     * failed notification request calls onNotificationDone.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        if (null == request) {
            return;
        }
        
        switch (request.getType()) {
        
        case WUP_REQUEST_QBID:
            notifyLoginFail();
            
            break;
        case WUP_REQUEST_COMBINE_CHECK:
            
            break;
        case WUP_REQUEST_NOTIFICATION:
            onNotificationDone();
            
            break;
        }
    }
    
    /**
     * Reports failure with code 0, unlike the -7643122 parse failures and -7643123 cancellations
     * elsewhere.
     */
    private void notifyLoginFail() {
        if (null != loginListener) {
            loginListener.onLoginFail("", 0, null);
        }
    }

    
}
