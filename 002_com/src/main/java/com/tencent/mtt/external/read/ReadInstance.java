/*
 * Holds the state of one reading page opened from a parameter bundle. The constructor takes a
 * sequential id from ReadManager.sourceId, copies the addresses, stat channels and title, derives
 * dataType, key, newsType and subtype from the raw url, builds the SummaryController through
 * ArticleModelFactory and makes tab 7 the browser's current tab. markLoaded later records whether
 * the page opened at the first position and turns subtype 1 into 3. A dialog set through setDialog
 * is dismissed on the handler's thread once dismissIfReady sees it both pending and shown.
 */
package com.tencent.mtt.external.read;

import MTT.CommentSum;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.ArticleModelFactory;
import com.tencent.mtt.external.news.article.DelayedDialog;
import com.tencent.mtt.external.news.article.ReadContainer;

import java.util.LinkedList;

public class ReadInstance {
	private final String TAG = "ReadInstance";

	/**
	 * The tab the constructor makes current when another tab is current.
	 */
	private final int NEWS_TAB_ID = 7;
	private final int INITIAL_INDEX = 0;
	
	public String extraInfo;
	public String outerStatChannel = "";
	public String innerStatChannel = "";

	public String title = "";
	
	public String rawUrl = "";
	
	public boolean channelChanged = false;
	public ReadContainer callback;
	public int tabId;
	
	public int instanceId = 0;
	public int windowId;
	
	DelayedDialog dialog = null;
	public boolean dialogPending = false;
	public boolean dialogShown = false;
	
	public int dataType = 0;
	public int newsType = 0;
	/**
	 * Starts at 1; the constructor sets 1 or 2 from the "subtype" parameter, and markLoaded turns
	 * 1 into 3.
	 */
	public int subtype = 1;
	
	public boolean shown = false;
	public boolean firstShow = true;
	public boolean finished = false;

	public LinkedList<Integer> history = new LinkedList<Integer>();
	
	public String key;
	
	public String qbUrl = "";
	/** The item the page scrolls to when it opens (the "scrollto" parameter of its address). */
	public String scrollTo;
	private String rawUrlPrivate;
	
	public boolean loaded = false;
	public boolean paused = false;
	
	public CommentSum comment = null;
	
	public boolean autoPlay = false;
	
	public SummaryController adapter;

	/**
	 * Bundle.getString returns null for a missing key, so an absent "title" or stat channel
	 * replaces the "" default with null.
	 */
	public ReadInstance(Bundle params, int windowId, ReadContainer callback) {
		instanceId = ReadManager.sourceId;
		ReadManager.sourceId++;
		
		this.callback = callback;
		qbUrl = params.getString("qburl");
		rawUrlPrivate = params.getString("url");
		outerStatChannel = params.getString("outter_stat_channel");
		innerStatChannel = params.getString("inner_stat_channel");
		title = params.getString("title");
		
		dataType = ReadManager.parseWeiboFlag(rawUrlPrivate);
		key = ReadUrlHelper.getCidFromUrl(rawUrlPrivate);
		// Any non-empty "newsType" value, even "0", sets newsType to 1.
		if (!TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(rawUrlPrivate, "newsType"))) { 
			newsType = 1;
		}
		
		// Values other than "1" or "2" leave subtype at 1.
		String subtypeString = UrlUtils.getDataFromQbUrl(rawUrlPrivate, "subtype");
		if (!TextUtils.isEmpty(subtypeString)) {
			if (subtypeString.equals("1")) { subtype = 1; }
			if (subtypeString.equals("2")) { subtype = 2; }
		}
		
		this.windowId = windowId;
		// Runs after newsType and subtype are set, because the factory receives this instance and
		// the chosen newsType.
		adapter = ArticleModelFactory.createArticleModel(this, newsType);
		tabId = BrowserEngine.getInstance().getSettings().getCurrentTab();
		// If another tab was current, channelChanged records it and tab 7 is made current.
		if (tabId != NEWS_TAB_ID) {
			channelChanged = true;
			BrowserEngine.getInstance().getSettings().setCurrentTab(NEWS_TAB_ID);
		}
	}
	
	public void release() {
		adapter.release();
	}
	
	/**
	 * For example, with subtype 1, markLoaded(5) sets shown true, firstShow false and subtype 3; a
	 * later call leaves subtype at 3, and subtype 2 is never changed here.
	 */
	public void markLoaded(int position) {
		this.shown = true;
		if (position == INITIAL_INDEX) { firstShow = true; }
		else { firstShow = false; }
		if (subtype == 1) { subtype = 3; }
	}
	
	public void setDialog(DelayedDialog dialog) { this.dialog = dialog; }
	
	public boolean isInWindow() {
		return BrowserEngine.getInstance().getWindowManager().getTabById(windowId) != null;
	}
	
	
	/**
	 * Prefers qbUrl and falls back to the raw url when qbUrl is null or empty.
	 */
	public String getDisplayUrl() {
		return TextUtils.isEmpty(qbUrl) ? rawUrlPrivate : qbUrl; 
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this instance, so
	 * message 0 is handled on that thread.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	            case 0: {
	                // Skipped while the browser is exiting; the flags are reset so dismissIfReady
	                // does nothing until both are set again.
	                if (dialog != null && !BrowserEngine.getInstance().isExiting()) {
	                    try {
	                    	dialog.dismiss();
	                		dialog = null;
	                		dialogPending = false;
	                		dialogShown = false;
	                		if (callback != null) { callback.onDialogDismissed(); }
	            		} catch (Exception e) {}
	                }
	                break;
	            }
	            
	            default: { break; }
	        }
	    }
	};
	
	/**
	 * Posts message 0 only when the dialog is both pending and shown; the dismissal itself runs
	 * later on the handler's thread.
	 */
	public void dismissIfReady() { if (dialogPending && dialogShown) { handler.sendEmptyMessage(0); } }
}
