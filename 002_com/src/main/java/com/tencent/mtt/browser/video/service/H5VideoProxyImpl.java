/*
 * Acts as the single shared proxy between remote H5 video clients and the browser's video player.
 * Commands that touch the player (play, pause, seek, activate, deactivate, unmount and rebinding
 * the callback) are posted as numbered messages to a main-looper Handler. As a result, the player
 * is created and driven on the main thread. The dispatch and on methods go the other way: they
 * forward player events to the bound IH5VideoProxyCallBack, and the dispatch methods fall back to
 * the local player when the remote call fails. The callback and token id are replaced only inside
 * the handler.
 */
package com.tencent.mtt.browser.video.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.smtt.service.IH5VideoProxyCallBack;

import java.util.Map;

import org.apache.http.HttpHost;

public class H5VideoProxyImpl  implements IH5VideoProxy
{
    /**
     * Remote side currently bound; it is set or cleared only by message 8.
     */
    IH5VideoProxyCallBack callback;
    /**
     * Created lazily by message 2 through VideoPlayerManager and cast to IX5VideoPlayer. It stays
     * null if creation fails, so every use checks for null.
     */
    IX5VideoPlayer player;
    /**
     * Token of the client that owns callback; message 8 compares it with the incoming token to
     * decide whether the previous session's playback must end.
     */
    String tokenId = null;
    Handler handler = null;
    /**
     * Set by bindCallback and cleared by pauseVideo; playVideo reads it to choose between asking
     * the client to play and playing directly.
     */
    private boolean playRequested = false;
    
    static H5VideoProxyImpl instance = null;
    
    public static H5VideoProxyImpl getInstance() {
        if (instance == null) {
            instance = new H5VideoProxyImpl();
        }
        return instance;
    }
    
