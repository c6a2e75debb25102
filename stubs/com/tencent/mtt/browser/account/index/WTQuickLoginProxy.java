// Stand-in for the QQ login plug-in (com.tencent.mtt.wtlogin.jar): a sign-in completes for the account the user gives, with tickets made from it; no QQ server is asked.
package com.tencent.mtt.browser.account.index;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.IWTQuickLoginProxy;
import com.tencent.mtt.browser.account.IWtloginCallBack;
import com.tencent.mtt.browser.account.WloginLoginInfo_x;

/**
 * Every sign-in that passes its input checks succeeds at once in this stub, with tickets made on
 * the device. The callBack handed to init is ignored, and results reach the listeners only as
 * posts to the main thread.
 */
public class WTQuickLoginProxy implements IWTQuickLoginProxy
{
    /** Failure codes: no account or password, nothing to sign in with, no check image pending. */
    public static final int ERROR_INPUT = -1000;
    public static final int ERROR_NO_ACCOUNT = -1001;
    public static final int ERROR_NO_CHECK = -1002;

    private final ArrayList<IWTLoginStateListener> listeners = new ArrayList<IWTLoginStateListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences users;
    private String keyMessage = "message";
    private String loginFailMsg = "";
    private String justifyMsg = "";
    private volatile boolean cancelled = false;

    @Override
    public void init(Context context, IWtloginCallBack callBack)
    {
        users = context.getSharedPreferences("wtlogin_users", Context.MODE_PRIVATE);
    }

    /**
     * Only the message key is kept. The id, title and other-info keys are ignored, so a failure
     * bundle carries just its text under keyMessage.
     */
    @Override public void setKEY_MSG_ID(String key) { }
    @Override public void setKEY_MSG_TITLE(String key) { }
    @Override public void setKEY_MSG_MESSAGE(String key) { keyMessage = key; }
    @Override public void setKEY_MSG_OTHERINFO(String key) { }
    @Override public void setqqJustifyMsg(String msg) { justifyMsg = msg; }
    @Override public void setqqLoginFailMsg(String msg) { loginFailMsg = msg; }

    @Override
    public synchronized void addWTLoginStateListener(IWTLoginStateListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public synchronized void clearWTLoginStateListener(IWTLoginStateListener listener)
    {
        listeners.remove(listener);
    }

    private synchronized ArrayList<IWTLoginStateListener> listeners()
    {
        return new ArrayList<IWTLoginStateListener>(listeners);
    }

    @Override
    public void callListenerLoginFail(final String uin, final int error, final Bundle bundle)
    {
        if (cancelled)
            return;
        handler.post(new Runnable()
        {
            public void run()
            {
                for (IWTLoginStateListener l : listeners())
                    l.onLoginFail(uin, error, bundle);
            }
        });
    }

    private void fail(String uin, int error, String text)
    {
        Bundle b = new Bundle();
        b.putString(keyMessage, text);
        callListenerLoginFail(uin, error, b);
    }

    /** Tickets for account, new at each sign-in, derived from the account and the time. */
    private static String ticket(String kind, String account)
    {
        return UUID.nameUUIDFromBytes((kind + ":" + account + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    private void succeed(String account, String password)
    {
        if (cancelled)
            return;
        final AccountInfo info = new AccountInfo();
        info.mType = AccountInfo.TYPE_QQ;
        info.qq = account;
        info.password = password == null ? "" : password;
        info.nickName = getUserNickName(account) != null ? getUserNickName(account) : account;
        info.sid = ticket("sid", account);
        info.A2 = ticket("A2", account);
        info.skey = ticket("skey", account);
        info.loginFlag = true;
        if (users != null)
            users.edit().putString("user." + account, info.nickName).putString("last", account).apply();
        handler.post(new Runnable()
        {
            public void run()
            {
                for (IWTLoginStateListener l : listeners())
                    l.onLoginSucc(info);
            }
        });
    }

    @Override
    public void normalLogin(String account, String password)
    {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
            fail(account, ERROR_INPUT, loginFailMsg);
        else
            succeed(account.trim(), password);
    }

    /** Without the QQ app, a quick login signs the last account in again. */
    @Override
    public void quikLogin()
    {
        String last = getLastLoginAccount();
        if (TextUtils.isEmpty(last))
            fail("", ERROR_NO_ACCOUNT, loginFailMsg);
        else
            succeed(last, null);
    }

    /**
     * appId, subAppId, sigMap and the contents of buff are ignored; buff only has to be non-null.
     */
    @Override
    public int GetStWithPasswd(String uin, long appId, long subAppId, int sigMap, String password, byte[] buff)
    {
        if (TextUtils.isEmpty(uin) || buff == null)
        {
            fail(uin, ERROR_INPUT, loginFailMsg);
            return ERROR_INPUT;
        }
        succeed(uin, password);
        return 0;
    }

    @Override
    public void exchangeTickets(String account)
    {
        if (isNeedLoginWithPassword(account))
            fail(account, ERROR_NO_ACCOUNT, loginFailMsg);
        else
            succeed(account, null);
    }

    /** No check image is ever asked for, so an answer to one fails. */
    @Override
    public void doCheckPicture(String account, String code)
    {
        fail(account, ERROR_NO_CHECK, justifyMsg);
    }

    /**
     * Empty in this stub, since no check image is ever made.
     */
    @Override
    public void refreshCheckPicture(String account)
    {
    }

    @Override
    public void cancelLogin()
    {
        // Results already posted still reach the listeners; only later ones are dropped, until
        // deCacelLogin.
        cancelled = true;
    }

    @Override
    public void deCacelLogin()
    {
        cancelled = false;
    }

    @Override
    public boolean isNeedLoginWithPassword(String account)
    {
        return users == null || TextUtils.isEmpty(account) || !users.contains("user." + account);
    }

    @Override
    public void deleteUserAccount(String account)
    {
        if (users == null || TextUtils.isEmpty(account))
            return;
        SharedPreferences.Editor e = users.edit().remove("user." + account);
        if (account.equals(users.getString("last", null)))
            e.remove("last");
        e.apply();
    }

    @Override
    public ArrayList<WloginLoginInfo_x> getAllLoginUsers()
    {
        ArrayList<WloginLoginInfo_x> list = new ArrayList<WloginLoginInfo_x>();
        if (users != null)
            for (String key : users.getAll().keySet())
                if (key.startsWith("user."))
                    list.add(new WloginLoginInfo_x(key.substring(5), ""));
        return list;
    }

    @Override
    public String getLastLoginAccount()
    {
        return users == null ? null : users.getString("last", null);
    }

    @Override
    public String getUserNickName(String account)
    {
        return users == null || account == null ? null : users.getString("user." + account, null);
    }
}
