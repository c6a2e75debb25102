/*
 * Runs one payment through APMidasPayAPI. start stores the callback, session and config and
 * initializes the API, then prepareAndLaunch resolves a session on the main thread and launches
 * the payment 500 ms after its checks pass. Results come back through the IAPMidasPayCallBack
 * methods as messages on a main-looper handler. The handler maps 0 to onSuccess, -100 to
 * onNeedLogin and any other code to onError, then clears the callback so later messages reach no
 * one.
 */
package com.tencent.mtt.browser.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class PayLauncher implements IAPMidasPayCallBack {
    /**
     * Read by the handler at delivery time, so whichever callback is stored when a message is
     * handled is the one that receives it.
     */
    PayCallback callback;
    SessionParams loginInfo;
    PayConfig payConfig;

    /**
     * Bound to the main looper, so PayCallback methods always run on the main thread, whatever
     * thread the pay API reports on.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Examples: response code 0 calls onSuccess; -100, from the API or from a missing
            // session, calls onNeedLogin; -1, from a missing offer id, falls through to onError.
            switch (msg.what) {
                case 0:
                    if (callback != null) {
                        callback.onSuccess();
                        callback = null;
                    }
                    break;
                case -100:
                    if (callback != null) {
                        callback.onNeedLogin();
                        callback = null;
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError();
                        callback = null;
                    }
                    break;
            }
        }
    };

    /**
     * A passed session is used when valid. Otherwise the current account supplies one, and the
     * result is null when no one is logged in. QQ accounts give qq and skey with the strings "uin"
     * and "skey"; other accounts give sid and access_token with "hy_gameid" and "wc_actoken".
     */
    private SessionParams resolveLogin(SessionParams info) {
        AccountInfo accountInfo = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();

        if (info != null && info.isValid()) {
            return info;
        }

        // 未登陆
        if (accountInfo == null || !accountInfo.isLogined()) {
            return null;
        } else {
            if (accountInfo.isQQAccount()) {
                return new SessionParams(accountInfo.qq, accountInfo.skey, "uin", "skey");
            } else {
                return new SessionParams(accountInfo.sid, accountInfo.access_token,
                        "hy_gameid", "wc_actoken");
            }
        }
    }

    @Override
    public void MidasPayCallBack(APMidasResponse response) {
        // The response's result code becomes the message code unchanged.
        handler.sendEmptyMessage(response.resultCode);
    }

    @Override
    public void MidasPayNeedLogin() {
        // Uses the same code as the missing-session path, so both reach onNeedLogin.
        handler.sendEmptyMessage(-100);
    }

    void prepareAndLaunch(final Activity activity) {
        // Posted, so the account lookup and checks run on the main thread after any messages
        // already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final SessionParams params = resolveLogin(loginInfo);
                if (params == null) {
                    handler.sendEmptyMessage(-100);
                } else {
                    if (payConfig == null || TextUtils.isEmpty(payConfig.offerId)) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        // Launch waits 500 ms after the checks pass. The checked config is kept
                        // here, so a start call made in between does not change the config used.
                        final PayConfig config = payConfig;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchPay(activity, params, config);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * Coins use a game request; goods use a goods request carrying the token URL with tokenType 1.
     * Both get the same shared fields, and the discount fields are set to empty strings.
     */
    void launchPay(Activity activity, SessionParams params, PayConfig config) {
        APMidasBaseRequest request;
        if (config.isCoins) {
            request = new APMidasGameRequest();
        } else {
            APMidasGoodsRequest greq = new APMidasGoodsRequest();
            greq.goodsTokenUrl = config.tokenUrl;
            greq.tokenType = 1;
            request = greq;
        }
        request.offerId = config.offerId;

        request.openId = params.openId;
        request.openKey = params.openKey;
        request.sessionId = params.sessionId;
        request.sessionType = params.sessionType;

        request.zoneId = config.zoneId;
        request.pf = config.pf;
        request.pfKey = config.pfKey;
        request.acctType = config.acctType;
        request.saveValue = config.saveValue;
        request.resId = config.resId;
        request.isCanChange = config.enableModify;

        request.mpInfo.payChannel = config.payChannel;
        request.mpInfo.discountType = "";
        request.mpInfo.discountUrl = "";

        // The API reports back to this object through MidasPayCallBack or MidasPayNeedLogin.
        APMidasPayAPI.launchPay(activity, request, this);
    }

    /**
     * Perform pay
     *
     * @param loginData session to pay with; when null or invalid, the current account is used
     * @param payConfig pay configuration; when null or without offer id, the pay fails
     */
    public void start(Activity activity, SessionParams loginData, PayConfig payConfig, PayCallback callback) {
        // Each call replaces the stored callback, session and config. The API is initialized on
        // the calling thread before the posted checks run.
        this.callback = callback;
        this.loginInfo = loginData;
        this.payConfig = payConfig;
        APMidasPayAPI.init(activity);
        prepareAndLaunch(activity);
    }
}
