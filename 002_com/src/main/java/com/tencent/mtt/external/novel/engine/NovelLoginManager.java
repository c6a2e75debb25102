/*
 * Runs a pay flow that also serves as the novel login, and reports its result through
 * LoginCallback. login first asks NovelBookshelfEngine for a PayConfig, then sets an icon on it
 * and starts PayLauncher with it. Success and error go to the caller's callback and to every
 * callback parked in the shared list, and the list is then emptied. A need-login result opens a
 * function window and parks the caller's callback, so a later login call that ends in success or
 * error also notifies it. One instance is shared through getInstance.
 */
package com.tencent.mtt.external.novel.engine;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.pay.PayCallback;
import com.tencent.mtt.browser.pay.PayConfig;
import com.tencent.mtt.browser.pay.PayLauncher;

import java.util.ArrayList;

public class NovelLoginManager {

    /**
     * Each PayCallback result reaches the caller's callback as exactly one of these three methods.
     */
    public interface LoginCallback {

        public void onSuccess();

        public void onFailure();

        public void onLoginRequired();

    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    static NovelLoginManager instance = null;

    static String pfKeyName = "pfkey";
    static String appKey = "qqbrowser_m_qq" + "-" + "10000" + "-" + "android" + "-" + "bro";
    static String appId = "YOUR_APP_ID";

    /**
     * Holds callbacks parked by onNeedLogin until the next success or error from any login call
     * drains the list.
     */
    ArrayList<LoginCallback> callbacks = new ArrayList<LoginCallback>();

    NovelLoginManager() {

    }

    public static NovelLoginManager getInstance() {
        if (instance == null) {
            instance = new NovelLoginManager();
        }

        return instance;
    }

    /**
     * Skips null and callbacks already listed (contains uses equals), so repeated login-required
     * results park a callback only once.
     */
    private void addCallback(LoginCallback callback) {
        if (callbacks != null && callback != null) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * actionType is not used here; it goes to requestMidasConfig unchanged, and the pay flow
     * starts only once that config arrives.
     */
    public void login(final Activity activity, final LoginCallback callback, int actionType) {
        NovelBookshelfEngine.getInstance().requestMidasConfig(new NovelBookshelfEngine.MidasConfigCallback() {
            @Override
            public void onMidasConfigReady(PayConfig payConfig) {
                payConfig.resId = R.drawable.novel_wenxue_shubi_icon;
                new PayLauncher().start(activity, null, payConfig, new PayCallback() {

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        // The current callback is skipped by identity because it was already
                        // notified above. Example: A is parked after a need-login result, then
                        // login(B) succeeds, so B.onSuccess runs, then A.onSuccess, then the list
                        // is cleared.
                        if (callbacks != null && callbacks.size() > 0) {
                            for (LoginCallback cb : callbacks) {
                                if (cb != null && cb != callback) {
                                    cb.onSuccess();
                                }
                            }

                            // Clearing after the loop makes each parked callback fire at most
                            // once.
                            callbacks.clear();
                        }
                    }

                    @Override
                    public void onError() {
                        if (callback != null) {
                            callback.onFailure();
                        }

                        // Same draining as onSuccess, but each parked callback gets onFailure.
                        if (callbacks != null && callbacks.size() > 0) {
                            for (LoginCallback cb : callbacks) {
                                if (cb != null && cb != callback) {
                                    cb.onFailure();
                                }
                            }

                            callbacks.clear();
                        }
                    }

                    @Override
                    public void onNeedLogin() {
                        // The caller hears onLoginRequired first, then the window opens, then the
                        // callback is parked so it also hears the outcome of a later login call.
                        if (callback != null) {
                            callback.onLoginRequired();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt(ResourceHelper.getStringById(com.android.browserirob.R.string.ao1), ResourceHelper.getInteger(com.android.browserirob.R.integer.c));
                        FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
                        if (callback != null) {
                            addCallback(callback);
                        }
                    }
                });
            }

        }, actionType);
    }

}
