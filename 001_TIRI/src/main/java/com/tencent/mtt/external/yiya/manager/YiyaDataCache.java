/*
 * Singleton created on first use that holds the scene results queued by YiyaBaseSceneHandler, the
 * last main result URL (read from settings at creation) and a counter that makes each voice page
 * URL distinct.
 */
package com.tencent.mtt.external.yiya.manager;

import TIRI.CacheData;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.Vector;

public class YiyaDataCache {
	
	private static YiyaDataCache instance;
	
	public String strMainUrl = null;

	private int count = 0;
	public Vector<CacheData>vCacheData = new Vector<CacheData>();
	
	private YiyaDataCache(){
		
		strMainUrl = BrowserEngine.getInstance().getPublicSettingManager().getYiyaResultUrl();
	}
	
	public static YiyaDataCache getInstance(){
		if(instance == null){
			instance = new YiyaDataCache();
		}
		return instance;
	}
	
	public void clearCache(){
		if(vCacheData!=null)
			vCacheData.clear();
	}

	/**
	 * Returns "=" plus the current count, then increments it; the first call gives "=0" and the
	 * next "=1".
	 */
	public String getCount(){
		StringBuilder sb = new StringBuilder();
		sb.append("=").append(count++);
		return sb.toString();
	}
	
}
