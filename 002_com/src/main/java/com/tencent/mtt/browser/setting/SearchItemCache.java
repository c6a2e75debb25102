/*
 * Saves a SearchItemRsp as Jce binary with UTF-8 strings to one file given by
 * BrowserFileHelper.getSearchItemsFile, reads it back, and converts it into SearchEngineItem
 * lists. Reads give null for a missing file or any failure. Writes skip a null or empty item list
 * and drop errors silently, so an earlier cache file survives a failed or empty update.
 */
package com.tencent.mtt.browser.setting;

import MTT.SearchItemInfo;
import MTT.SearchItemRsp;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 缓存最新的搜索引擎选项
 */
public class SearchItemCache {

	/**
	 * 读取搜索引擎选项，未加锁
	 */
	public static SearchItemRsp readCache() {
		// A null path or an absent file gives null without opening a stream.
		File file = BrowserFileHelper.getSearchItemsFile();
		if (file == null || !file.exists()) 
			return null;
		
		FileInputStream fis = null;
		SearchItemRsp rsp = null;
		try {
			fis = new FileInputStream(file);
			byte []data = FileUtils.toByteArray(fis);
			JceInputStream in = new JceInputStream(data);
			in.setServerEncoding("UTF-8");
			rsp = new SearchItemRsp();
			// Any exception while reading or decoding returns null, so a partly decoded response
			// is never handed out.
			rsp.readFrom(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e1) {
				//ignore this exception
			}
		}
		
		return rsp;
	}

	/**
	 * 存储搜索引擎选项，未加锁
	 */
	public static void writeCache(SearchItemRsp rsp) {
		// An empty list is never written, so any earlier cached list stays in place.
		if (rsp == null || rsp.items == null ||rsp.items.size() == 0)
			return;
		
		File file = BrowserFileHelper.getSearchItemsFile();
		if (file == null) 
			return;
		
		FileOutputStream fos = null;
		try {
		    if (!file.exists()) {
		        file.createNewFile();
		    }
			
			JceOutputStream out = new JceOutputStream();
			out.setServerEncoding("UTF-8");
			rsp.writeTo(out);
			byte []data = out.toByteArray();
			// The stream truncates the file before writing, so the new bytes fully replace the old
			// contents.
			fos = new FileOutputStream(file);
			fos.write(data, 0, data.length);
			fos.flush();
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				//ignore this exception
			}
		}
	}

	public static boolean isEmpty(SearchItemRsp rsp) {
		// True only when rsp or its item list is null; a non-null empty list counts as not empty,
		// and toSearchItems then returns an empty list.
		return (rsp != null ? rsp.items : null) == null;
	}

	public static ArrayList<SearchEngineItem> toSearchItems(SearchItemRsp rsp) {
		if (isEmpty(rsp))
			return null;
		
		ArrayList<SearchItemInfo> items = rsp.items;
		ArrayList<SearchEngineItem> ret = new ArrayList<SearchEngineItem>();
		for (SearchItemInfo item : items) {
			if (item == null) continue;
			// A key without "page" gets "-page" appended, so "news" becomes "news-page" and
			// "webpage" stays as it is; the SearchItemInfo inside rsp is changed in place.
			if (!item.pageKey.contains("page")) item.pageKey += "-page";
			
			ret.add(new SearchEngineItem(item.id, item.title, item.pageKey, item.url));
		}
		
		return ret;
	}

}
