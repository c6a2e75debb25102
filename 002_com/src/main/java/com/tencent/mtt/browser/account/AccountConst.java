package com.tencent.mtt.browser.account;

/**
 * Application ids of the sign-in services. The real ids belong to the publisher's accounts with
 * those services; these placeholders stand in their place.
 */
public class AccountConst
{
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    public static final String WX_SECRET = "YOUR_WX_APP_SECRET";
    public static final long QQ_FAST_LOGIN_APPID = 0L;
}