    private H5VideoProxyImpl(){
        // Bound to the main looper, so the cases below run on the UI thread whatever thread posted
        // the message.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                
                switch (msg.what) {
                case 1: {
                    if (player != null) {
                        player.pause((Boolean)msg.obj);
                    }
                    break;
                }
                case 2: {
                    H5VideoInfo videoInfo = (H5VideoInfo)msg.obj;
                    if (videoInfo != null) {
                        if (player == null) {
                            IMTTVideoPlayer aplayer = VideoPlayerManager.getInstance().createVideoPlayer(H5VideoProxyImpl.this, videoInfo);
                            if (aplayer != null) {
                                player = (IX5VideoPlayer)aplayer;
                            }
                        }
                        
                        // Forced to 102 before every play, overriding the screen mode the incoming
                        // info carried.
                        videoInfo.mScreenMode = 102;
                        
                        if (player != null) {
                            player.play(videoInfo);
                        }
                    }
                    break;
                }
                case 3: {
                    if (player != null) {
                        player.seek((Integer)msg.obj);
                    }
                    break;
                }
                case 4: {
                    if (player != null) {
                        player.active();
                    }
                    break;
                }
                case 5: {
                    if (player != null) {
                        player.deactive();
                    }
                    break;
                }
                case 7: {
                    if (player != null) {
                        player.renderRelease();
                    }
                    break;
                }
                case 8: {
                    String tokenid = null;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        tokenid = bundle.getString("tokenid");
                    }
                    
                    // When the incoming token differs from a non-empty stored one, the old
                    // session's playback is ended before the callback is replaced. For example,
                    // stored "A" with incoming "B" or null leads to doExitPlay(true), while
                    // incoming "A" again stops nothing.
                    if (callback != null &&
                        !TextUtils.isEmpty(tokenId) &&
                        !TextUtils.equals(tokenid, tokenId) &&
                        player != null) {
                        player.doExitPlay(true);
                    }
                    
                    // Anything that is not an IH5VideoProxyCallBack, including null, unbinds the
                    // callback, and the token is still updated below.
                    if (msg.obj != null && msg.obj instanceof IH5VideoProxyCallBack) {
                        callback = (IH5VideoProxyCallBack)msg.obj;
                    } else {
                        callback = null;
                    }
                    tokenId = tokenid;
                    break;
                }
                case 9: {
                    if (player != null) {
                        player.unmountProxy();
                    }
                    break;
                }
                }
            }
        };
    }
    
    /**
     * The position is boxed because Message.obj holds an object; case 3 unboxes it for
     * player.seek.
     */
    public void postSeek(int position) {
        Message message = handler.obtainMessage(3);
        message.obj = Integer.valueOf(position);
        message.sendToTarget();
    }

    private H5VideoInfo videoInfo;
    public void playVideo(H5VideoInfo info) {
        // Stored so that dispatchPlay's local fallback can play the same info if the remote call
        // fails.
        videoInfo = info;

        // Before bindCallback has run, play is only offered to the callback through dispatchPlay,
        // so with no callback bound nothing plays. After bindCallback, the info goes straight to
        // the player through message 2.
        if (!playRequested) {
            dispatchPlay();
        } else {
            Message message = handler.obtainMessage(2);
            message.obj = info;
            message.sendToTarget();
        }
    }

    public void bindCallback(IH5VideoProxyCallBack h5videoproxycallback, String s) {
        // Set before posting, so a playVideo right after takes the direct path. Messages run in
        // order, so message 8 still swaps the callback before message 2 plays.
        playRequested = true;
        Message message = handler.obtainMessage(8);
        message.obj = h5videoproxycallback;
        Bundle bundle = new Bundle();
        bundle.putString("tokenid", s);
        message.setData(bundle);
        message.sendToTarget();
    }

    public void pauseVideo(boolean pauseFrame) {
        // Cleared at once, so the next playVideo goes back through dispatchPlay.
        playRequested = false;
        Message msg = handler.obtainMessage(1);
        msg.obj = pauseFrame;
        msg.sendToTarget();
    }

    public String getCurrentPlayerId() {
        String str = null;
        if(player != null)
            str = player.getPlayerId();
        return str;
    }

    public void switchScreen(int mode)
    {
        if(player != null)
            player.switchScreen(mode);
    }

    public void activatePlayer()
    {
        Message.obtain(handler, 4).sendToTarget();
    }

    public boolean canPagePlay()
    {
        return false;
    }

    public void deactivatePlayer()
    {
        Message.obtain(handler, 5).sendToTarget();
    }

    /**
     * Asks the remote side first and acts on the local player only on RemoteException; with no
     * callback bound it does nothing. dispatchPlay and dispatchSeek follow the same pattern.
     */
    public void dispatchPause(boolean pauseFrame)
    {
        if(callback != null)
            try
            {
                callback.dispatchPause(pauseFrame);
            }
        catch (RemoteException e)
        {
            if (player != null) {
                player.pause(pauseFrame);
            }
        }
    }

    public void dispatchPlay()
    {
        if(callback != null)
            try
            {
                callback.dispatchPlay();
            }
        catch (RemoteException e)
        {
            if (player != null) {
                // Uses the info last stored by playVideo, which is null if playVideo never ran.
                player.play(videoInfo);
            }
        }
    }

    public void dispatchSeek(int i, int j)
    {
        if(callback != null)
            try
            {
                callback.dispatchSeek(i, j);
            }
        catch (RemoteException e)
        {
            if (player != null) {
                // Only the first argument reaches the local seek.
                player.seek(i);
            }
        }
    }

    public void dispatchTouchEvent(MotionEvent arg0)
    {
    }

    public void unmountPlayer()
    {
        Message.obtain(handler, 9).sendToTarget();
    }

    public void exitFullScreen(String s)
    {
    }

    public HttpHost getActualQProxy()
    {
        return null;
    }

    /**
     * Returns whatever activity FunctionWindowManager reports as current, not a fixed context.
     */
    public Context getContext()
    {
        return FunctionWindowManager.getInstance().getCurrentActivity();
    }

    public IVideoWebViewProxy getH5VideoWebViewProxy()
    {
        return null;
    }

    public int getProxyType()
    {
        return 3;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getScreenMode()
    {
        int screenMode = 0;
        if(player != null)
            screenMode = player.getScreenMode();
        return screenMode;
    }

    public int getSniffVideoID()
    {
        return 0;
    }

    public String getSniffVideoRefer()
    {
        return null;
    }

    /**
     * A missing callback or a failed remote call reads as inactive.
     */
    public boolean isActive()
    {
        boolean isActive = false;
        if(callback != null)
            try
            {
                isActive = callback.isActive();
            }
        catch (RemoteException e)
        {
        }
        return isActive;
    }

    public boolean isInPrefetchPage()
    {
        return false;
    }

    public boolean isRenderRelease()
    {
        return false;
    }

    public boolean isVideoPlaying()
    {
        boolean isPlaying = false;
        if(player != null)
            isPlaying = player.isVideoPlaying();
        return isPlaying;
    }

    public void loadUrl(String s, Map<String, String> map)
    {
    }

    public void onAttachSurfaceTexture(Object arg0, int arg1, View arg2)
    {
    }

    public void onAttachVideoView(View arg0, int arg1, int arg2)
    {
    }

    public void onBufferingUpdate(int percent) {
    }

    /**
     * Like the other on methods below that forward events, this drops the event silently when no
     * callback is bound or the remote call fails.
     */
    public void onCompletion()
    {
        if(callback != null)
            try
            {
                callback.onCompletion();
            }
        catch (RemoteException e)
        {
        }
    }

    public void onError()
    {
        if(callback != null)
            try
            {
                callback.onError();
            }
        catch (RemoteException e)
        {
        }
    }

    public void onFrameAvailable()
    {
    }

    public void onNetworkStateChanged(NetworkState state) {
    }

    public void onPaused()
    {
        if(callback != null)
            try
            {
                callback.onPaused();
            }
        catch (RemoteException e)
        {
        }
    }

    public void onPlayed()
    {
        if(callback != null)
            try
            {
                callback.onPlayed();
            }
        catch (RemoteException e)
        {
        }
    }

    public void onPrepared(int i, int j, int k)
    {
        if(callback != null)
            try
            {
                callback.onPrepared(i, j, k);
            }
        catch (RemoteException e)
        {
        }
    }

    public void onSeekComplete(int i)
    {
        if(callback != null)
            try
            {
                callback.onSeekComplete(i);
            }
        catch (RemoteException e)
        {
        }
    }

    public void onTimeUpdated(int i)
    {
        if(callback != null)
            try
            {
                callback.onTimeUpdated(i);
            }
        catch (RemoteException e)
        {
        }
    }

    public void release()
    {
    }

    public void requestFullScreen(String s)
    {
        VideoPlayerManager.getInstance().enterFullScreen(s);
    }

    public void setScreenMode(int i)
    {
        if(callback != null)
            try
            {
                callback.setScreenMode(i);
            }
        catch (RemoteException e)
        {
        }
    }

    public void setVideoInfo(H5VideoInfo h5videoinfo)
    {
    }

    /**
     * Clears the held player so that the next message 2 creates a fresh one through
     * VideoPlayerManager; the passed player is not kept.
     */
    public void setVideoPlayer(IH5VideoPlayer h5videoplayer)
    {
        player = null;
    }

    public int videoCountOnThePage()
    {
        return 0;
    }
}
