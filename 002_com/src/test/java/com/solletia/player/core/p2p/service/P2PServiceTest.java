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
import org.robolectric.shadows.ShadowLooper;

/**
 * Another app, or the video player, finds the P2P service by its interface's action and binds it; once the service
 * has started its engine (on the device's card), a task given to it runs and can be paused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.solletia.player.core.p2p.service.P2PServiceTest")
public class P2PServiceTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aBoundServiceStartsItsEngineAndRunsATask() throws Exception
  {
    StartProgram.run("", folder.newFile("start.png"));
    Context context = RuntimeEnvironment.getApplication();
    Intent bind = new Intent("com.solletia.player.core.p2p.service.IP2PService").setPackage(context.getPackageName());
    ResolveInfo found = context.getPackageManager().resolveService(bind, 0);
    // the host's part: it creates the service the intent resolved to and hands its binder to the caller
    Service service = Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), bind)
        .create().get();
    IP2PService p2p = IP2PService.Stub.asInterface(service.onBind(bind));
    for (int i = 0; i < 250 && !p2p.isP2PStared(); i++)
    {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertTrue(p2p.isP2PStared());
    String hash = "0123456789abcdef0123456789abcdef01234567";
    assertEquals(0, p2p.runTask(hash));
    assertEquals(hash, p2p.queryBitInfo(hash).hash);
    assertEquals(0, p2p.pauseTask(hash));
  }
}
