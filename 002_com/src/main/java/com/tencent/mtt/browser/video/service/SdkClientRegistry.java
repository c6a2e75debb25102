/*
 * Keeps SDK video clients by token and lets one become active by telling all the others to
 * deactivate. On a client's registration it also posts a main-thread warm-up of the player manager
 * and proxy, and playVideo posts its play to the main thread.
 */
package com.tencent.mtt.browser.video.service;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.ISdkVideoClient;

import java.util.HashMap;
import java.util.Map;

public class SdkClientRegistry
{
    private static SdkClientRegistry instance;
    boolean initialized;
    /**
     * Keyed by token; the first client registered for a token is kept, and later ones for the same
     * token are ignored.
     */
    HashMap<String, ISdkVideoClient> clients = new HashMap<String, ISdkVideoClient>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SdkClientRegistry getInstance()
    {
        if(instance == null)
            instance = new SdkClientRegistry();
        return instance;
    }

    /**
     * RemoteException from one client is ignored, so the loop still reaches the rest.
     */
    private void deactivateOtherClients(String s)
    {
        for(Map.Entry<String, ISdkVideoClient> entry : clients.entrySet())
            if(!TextUtils.equals(entry.getKey(), s))
                try
                {
                    entry.getValue().deActivePlayer();
                }
                catch(RemoteException remoteexception) { }
    }

    public void playVideo(final H5VideoInfo info)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                com.tencent.mtt.browser.video.H5VideoProxyImpl.getInstance().startPlay(info);
            }
        });
    }

    public void registerClient(ISdkVideoClient iSdkVideoClient, String tokenid)
    {
        if(iSdkVideoClient != null && clients.get(tokenid) == null)
            clients.put(tokenid, iSdkVideoClient);
        // initialized is set inside the posted task, so several registrations before it runs can
        // each post the warm-up.
        if(!initialized)
            handler.post(new Runnable()
            {
                public void run()
                {
                    initialized = true;
                    VideoPlayerManager.getInstance();
                    H5VideoProxyImpl.getInstance();
                    BrowserFileHelper.getCategoryDirThreePath();
                }
            });
    }

    public void unregisterClient(String tokenid)
    {
        clients.remove(tokenid);
    }

    /**
     * The activated client is skipped by key equality; every other client gets deActivePlayer.
     */
    public void onClientActivated(String tokenid)
    {
        deactivateOtherClients(tokenid);
    }

    public boolean hasClients()
    {
        return clients.size() > 0;
    }
}
