/*
 * Drives a login attempt through a small state machine and turns each state change into a UI event
 * on the main thread. Entry points gate on changeState(1), then hand the real work to subclass
 * hooks, most of them on a new background thread; subclasses report back through saveAccountInfo
 * and onLoginResult. changeState sends numbered events that dispatchMessage turns into the loading
 * prompt or the done, failed or dismiss handling. onLoginResult and showResultDialog present the
 * outcome and return the controller to idle once that dialog closes. Input method show and hide
 * notifications from the view manager are relayed to the UI callback.
 */
package com.tencent.mtt.browser.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.clipboard.FeatureFlags;

import java.util.ArrayList;

public abstract class AccountLoginController implements FeatureFlags.InputMethodListener
{
    protected Context context;
    /**
     * Optional UI sink; every use is null-checked, and setting it through setUiCallback also
     * resets the state.
     */
    protected WXLoginCallback uiCallback = null;
    /**
     * Optional receiver of prompt, done, failed and switch-account events; each call site checks
     * it for null.
     */
    protected LoginListener stateListener = null;
    // 0 idle, 1 started, 2 saving account info, 3 done, 4 failed
    protected byte loginState = 0;
    /**
     * Loading prompt shown while a login runs; created lazily and set back to null by
     * dismissDialog, so the next prompt is built for whichever activity is current then.
     */
    LoadingDialog quickDialog = null;
    /**
     * Source of input method events; the constructor registers this controller with it and
     * unregisterAccountListener removes it again.
     */
    FeatureFlags accountManager = null;
    /**
     * Text shown in the loading prompt; setTitle replaces it for prompts shown later.
     */
    public String title = ResourceHelper.getStringById(R.string.a6x);
    public boolean enabled = true;
    /**
     * Set true by the startNormalLogin worker and false by the cached and quick workers, each
     * before it calls the subclass hook.
     */
    protected boolean normalLogin = false;

    /**
     * Receives the main-thread events; the done, failed and switch-account calls come after the
     * loading prompt is dismissed, while onDialogShown follows the attempt to show it.
     */
    public static interface LoginListener
    {

        public abstract void onLoginCancelled();

        public abstract void onDialogShown();

        public abstract void onSwitchAccountEvent();

        public abstract void onLoginFailedEvent();

        public abstract void onLoginDoneEvent();

    }

    /**
     * Bound to the main looper and feeds every message code to dispatchMessage, so a code posted
     * here means the same as one passed to dispatchState.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message message)
        {
            AccountLoginController.this.dispatchMessage(message.what);
        }
    };
    /**
     * Registration with the view manager happens at construction, and unregisterAccountListener
     * undoes it.
     */
    public AccountLoginController(Context context)
    {
        this.context = context;
        accountManager = BrowserEngine.getInstance().getViewManager();
        accountManager.addInputMethodListener(this);
    }

    /**
     * Lets the subclass stop its work first, then forces idle, which dispatches the dismiss event
     * and closes the loading prompt.
     */
    public void cancelLogin()
    {
        onCancelLogin();
        changeState((byte) 0);
    }

    /**
     * Moves to the given state if the transition is allowed and returns whether it was.
     */
    public synchronized boolean changeState(byte newState)
    {
        // Allowed moves are 0 to 1, 1 to 2, 2 to 3, 1 or 2 to 4, and any state to 0; a refused
        // move leaves loginState unchanged. The dispatched event code differs from the state
        // number: entering 1 sends 0 (show prompt), 3 sends 1 (done), 4 sends 2 (failed), 0 sends
        // 4 (dismiss), and entering 2 sends nothing.
        boolean result = true;
        if (newState == 1)
        {
            if (loginState == 0)
            {
                // On the main thread the event handler runs right here, before loginState is
                // updated below and while this lock is held, so it still sees the old state.
                dispatchState(0);
            }
            else
            {
                result = false;
            }
        }
        else if (newState == 2)
        {
            // Entering the save step dispatches no event; the prompt stays up until the done or
            // failed event.
            if (loginState == 1)
            {

            }
            else
            {
                result = false;
            }
        }
        else if (newState == 3)
        {
            if (loginState == 2)
            {
                dispatchState(1);
            }
            else
            {
                result = false;
            }
        }
        else if (newState == 4)
        {
            // A failure is accepted both while logging in and while saving, so onLoginResult can
            // end either step.
            if (loginState == 1 || loginState == 2)
            {
                dispatchState(2);
            }
            else
            {
                result = false;
            }
        }
        else if (newState == 0)
        {
            // Idle is reachable from every state, even from idle, and each time it dismisses the
            // loading prompt.
            dispatchState(4);
        }
        else
        {
            // Unknown state numbers are refused.
            result = false;
        }
        if (result)
        {
            loginState = newState;
        }
        return result;
    }


