package com.tencent.mtt.browser.account;

import java.io.Serializable;

/** A QQ account that the login plug-in remembers: its number and its picture's address. */
public class WloginLoginInfo_x implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String mAccount;
    public String mFaceUrl;

    public WloginLoginInfo_x(String account, String faceUrl)
    {
        mAccount = account;
        mFaceUrl = faceUrl;
    }
}
