/*
 * Serves the common service's two calls by passing them straight to the browser engine singleton:
 * setState hands the byte to the WUP context's updateState, and registerCallback adds the callback
 * to the WUP factory.
 */
package com.tencent.mtt;

import android.os.RemoteException;

import com.tencent.mtt.base.wup.IGuidFetchCallBack;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class CommonServiceImpl extends ICommonService.Stub
{
  public CommonServiceImpl() {}
  
  @Override
  public void setState(byte state)
    throws RemoteException
  {
    BrowserEngine.getInstance().getWupContext().updateState(state);
  }
  
  @Override
  public void registerCallback(IGuidFetchCallBack callback)
    throws RemoteException
  {
    BrowserEngine.getInstance().getWupFactory().addGuidFetchCallback(callback);
  }
}
