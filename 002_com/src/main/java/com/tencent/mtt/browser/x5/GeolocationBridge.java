/*
 * Adapts the engine's location lookup to a remote ISmttServiceCallBack. requestGeolocation wraps
 * the callback in two ValueCallbacks handed to startLocating: one forwards a Location to
 * geoLocationSucced, and the other calls geoLocationFailed and ignores the Bundle. A null callback
 * starts nothing, and stopGeolocation resets the same data storage.
 */
package com.tencent.mtt.browser.x5;

import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.smtt.service.ISmttServiceCallBack;

public class GeolocationBridge
{
  private static GeolocationBridge instance = null;
  
  public static synchronized GeolocationBridge getInstance()
  {
    if (instance == null) {
      instance = new GeolocationBridge();
    }
    return instance;
  }
  
  public void requestGeolocation(final ISmttServiceCallBack callback)
  {
    if (callback != null)
    {
      ValueCallback<Location> successCallback = new ValueCallback<Location>()
      {
        public void handleLocation(Location location)
        {
          try
          {
            // A RemoteException from a caller that has gone away is swallowed, so the location is
            // simply dropped.
            callback.geoLocationSucced(location);
            return;
          }
          catch (RemoteException e) {}
        }
        
        @Override
        public void onReceiveValue(Location location)
        {
          handleLocation(location);
        }
      };
      ValueCallback<Bundle> failureCallback = new ValueCallback<Bundle>()
      {
        public void handleFailure(Bundle bundle)
        {
          try
          {
            // The failure Bundle is never read; the caller only learns that locating failed.
            callback.geoLocationFailed();
            return;
          }
          catch (RemoteException e) {}
        }
        
        @Override
        public void onReceiveValue(Bundle bundle)
        {
          handleFailure(bundle);
        }
      };
      BrowserEngine.getInstance().getDataStorage().startLocating(successCallback, failureCallback);
    }
  }
  
  public void stopGeolocation()
  {
    // Acts on the engine's shared data storage, not on the callbacks of any one request.
    BrowserEngine.getInstance().getDataStorage().reset();
  }
}
