package com.solletia.player.core.p2p.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another app, or the video player, finds the P2P service by its interface's action, binds it and registers its
 * callback; once the service has started its engine (on the device's card), it tells the player that P2P runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.solletia.player.core.p2p.service.P2PServiceTest")
public class P2PServiceTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aBoundServiceTellsThePlayerItsEngineRuns() throws Exception
  {
    StartProgram.run("", folder.newFile("start.png"));
    Context context = RuntimeEnvironment.getApplication();
    Intent bind = new Intent("com.solletia.player.core.p2p.service.IP2PService").setPackage(context.getPackageName());
    ResolveInfo found = context.getPackageManager().resolveService(bind, 0);
    // the host's part: it creates the service the intent resolved to and hands its binder to the caller
    Service service = Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), bind)
        .create().get();
    IP2PService p2p = IP2PService.Stub.asInterface(service.onBind(bind));
    final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
    p2p.registerCallback(new IP2PServiceCallback.Stub()
    {
      public void onVipStateChanged(int state)
      {
      }

      public void onP2PStateChanged(int state)
      {
        states.add(state);
      }

      public void onDiskFull()
      {
      }
    });
    // a player that registers after the engine has started asks for its state instead, as P2PManager does
    Integer state = p2p.isP2PStared() ? Integer.valueOf(1) : states.poll(5, TimeUnit.SECONDS);
    assertEquals(Integer.valueOf(1), state);
    assertTrue(p2p.isP2PStared());
  }
}
