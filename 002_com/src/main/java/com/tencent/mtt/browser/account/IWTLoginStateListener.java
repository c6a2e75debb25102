package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.base.account.AccountInfo;

/** Told how a QQ or WeChat sign-in ends, and when the server asks for a check image (captcha). */
public interface IWTLoginStateListener
{
    void onLoginSucc(AccountInfo account);

    /** bundle, when given, carries the failure text under the key set by setKEY_MSG_MESSAGE. */
    void onLoginFail(String uin, int error, Bundle bundle);

    void onShowCheckImage(Bitmap image);
}
