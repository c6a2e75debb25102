package com.tencent.mtt.base.account;

import java.io.Serializable;

import android.text.TextUtils;

/**
 * One signed-in (or remembered) account: a QQ account (mType 1, keyed by qq, tickets sid/A2/skey) or
 * a WeChat account (mType 2, keyed by openid, tokens access_token/refresh_token). Stored serialized
 * by AccountManager.
 */
public class AccountInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final byte TYPE_QQ = 1;
    public static final byte TYPE_WX = 2;
    /** A WeChat refresh token lasts 30 days from when it was issued. */
    public static final long REFRESH_TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000;

    public byte mType = TYPE_QQ;
    /** No one signed in is the default user, the id that logout stores and loadAccounts skips. */
    public String qq = AccountManager.DEFAULT_USER_KEY;
    public String password = "";
    public String nickName = "";
    public String iconUrl = "";
    public String sid = "";
    public String A2 = "";
    public String skey = "";
    public String stWxWeb = "";
    public String qbId = "";
    public boolean loginFlag = false;

    public String access_token = "";
    /** Absolute expiry time of access_token, in milliseconds, as a decimal string. */
    public String expires_in = "";
    public String refresh_token = "";
    public long refresh_token_setTime = -1;
    public String openid = "";
    public String scope = "";
    public String unionid = "";
    public int sex = 0;
    public String language = "";
    public String city = "";
    public String province = "";
    public String country = "";
    public String provilege = "";

    public boolean isWXAccount()
    {
        return mType == TYPE_WX;
    }

    public boolean isQQAccount()
    {
        return mType == TYPE_QQ;
    }

    public String getQQorWxId()
    {
        return isWXAccount() ? openid : qq;
    }

    public String getQQorWxToken()
    {
        return isWXAccount() ? access_token : A2;
    }

    public boolean isLogined()
    {
        if (TextUtils.isEmpty(getQQorWxId()))
            return false;
        if (isWXAccount())
            return !TextUtils.isEmpty(access_token);
        return !TextUtils.isEmpty(sid) || !TextUtils.isEmpty(A2);
    }

    /** Milliseconds left before access_token expires; 0 once expired or unknown. */
    public long getATokenValidateTimeGap()
    {
        long expiry;
        try
        {
            expiry = Long.parseLong(expires_in);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
        return Math.max(0, expiry - System.currentTimeMillis());
    }

    public boolean isAccessTokenValidate()
    {
        return !TextUtils.isEmpty(access_token) && getATokenValidateTimeGap() > 0;
    }

    public boolean isRefreshTokenValidate()
    {
        return !TextUtils.isEmpty(refresh_token) && refresh_token_setTime > 0
                && System.currentTimeMillis() - refresh_token_setTime < REFRESH_TOKEN_LIFE;
    }
}
