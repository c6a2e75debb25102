/*
 * Fans account events out to registered listeners on the main thread and lazily loads the
 * quick-login proxy from a plugin. Each public notify, add and remove method only posts a message
 * to a handler on the main looper, so NotifyHandler reads and changes the listener list there, in
 * the order the calls were made. A listener added or removed from inside a callback therefore
 * takes effect after the current broadcast finishes instead of changing the list while it is
 * iterated.
 */
package com.tencent.mtt.browser.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;

import java.util.ArrayList;

public class AccountNotifier
{
    /**
     * Message codes used only between the public methods and NotifyHandler.
     */
    private final int MSG_NOTIFY_ACCOUNT = 1;
    private final int MSG_NOTIFY_START = 2;
    private final int MSG_NOTIFY_END = 3;
    private final int MSG_ADD_LISTENER = 4;
    private final int MSG_REMOVE_LISTENER = 5;
    private NotifyHandler handler;
    /**
     * Changed by NotifyHandler on the main thread; duplicates are skipped on add.
     */
    ArrayList<AccountActionListener> listeners;
    IWTQuickLoginProxy quickLoginProxy = null;

    /**
     * Created on the first call and cached afterwards; if the plugin can't supply an object of the
     * right type the method returns null and tries again on the next call.
     */
    public IWTQuickLoginProxy getQuickLoginProxy()
    {
        if (quickLoginProxy == null)
        {
            Object obj = DexPluginLoader.newInstance("com.tencent.mtt.wtlogin.jar", "com.tencent.mtt.browser.account.index.WTQuickLoginProxy", 0);
            if (obj != null && obj instanceof IWTQuickLoginProxy)
            {
                quickLoginProxy = (IWTQuickLoginProxy) obj;
            }
            if (quickLoginProxy != null)
            {
                // The proxy is already cached, so if setup fails with NoSuchMethodError it is
                // still returned, with only the steps before the missing method done.
                try
                {
                    quickLoginProxy.init(BrowserEngine.getInstance().getContext(), new IWtloginCallBack()
                    {
                        @Override
                        public void deleteUser(String account)
                        {
                            // The plugin asks the browser to forget an account through the account
                            // manager.
                            BrowserEngine.getInstance().getAccountManager().removeAccount(account);
                        }

                        @Override
                        public void startActivityForResult(Intent intent, int requestCode)
                        {
                            // Requests made while no activity is current are dropped.
                            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                            if (activity != null)
                            {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    });
                    // Tells the plugin which bundle keys to use for result fields; the title and
                    // message keys match those onLoginResult reads.
                    quickLoginProxy.setKEY_MSG_ID(ResourceHelper.getStringById(R.string.ao6));
                    quickLoginProxy.setKEY_MSG_TITLE(ResourceHelper.getStringById(R.string.ao4));
                    quickLoginProxy.setKEY_MSG_MESSAGE(ResourceHelper.getStringById(R.string.ao3));
                    quickLoginProxy.setKEY_MSG_OTHERINFO(ResourceHelper.getStringById(R.string.ao5));
                    quickLoginProxy.setqqJustifyMsg(ResourceHelper.getStringById(R.string.a7a));
                    quickLoginProxy.setqqLoginFailMsg(ResourceHelper.getStringById(R.string.a79));
                }
                catch (NoSuchMethodError e)
                {

                }
            }
        }
        return quickLoginProxy;
    }

    public AccountNotifier()
    {
        // The handler is tied to the main looper whichever thread builds the notifier, so every
        // callback arrives there.
        handler = new NotifyHandler(Looper.getMainLooper());
        listeners = new ArrayList<AccountActionListener>();
    }

    public void notifyAccountChanged(AccountInfo info)
    {
        // The info object is handed to each listener as is, on the main thread.
        Message msg = handler.obtainMessage(MSG_NOTIFY_ACCOUNT);
        msg.obj = info;
        handler.sendMessage(msg);
    }

    public void addListener(AccountActionListener listener)
    {
        // Adding takes effect only when the main thread handles this message; because messages run
        // in order, a notify sent after this call from the same thread reaches the new listener.
        Message msg = handler.obtainMessage(MSG_ADD_LISTENER);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    public void notifyStart()
    {
        handler.sendEmptyMessage(MSG_NOTIFY_START);
    }

    public void removeListener(AccountActionListener listener)
    {
        Message msg = handler.obtainMessage(MSG_REMOVE_LISTENER);
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    public void notifyEnd()
    {
        handler.sendEmptyMessage(MSG_NOTIFY_END);
    }

    private class NotifyHandler extends Handler
    {
        public NotifyHandler(Looper looper)
        {
            super(looper);
        }

        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_NOTIFY_ACCOUNT:
                    AccountInfo info = (AccountInfo) msg.obj;
                    // Each broadcast walks the list in insertion order; with no listeners nothing
                    // happens.
                    if (listeners != null && listeners.size() > 0)
                    {
                        for (AccountActionListener listener : listeners)
                        {
                            listener.onAccountLoaded(info);
                        }
                    }
                    break;
                case MSG_NOTIFY_START:
                    if (listeners != null && listeners.size() > 0)
                    {
                        for (AccountActionListener listener : listeners)
                        {
                            listener.onReady();
                        }
                    }
                    break;
                case MSG_NOTIFY_END:
                    if (listeners != null && listeners.size() > 0)
                    {
                        for (AccountActionListener listener : listeners)
                        {
                            listener.onDismiss();
                        }
                    }
                    break;
                case MSG_ADD_LISTENER:
                    AccountActionListener listener = (AccountActionListener) msg.obj;
                    // A listener already present is not added again, so it gets each event once.
                    if (listeners != null && (!listeners.contains(listener)))
                    {
                        listeners.add(listener);
                    }
                    break;
                case MSG_REMOVE_LISTENER:
                    listener = (AccountActionListener) msg.obj;
                    // Removing a listener that is not registered changes nothing.
                    if (listeners != null && listeners.contains(listener))
                    {
                        listeners.remove(listener);
                    }
                    break;
            }
        }
    }

}
