package com.solletia.player.core.p2p.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that hosts the P2P engine in its own process; players bind it (IP2PService).
 */
public class P2PService extends Service
{
  P2PServiceManager serviceManager;

  @Override
  public void onCreate()
  {
    super.onCreate();
    serviceManager = new P2PServiceManager(this);
    serviceManager.start();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new P2PServiceBinder(this);
  }

  @Override
  public void onDestroy()
  {
    if (serviceManager != null)
      serviceManager.release();
    serviceManager = null;
    super.onDestroy();
  }
}
