/*
 * Arbitrates between H5 player clients identified by token, where one token can be current. While
 * a token is current, play, pause, seek, screen, activation and release calls from any other token
 * are ignored, and queries return false, 0 or null. Calls that pass go to the shared
 * H5VideoProxyImpl.
 */
package com.tencent.mtt.browser.video.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.service.IH5VideoProxyCallBack;

import java.util.HashMap;

public class VideoServiceManager
{
	
	/**
	 * Holds every callback registered per token; the service's stop check only reads its size.
	 */
	HashMap<String, IH5VideoProxyCallBack> callbacks = new HashMap<String, IH5VideoProxyCallBack>();
	/**
	 * Set together with currentTokenId in setActiveCallback and cleared together when that token
	 * unregisters.
	 */
	private IH5VideoProxyCallBack currentCallback;
	private String currentTokenId;
	public H5VideoProxyImpl proxy = null;
	public Handler handler = null;
	private static VideoServiceManager instance = null;

	private VideoServiceManager()
	{
		handler = new Handler(Looper.getMainLooper());
		proxy = H5VideoProxyImpl.getInstance();
	}

	public synchronized static VideoServiceManager getInstance()
	{
		if (instance == null)
			instance = new VideoServiceManager();
		return instance;
	}

	public void playVideo(H5VideoInfo info, String tokenId)
	{
		// A null info is dropped even for the current token.
		if (!isOtherTokenActive(tokenId) && info != null)
		{
			H5VideoProxyImpl.getInstance().playVideo(info);
		}
	}

	public void registerCallback(IH5VideoProxyCallBack callback, String tokenid)
	{
		if (callback != null && callbacks.get(tokenid) == null)
			callbacks.put(tokenid, callback);
	}

	public void unregisterCallback(String tokenid)
	{
		callbacks.remove(tokenid);
		if (TextUtils.equals(currentTokenId, tokenid))
		{
			currentTokenId = null;
			currentCallback = null;
		}
	}

	public void pauseVideo(boolean pausedFrame, String tokenId)
	{
		if (!isOtherTokenActive(tokenId))
		{
			proxy.pauseVideo(pausedFrame);
		}
	}

	public void seekVideo(int time, String tokenId)
	{
		if (!isOtherTokenActive(tokenId))
		{
			proxy.postSeek(time);
		}
	}

	public boolean hasCallbacks()
	{
		return callbacks.size() > 0;
	}

	public void setActiveCallback(IH5VideoProxyCallBack proxy, String tokenId)
	{
		registerCallback(proxy, tokenId);
		currentCallback = proxy;
		currentTokenId = tokenId;
		// bindCallback always receives the newest callback, even when registerCallback kept an
		// older one for the same token.
		this.proxy.bindCallback(currentCallback, tokenId);
	}

	protected boolean isOtherTokenActive(String tokenId)
	{
		// With no current token every caller passes. With current "A", calls for "A" pass, while
		// calls for "B" or null are blocked.
		return currentTokenId != null && !TextUtils.equals(currentTokenId, tokenId);
	}

	public void switchScreen(int mode, String tokenId)
	{
		if (!isOtherTokenActive(tokenId))
			proxy.switchScreen(mode);
	}

	public void unbindToken(String tokenId)
	{
		unregisterCallback(tokenId);
		// Unmounts only when no current callback remains, as after unbinding the current token.
		if (currentCallback == null)
			proxy.unmountPlayer();
	}

	public boolean renderRelease(String tokenId)
	{
		return false;
	}

	public boolean isVideoPlaying(String tokenId)
	{
		return (isOtherTokenActive(tokenId)) ? false : proxy.isVideoPlaying();
	}

	public int getScreenMode(String tokenId)
	{
		return (isOtherTokenActive(tokenId)) ? 0 : proxy.getScreenMode();
	}

	public String getPlayerId(String tokenId)
	{
		return (isOtherTokenActive(tokenId)) ? null : proxy.getCurrentPlayerId();
	}

	public void deactivatePlayer(String tokenId)
	{
		if (!isOtherTokenActive(tokenId))
		{
			proxy.deactivatePlayer();
		}
	}

	public void releaseProxy(String tokenId)
	{
		if (!isOtherTokenActive(tokenId))
		{
			proxy.release();
		}
	}

	public void activatePlayer(String tokenId)
	{
		if (!isOtherTokenActive(tokenId))
		{
			proxy.activatePlayer();
		}
	}
}
