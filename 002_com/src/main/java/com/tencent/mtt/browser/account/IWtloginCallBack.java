package com.tencent.mtt.browser.account;

import android.content.Intent;

/** What the login plug-in asks of the browser: drop a user, or start an activity (the QQ app's quick login). */
public interface IWtloginCallBack
{
    void deleteUser(String account);

    void startActivityForResult(Intent intent, int requestCode);
}
