/*
 * Binds P2PService through the P2PServiceConnection made in start. The callback object runs on
 * binder threads and only posts messages to the handler: what 0 for VIP state, 1 for P2P state and
 * 2 for disk full, with the state in arg1. The fire methods hand each event to every registered
 * listener. stop unbinds only after a start, and a second stop finds no connection and skips the
 * unbind.
 */
package com.solletia.player.core.p2p;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.solletia.player.core.p2p.service.IP2PService;
import com.solletia.player.core.p2p.service.IP2PServiceCallback;
import com.solletia.player.core.p2p.service.P2PService;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's side of the P2P service: binds it, and passes its state changes (VIP state, P2P
 * state 1 running / 2 lost / -1 connecting, disk full) to listeners on the main thread.
 */
public class P2PManager
{
  public interface P2PStateListener
  {
    void onVipStateChanged(int state);

    void onP2PStateChanged(int state);

    void onDiskFull();
  }

  /**
   * Null until it is assigned from outside this class, and null again after stop; volatile so that
   * every thread reading it sees the latest reference.
   */
  volatile IP2PService p2pService;
  volatile boolean stopping;
  private final P2PMessageHandler handler = new P2PMessageHandler(this);
  private final List<P2PStateListener> listeners = new ArrayList<P2PStateListener>();
  private P2PServiceConnection connection;
  private Context context;

  /**
   * Runs on binder threads, so it only posts messages and never calls listeners directly.
   */
  final IP2PServiceCallback callback = new IP2PServiceCallback.Stub()
  {
    @Override
    public void onVipStateChanged(int state)
    {
      handler.obtainMessage(0, state, 0).sendToTarget();
    }

    @Override
    public void onP2PStateChanged(int state)
    {
      handler.obtainMessage(1, state, 0).sendToTarget();
    }

    @Override
    public void onDiskFull()
    {
      handler.obtainMessage(2).sendToTarget();
    }
  };

  /** Binds the P2P service (starting it when needed). */
  public void start(Context context)
  {
    this.context = context.getApplicationContext();
    stopping = false;
    connection = new P2PServiceConnection(this, (byte) 0);
    this.context.bindService(new Intent(this.context, P2PService.class), connection, Context.BIND_AUTO_CREATE);
  }

  public void stop()
  {
    stopping = true;
    // Copies the volatile field once so the null check and the unregister call see the same
    // reference.
    IP2PService service = p2pService;
    if (service != null)
    {
      try
      {
        service.unregisterCallback(callback);
      }
      catch (RemoteException e)
      {
        // the service is gone already
      }
    }
    // Both are null before start, and connection is null after a first stop, so unbind runs once
    // per bind.
    if (context != null && connection != null)
      context.unbindService(connection);
    connection = null;
    p2pService = null;
  }

  public IP2PService getService()
  {
    return p2pService;
  }

  public void addListener(P2PStateListener l)
  {
    synchronized (listeners)
    {
      // A listener that is already present is not added twice.
      if (!listeners.contains(l))
        listeners.add(l);
    }
  }

  public void removeListener(P2PStateListener l)
  {
    synchronized (listeners)
    {
      listeners.remove(l);
    }
  }

  private List<P2PStateListener> copy()
  {
    synchronized (listeners)
    {
      // The fire methods walk this snapshot, so a listener may add or remove listeners during a
      // callback without a ConcurrentModificationException.
      return new ArrayList<P2PStateListener>(listeners);
    }
  }

  void sendP2PStateChangedMessage(int state)
  {
    handler.obtainMessage(1, state, 0).sendToTarget();
  }

  /** Asks the service whether the engine runs, and tells listeners (1 running, 0 not yet). */
  void notifyP2pState()
  {
    IP2PService service = p2pService;
    if (service == null)
      return;
    try
    {
      sendP2PStateChangedMessage(service.isP2PStared() ? 1 : 0);
    }
    catch (RemoteException e)
    {
      // A failed call is reported as state 2, the lost state.
      sendP2PStateChangedMessage(2);
    }
  }

  void fireVipStateChanged(int state)
  {
    for (P2PStateListener l : copy())
      l.onVipStateChanged(state);
  }

  void fireP2PStateChanged(int state)
  {
    for (P2PStateListener l : copy())
      l.onP2PStateChanged(state);
  }

  void fireP2PErrorWithDiskFull()
  {
    for (P2PStateListener l : copy())
      l.onDiskFull();
  }
}
