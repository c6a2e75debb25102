/*
 * Reacts to account login results. On success it waits half a second on the main thread, opens a
 * function window with a view ID in its bundle, and then unregisters itself from the account
 * manager. On failure it only unregisters itself, also on the main thread.
 */
package com.tencent.mtt.browser.urlhandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.base.account.HeadImageListener;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class LoginResultHandler implements HeadImageListener
{
  @Override
  public void onGetHeadImage(String url, byte[] image)
  {
  }
  
  @Override
  public void onLoginSuccess()
  {
    // The delayed task goes to the main looper, so the window opens on the UI thread whatever
    // thread this callback runs on.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        Bundle bundle = new Bundle();
        bundle.putInt("ViewID", 18);
        FunctionWindowManager.getInstance().openFunctionWindowAnimated(104, bundle, false);
        // The listener is removed only after the window opens, so it stays registered until the
        // delayed task runs.
        BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(LoginResultHandler.this);
      }
    }, 500L);
  }
  
  @Override
  public void onLoginFailed(int code, String error)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(LoginResultHandler.this);
      }
    });
  }
}