    public void showMessage(int messageID)
    {
        // Empty strings make showResultDialog fall back to its default message, which the
        // type-specific text then replaces where there is one.
        showResultDialog(messageID, "", "");
    }

    protected void onLoginDone()
    {
        dismissDialog();
        if (stateListener != null)
        {
            stateListener.onLoginDoneEvent();
        }
    }

    protected void onLoginFailed()
    {
        dismissDialog();
        if (stateListener != null)
        {
            stateListener.onLoginFailedEvent();
        }
    }

    public void resetState()
    {
        // Drops any queued event codes 0 to 4 from an earlier attempt so they can't fire after the
        // reset, then returns to idle.
        mainHandler.removeMessages(3);
        mainHandler.removeMessages(2);
        mainHandler.removeMessages(0);
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(4);
        changeState((byte) 0);
    }

    /**
     * Compares the main looper with the calling thread's looper; a thread without a looper gets
     * null and counts as off the main thread, and any exception also yields false.
     */
    public boolean isMainThread()
    {
        try
        {
            if (Looper.getMainLooper() == Looper.myLooper())
            {
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * On the main thread the event runs at once; from any other thread the code is posted to
     * mainHandler instead.
     */
    public void dispatchState(int state)
    {
        if (isMainThread())
        {
            dispatchMessage(state);
        }
        else
        {
            // Removing a pending message with the same code first means repeated posts before the
            // main thread catches up deliver that event once.
            mainHandler.removeMessages(state);
            mainHandler.sendEmptyMessage(state);
        }
    }

    protected void onShowPrompt()
    {
        showQuickLoginDialog();
        if (stateListener != null)
        {
            stateListener.onDialogShown();
        }
    }

    protected void notifyUiEvent(int result)
    {
        if (uiCallback != null)
        {
            uiCallback.onResultDialogConfirmed(result);
        }
    }

    protected void notifyUiState(int state)
    {
        if (uiCallback != null)
        {
            uiCallback.onProgress(state);
        }
    }

    /**
     * Unlike the other start methods, the subclass hook runs on the caller's thread.
     */
    public void startLoginWithCredentials(String qq, String token)
    {
        if (changeState((byte) 1))
        {
            loginWithPassword(qq, token);
        }
    }

    public void startCachedLogin()
    {
        if (changeState((byte) 1))
        {
            // The subclass call runs off the main thread; its state events still reach the UI
            // because changeState routes them through dispatchState.
            new Thread(new Runnable()
            {
                public void run()
                {
                    normalLogin = false;
                    loginCachedInBackground();
                }
            }, "account-quick-normal").start();
        }
    }

    public void startQuickLogin()
    {
        if (changeState((byte) 1))
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    normalLogin = false;
                    loginQuickInBackground();
                }
            }, "account-quick-normal").start();
        }
    }

    public void startNormalLogin(final String token, final String uin)
    {
        if (changeState((byte) 1))
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    normalLogin = true;
                    loginWithToken(token, uin);
                }
            }, "account-login-normal").start();
        }
    }

    /**
     * Only accepted right after a start (state 1). The existence check runs on a worker thread; on
     * success the move to 3 sends the done event, otherwise a failure is reported on the main
     * thread.
     */
    public void saveAccountInfo(final String uin, final Object data)
    {
        if (changeState((byte) 2))
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    if (checkAccountExists(data))
                    {
                        changeState((byte) 3);
                    }
                    else
                    {
                        // Example: the bundle holds loginFailedPrefix under the key onLoginResult
                        // reads as the message. onLoginResult moves 2 to 4, code -7643122 has no
                        // special case and the bundle is non-null, so resultType is 2 and
                        // showResultDialog shows that text, or its default if the text is empty.
                        Runnable task = new Runnable()
                        {
                            public void run()
                            {
                                Bundle result = new Bundle();
                                result.putString(ResourceHelper.getStringById(R.string.ao3), LoginController.loginFailedPrefix);
                                onLoginResult(uin, -7643122, result);
                            }
                        };
                        mainHandler.post(task);
                    }
                }
            }, "account-save-info").start();
        }
    }

    /**
     * Main-thread mapping from event code to handler; codes other than 0 to 4 are ignored.
     */
    public void dispatchMessage(int what)
    {
        switch (what)
        {
            case 0:
                onShowPrompt();
                break;
            case 1:
                onLoginDone();
                break;
            case 2:
                onLoginFailed();
                break;
            case 3:
                // changeState never dispatches this code; resetState still clears it from the
                // queue.
                onSwitchAccount();
                break;
            case 4:
                dismissDialog();
                break;
        }
    }

    public void unregisterAccountListener()
    {
        // Undoes the constructor's registration, then asks the view manager to update.
        accountManager.removeInputMethodListener(this);
        accountManager.update();
    }

    /**
     * resultType 1 shows the success text, 3 its own fixed text, and 4 a green first button plus a
     * second button; any other type, such as 2, shows defaultMsg, or the fallback default when
     * that is empty.
     */
    public void showResultDialog(final int resultType, String result, String defaultMsg)
    {
        String msg = "";
        String btnText = ResourceHelper.getStringById(R.string.bd);

        String btn2Text = "";
        int btnType = ButtonType.DEFAULT;
        int btn2Type = ButtonType.DEFAULT;
        if (TextUtils.isEmpty(defaultMsg))
        {
            defaultMsg = ResourceHelper.getStringById(R.string.a75);
        }
        msg = defaultMsg;
        if (resultType == 1)
        {
            btnText = ResourceHelper.getStringById(R.string.bd);
            btnType = ButtonType.DEFAULT;
            msg = ResourceHelper.getStringById(R.string.a70);
        }
        else if (resultType == 3)
        {
            msg = ResourceHelper.getStringById(R.string.a74);
        }
        else if (resultType == 4)
        {
            btn2Text = ResourceHelper.getStringById(R.string.bb) + "5.0.2";
            btnText = ResourceHelper.getStringById(R.string.a72);
            btnType = ButtonType.GREEN;
            msg = ResourceHelper.getStringById(R.string.a7c) + "5.0.2";
        }
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(msg);
        builder.setTitle(null);
        builder.setButton1(btnText, btnType);
        builder.setCancelable(false);
        builder.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Clicks are told apart by view id: 100 goes to onResultDialogConfirmed and 101 to
                // onProgress, each with this dialog's result type.
                int id = v.getId();
                if (id == 100)
                {
                    notifyUiEvent(resultType);
                }
                else if (id == 101)
                {
                    notifyUiState(resultType);
                }
            }
        });
        if (!StringUtils.isEmpty(btn2Text))
        {
            builder.setButton2(btn2Text, btn2Type);
        }

        CommonDialog dialog = null;
        // Prefers the activity registered under 104, then 106, then 128; with none of them
        // available the dialog is built without an activity.
        Activity currentWindow = FunctionWindowManager.getInstance().getActivityById(104);
        if (currentWindow == null)
        {
            currentWindow = FunctionWindowManager.getInstance().getActivityById(106);
        }
        if (currentWindow == null)
        {
            currentWindow = FunctionWindowManager.getInstance().getActivityById(128);
        }
        if (currentWindow == null)
        {
            dialog = builder.build();
        }
        else
        {
            dialog = builder.build(currentWindow);
        }

        if (dialog != null)
        {
            dialog.setCancelable(true);
            // Dismissal returns a failed login to idle. Without this the controller would stay in
            // state 4, and every later changeState(1) would be refused. The dismissal comes a
            // looper turn later, so a login started meanwhile is left running.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    if (loginState == 4)
                        changeState((byte) 0);
                }
            });
            dialog.show();
        }
        else
        {
            // Without a dialog no dismissal will come to reset the state, so it returns to idle
            // now.
            changeState((byte) 0);
        }
    }

    private void showQuickLoginDialog()
    {
        // Without a current activity nothing is shown, yet onShowPrompt still reports the dialog
        // as shown afterwards.
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null)
        {
            // The existing dialog is reused while the field is set, so a repeat prompt does not
            // stack a second one.
            if (quickDialog == null)
            {
                quickDialog = new LoadingDialog(activity)
                {

                    public boolean onKeyDown(int keyCode, KeyEvent event)
                    {
                        boolean result = super.onKeyDown(keyCode, event);
                        // Key code 4 is back: after the dialog's own handling it cancels the whole
                        // login.
                        if (keyCode == 4)
                        {
                            cancelLogin();
                        }
                        return result;
                    }

                };
            }
            quickDialog.showLoading((Drawable) null, title);
            quickDialog.setCancelable(true);
            quickDialog.show();
        }
    }

    public void dismissDialog()
    {
        if (quickDialog != null)
        {
            quickDialog.dismiss();
            quickDialog = null;
        }
    }

    protected void onSwitchAccount()
    {
        dismissDialog();
        if (stateListener != null)
        {
            stateListener.onSwitchAccountEvent();
        }
    }

    public abstract void loginWithPassword(String token, String uin);

    public abstract void loginWithToken(String token, String uin);

    public abstract void removeAccount(String uin);

    public abstract void loginWithName(String openID);

    public abstract void loginQuickInBackground();

    public abstract void loginCachedInBackground();

    public abstract boolean checkAccountExists(Object data);

    public abstract boolean isAccountValid(String account);

    public abstract ArrayList<WloginLoginInfo_x> getSavedAccounts();

    public abstract int getLoginState();

    public abstract void onCancelLogin();

    /**
     * Reports a finished attempt. Every result, success codes included, first moves to state 4,
     * which fires the failed event and closes the prompt; that move is refused unless a login or
     * save is under way. The UI callback always gets the raw code.
     */
    public void onLoginResult(String id, int result, Bundle bundle)
    {
        String message = null;
        int resultType = 1;
        changeState((byte) 4);
        if (uiCallback != null)
        {
            uiCallback.onLoginResultReceived(id, result, bundle);
        }
        // Codes 1 and -7643129 keep type 1 (success text); -7643128 maps to 4, -7643123 to -1, and
        // any other code to 2 if a bundle came with it or -1 if not.
        if (result != 1 && result != -7643129)
        {
            if (result == -7643128)
            {
                resultType = 4;
            }
            else if (result == -7643123)
            {
                resultType = -1;
            }
            else if (bundle != null)
            {
                resultType = 2;
            }
            else
            {
                resultType = -1;
            }
        }
        // Type -1 shows no dialog, so no dismissal would later reset the state; it goes back to
        // idle directly.
        if (resultType != -1)
        {
            String resultTitle;
            if (bundle != null)
            {
                // These are the same title and message keys AccountNotifier hands to the
                // quick-login proxy.
                resultTitle = bundle.getString(ResourceHelper.getStringById(R.string.ao4));
                message = bundle.getString(ResourceHelper.getStringById(R.string.ao3));
            }
            else
            {
                resultTitle = null;
            }
            showResultDialog(resultType, resultTitle, message);
        }
        else
        {
            changeState((byte) 0);
        }
    }

    public void onAvatarLoaded(Bitmap b)
    {
        // A QR image arriving while still in state 1 ends the attempt: with a captcha on screen it
        // is marked failed and message type 3 is shown, otherwise it returns to idle. The image is
        // forwarded to the callback either way.
        if (loginState == 1)
        {
            if (uiCallback != null && uiCallback.isCaptchaShown())
            {
                changeState((byte) 4);
                showMessage(3);
            }
            else
            {
                changeState((byte) 0);
            }
        }
        if (uiCallback != null)
        {
            uiCallback.onQRCodeReady(b);
        }
    }

    public abstract String getCurrentAccount();

    public void setTitle(String t)
    {
        title = t;
    }

    /**
     * Input method events are only relayed to the UI callback when one is set.
     */
    public void onShowInputMethod()
    {
        if (uiCallback != null)
        {
            uiCallback.onInputMethodShown();
        }
    }

    public void onHiddenInputMethod()
    {
        if (uiCallback != null)
        {
            uiCallback.onInputMethodHidden();
        }

    }

    public void setStateListener(LoginListener stateListener)
    {
        this.stateListener = stateListener;
    }

    public void setUiCallback(WXLoginCallback uiCallback)
    {
        // A new callback starts from idle, with stale queued events removed.
        this.uiCallback = uiCallback;
        resetState();
    }

    public void onInputMethodViewSizeChange(int l, int t, int r, int b)
    {

    }
}
