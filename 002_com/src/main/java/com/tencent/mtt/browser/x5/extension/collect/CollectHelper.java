/*
 * Collects a page or shared text into the signed-in account through the collect entry from
 * CollectEntryLoader. collect() first requires an HTTP URL or some content, and a network. It then
 * saves directly for a logged-in account whose isQQAccount() is true. For an isWXAccount() account
 * it asks for confirmation and then login, and in every other case it goes straight to
 * loginAndCollect(). After a successful login the arguments travel as a string map to
 * saveCollectFromMap(). The class also turns cached images into base64 data URIs and reads pages
 * saved for offline reading.
 */
package com.tencent.mtt.browser.x5.extension.collect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.image.cache.ImageCache;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.account.AccountAuthWindow;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.external.collect.inhost.CollectEntryLoader;
import com.tencent.mtt.external.collect.inhost.ICollectEntry;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.base.stat.StatManager3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CollectHelper 
{
    private static CollectHelper instance;
    
    /**
     * Lazy singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized CollectHelper getInstance()
    {
        if(instance == null)
        {
            instance = new CollectHelper();
        }
        return instance;
    }

	public String getBase64Image(String path) {
		String base64Image = null;
		try{
			ImageCache imagecache = new ImageCache(BrowserEngine.getInstance().getContext(), "qimage");
			byte[] imagedata = imagecache.getBytes(path);
			if(imagedata != null)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("data:image/*;base64,");
				sb.append((String) X5WebCoreEngine.getInstance().getWizard().base64Encode(imagedata));
				base64Image = sb.toString();
			}
		}
		catch(Exception ex){
			
		}
		return base64Image;
	}

	public void onShareIntent(Intent intent) {
		if ( intent == null ) {
			return;
		}
		Bundle extras = intent.getExtras();
		if ( extras == null ) {
			return;
		}
		String content = extras.getString(Intent.EXTRA_TEXT);
		String title = extras.getString(Intent.EXTRA_SUBJECT);
		if ( !StringUtils.isEmpty(content) ) {
			ArrayList<String> links = StringUtils.getStringUrl(content);
			String shareUrl = com.tencent.mtt.external.collect.inhost.CollectHelper.isCollectionEmpty(links) ? "" : links.get(0);
			String refererUrl = extras.getString("url");
			if ( StringUtils.isEmpty(refererUrl) ) {
				refererUrl = shareUrl;
			}
			
			if ( StringUtils.isEmpty(title) ) {
				title = content;
			}
			
			if ( !StringUtils.isEmpty(title) ) {
			    // The chosen address goes in as collect's url argument and refererUrl is null.
			    collect(title, refererUrl, content, null, null, 23);
			}
		}
	}
	
	 /**
     * 收藏
     * @param title 收藏标题
     * @param url 收藏地址
     * @param content 收藏文本内容
     * @param summary 收藏摘要
     * @param refererUrl 收藏的文章的原文地址
     */
    public void collect(final String title, final String url, final String content, final String summary, final String refererUrl, final int source) {
        // Reported before any check, so it is recorded even when the collect is rejected.
        StatManager3.getInstance().reportBehaviorOnce("all_col");
        // Rejects only when both are missing: a non-HTTP url passes with content, and empty
        // content passes with an HTTP url.
        if (!isHttpUrl(url) && StringUtils.isEmpty(content)) {
            ToastHelper.showBottomToast(R.string.ax8, 0);    
            return;
        }
        if (!Apn.isNetworkAvailable()) {
            ToastHelper.showBottomToast(R.string.aiz, 0);
            return;
        }
        ICollectEntry collect = CollectEntryLoader.getEntry();
        // Without a collect entry nothing happens and no toast is shown.
        if ( collect != null ) {
            AccountInfo userInfo = collect.getCurrentUserInfo(); 
    		if (userInfo != null && userInfo.isLogined()) {
    		    if(userInfo.isQQAccount())
    		    {
        			collect.addFavoriteUrl(title, url, content, summary, refererUrl, userInfo.sid, 
    					userInfo.getQQorWxId(), source);
        			StatManager3.getInstance().reportBehaviorOnce("collect_toast");
        			
        			SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
        			// Snapshot item 9560 is added only if it is not already present and the entry
        			// has not yet recorded a collect.
        			if(!sm.contains(9560) && !collect.getCollectHasAdded())
        			{
        			    sm.add(9560, false);
        			}
        			collect.setCollectHasAdded();
    		    }
    		    else if(userInfo.isWXAccount())
    		    {
    		        com.tencent.mtt.external.collect.inhost.CollectHelper.showConfirmDialog(new View.OnClickListener()
    		        {
                        @Override
                        public void onClick(View v)
                        {
                            // Login starts only when the clicked view has id 100; any other click
                            // drops the collect.
                            if (v.getId() == 100) {
                                loginAndCollect(title, url, content, summary, refererUrl, source);
                            }
                        }
    		        });
    		    }
    		} else { 
    			loginAndCollect(title, url, content, summary, refererUrl, source);
    		}
    	}
    }
    
    /**
     * Re-checks the account after login: a logged-in isQQAccount() account saves, and any other
     * gets a toast. Either way the snapshot item is updated and 9563 refreshed. Integer.valueOf
     * throws if source is absent or not numeric.
     */
    protected void saveCollectFromMap(HashMap<String, String> map) {
        String title = map.get("title");
        String url = map.get("url");
        String refererUrl = map.get("refererUrl");
        String content = map.get("content");
        String summary = map.get("summary");
        int source = Integer.valueOf(map.get("source"));
        
        ICollectEntry collect = CollectEntryLoader.getEntry();
        if ( collect != null ) {
        	AccountInfo userInfo = collect.getCurrentUserInfo();
            
        	if (userInfo != null && userInfo.isLogined() && userInfo.isQQAccount()) {
                CollectEntryLoader.getEntry().addFavoriteUrl(title, url, content, summary, refererUrl, userInfo.sid, userInfo.getQQorWxId(), source);
                StatManager3.getInstance().reportBehaviorOnce("collect_toast");
             }else{
                ToastHelper.showBottomToast(R.string.aih, 0);
             }
        
             SnapshotManager sm = BrowserEngine.getInstance().getSnapshotManager();
             if(!sm.contains(9560) && !CollectEntryLoader.getEntry().getCollectHasAdded())
             {
                 sm.add(9560, false);
             }
             CollectEntryLoader.getEntry().setCollectHasAdded();
             sm.refresh(9563);
        }
    }

    public String getCollectSource(String url) {
    	return ReadManager.getInstance().getNewsTime(url);
    }
    
    /**
     * Only a successful authorisation saves the login info and completes the collect through
     * saveCollectFromMap; cancelling does nothing. N96 is reported as soon as the request is made,
     * N95 only after a save.
     */
    void loginAndCollect(final String title, final String url, final String content, final String summary, final String refererUrl, final int source) {
    	BrowserEngine.getInstance().getAccountService().requestAuthWithMode(2, "QBNATIVELOGOPREFIX_2130837962", new AccountAuthWindow.AuthCallback() {
    		@Override
    		public void onSuccess(AccountInfo qqUserInfo) {
    			ICollectEntry collect = CollectEntryLoader.getEntry();
    			if ( collect != null ) {
    				collect.saveLoginInfo(qqUserInfo);
    				HashMap<String, String> map = new HashMap<String, String>();
    				map.put("title", title);
    				map.put("url", url);
    				map.put("refererUrl", refererUrl);
    				map.put("content", content);
    				map.put("summary", summary);
    				map.put("source", String.valueOf(source));
    				saveCollectFromMap(map);
    				StatManager3.getInstance().reportBehaviorOnce("N95");
    			}
    		}

    		@Override
    		public void onCancel() {

    		}
    	}, 1);
    	StatManager3.getInstance().reportBehaviorOnce("N96");
    }

	public boolean isHttpUrl(String url)
    {
        if(url != null && (url == null || url.startsWith("http://") || url.startsWith("https://")))
        {
            return true;
        }
        return false;
        
    }

    /**
     * The text of a page kept for offline reading: contentId names a file in the collect folder
     * (where ReadModePageSaver saves pages). Null for an empty id, an id that leaves the folder,
     * or a missing or unreadable file.
     */
    public String getNewsContentOffLine(String contentId) {
        if (StringUtils.isEmpty(contentId) || contentId.contains("/") || contentId.contains("\\")
                || contentId.equals("..")) {
            return null;
        }
        File file = new File(BrowserFileHelper.getCollectContentPath(), contentId);
        // A directory with that name also gives null.
        if (!file.isFile()) {
            return null;
        }
        // A null result from FileUtils.read, a failed read, gives null; otherwise the bytes are
        // decoded as UTF-8.
        byte[] data = FileUtils.read(file);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
