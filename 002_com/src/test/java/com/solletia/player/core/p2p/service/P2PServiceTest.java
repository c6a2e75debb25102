package com.solletia.player.core.p2p.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app, or the video player, finds the P2P service by its interface's action and binds it. */
@RunWith(RobolectricTestRunner.class)
public class P2PServiceTest
{
  @Test
  public void theServiceIsBoundByItsAction() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    Intent bind = new Intent("com.solletia.player.core.p2p.service.IP2PService").setPackage(context.getPackageName());
    ResolveInfo found = context.getPackageManager().resolveService(bind, 0);
    assertNotNull(found);
    assertEquals(P2PService.class.getName(), found.serviceInfo.name);

    // the host's part: it creates the service the intent resolved to and hands its binder to the caller
    Service service = Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), bind)
        .create().get();
    IP2PService p2p = IP2PService.Stub.asInterface(service.onBind(bind));
    assertFalse(p2p.isP2PStared());
  }
}
