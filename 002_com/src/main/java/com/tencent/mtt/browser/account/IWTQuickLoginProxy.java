package com.tencent.mtt.browser.account;

import java.util.ArrayList;

import android.content.Context;
import android.os.Bundle;

/**
 * The QQ login plug-in (loaded by DexPluginLoader from com.tencent.mtt.wtlogin.jar): signs a QQ
 * number in with its password or through the QQ app, remembers the numbers signed in and tells the
 * listeners how each sign-in ends.
 */
public interface IWTQuickLoginProxy
{
    void init(Context context, IWtloginCallBack callBack);

    /** Keys under which failures put their message id, title, text and other details into the bundle. */
    void setKEY_MSG_ID(String key);

    void setKEY_MSG_TITLE(String key);

    void setKEY_MSG_MESSAGE(String key);

    void setKEY_MSG_OTHERINFO(String key);

    /** Text of a failed check-image answer, and of a failed sign-in. */
    void setqqJustifyMsg(String msg);

    void setqqLoginFailMsg(String msg);

    void addWTLoginStateListener(IWTLoginStateListener listener);

    void clearWTLoginStateListener(IWTLoginStateListener listener);

    void callListenerLoginFail(String uin, int error, Bundle bundle);

    /** Signs account in with its password. */
    void normalLogin(String account, String password);

    /** Signs in through the QQ app, which answers the browser's activity with request code 130. */
    void quikLogin();

    /** Finishes a quick login with the ticket buffer the QQ app gave for uin. */
    int GetStWithPasswd(String uin, long appId, long subAppId, int sigMap, String password, byte[] buff);

    /** Fetches fresh tickets for a remembered account. */
    void exchangeTickets(String account);

    /** Answers the check image with code. */
    void doCheckPicture(String account, String code);

    void refreshCheckPicture(String account);

    void cancelLogin();

    /** Lets sign-ins report again after cancelLogin. */
    void deCacelLogin();

    boolean isNeedLoginWithPassword(String account);

    void deleteUserAccount(String account);

    ArrayList<WloginLoginInfo_x> getAllLoginUsers();

    String getLastLoginAccount();

    String getUserNickName(String account);
}
