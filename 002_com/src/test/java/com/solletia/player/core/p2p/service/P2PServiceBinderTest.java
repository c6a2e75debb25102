/*
 * Drives a P2PServiceBinder through the IP2PService proxy, so each call is written into a Parcel
 * and dispatched by transaction code as it would be between processes. Before a service manager is
 * attached, the calls are expected to return false or -1. After the JNI wrapper is initialised and
 * a manager marked initialized is attached, the same calls return 0, and bit info comes back only
 * for the known hash.
 */
package com.solletia.player.core.p2p.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solletia.player.core.p2p.TaskBitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A player's calls cross the binder to the P2P service and its engine. */
@RunWith(RobolectricTestRunner.class)
public class P2PServiceBinderTest
{
  /** Not local, so asInterface hands out the proxy that marshals each call. */
  private static IP2PService remote(final Binder target)
  {
    return IP2PService.Stub.asInterface(new Binder()
    {
      @Override
      public IInterface queryLocalInterface(String descriptor)
      {
        // Returning null keeps asInterface from handing back the binder object itself.
        return null;
      }

      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
      {
        // Passes the written parcels straight to the real binder, whose onTransact reads them back
        // exactly as it would for a caller in another process.
        return target.transact(code, data, reply, flags);
      }
    });
  }

  @Test
  public void callsReachTheEngineOnceItRuns() throws Exception
  {
    P2PService service = new P2PService();
    IP2PService p2p = remote(new P2PServiceBinder(service));

    // no engine yet: refused
    assertFalse(p2p.isP2PStared());
    assertEquals(-1, p2p.runTask("abc"));
    assertEquals(-1, p2p.setPlayFileRate("abc", 2));

    P2PServiceManager manager = new P2PServiceManager(RuntimeEnvironment.getApplication());
    P2PJniWrapper.init(null, null, new P2pInitParam());
    manager.initialized = true;
    service.serviceManager = manager;

    assertEquals(0, p2p.runTask("abc"));
    assertEquals(0, p2p.queryDownloadRateByHash("abc"));
    // The position 1L << 40 lies beyond int range, so it only fits as the long argument the method
    // takes.
    assertEquals(0, p2p.setFileIndexPosition("abc", 1L << 40));
    TaskBitInfo bits = p2p.queryBitInfo("abc");
    assertEquals("abc", bits.hash);
    assertFalse(bits.hasPiece(0));
    assertNull(p2p.queryBitInfo("unknown"));
    assertEquals(-1, p2p.pauseTask("unknown"));
  }
}
