package com.tencent.mtt.browser.pay;

import android.text.TextUtils;

/**
 * The session a payment runs under: the user's id and key, and the names under which the payment
 * service takes them (uin/skey for a QQ account, hy_gameid/wc_actoken for a WeChat one).
 */
public class SessionParams
{
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;

    public SessionParams(String openId, String openKey, String sessionId, String sessionType)
    {
        this.openId = openId;
        this.openKey = openKey;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    public boolean isValid()
    {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openKey) && !TextUtils.isEmpty(sessionId)
                && !TextUtils.isEmpty(sessionType);
    }
}
