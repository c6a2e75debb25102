/*
 * Host-side contract for the collect plugin: the constants name the plugin jar and its classes,
 * with the loader instantiating the manager and resource classes reflectively, and the methods add
 * favourites, clear data, record saved pages, track search history and an added flag, and read or
 * save the account.
 */
package com.tencent.mtt.external.collect.inhost;

import com.tencent.mtt.base.account.AccountInfo;

import java.util.List;

public interface ICollectEntry {
	public static String strDexPath 					= "com.tencent.mtt.collect.jar";
	public static String strCollectManager 		= "com.tencent.mtt.external.collect.model.CollectManager";
	public static String strRes 				= "com.tencent.mtt.external.collect.CollectResManager";
	public static String strCollectContainer 	= "com.tencent.mtt.external.collect.ui.CollectView";


	public void addFavoriteUrl(String title,String url,String summary,String imgurl,int colelctType);
	public void addFavoriteUrl(String title,String url,String summary,String imgurl,String appurl,String nativeurl,String wxappname,int colelctType);
	
	public void clear();
	
	public void addMhtInfo(long contentLength,String retrieveUrl,String fileName);
	
	public void setSearchHistory(List<String> searchhotwords);
	public void setCollectHasAdded();
	public boolean getCollectHasAdded();
	
	public AccountInfo getCurrentUserInfo();
	public boolean saveLoginInfo(AccountInfo info);
	
}
