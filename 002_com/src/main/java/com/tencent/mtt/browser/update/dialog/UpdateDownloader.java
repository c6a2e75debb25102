/*
 * Creates and checks download tasks for update packages through the browser's download manager.
 * startDownload first deletes any auto-update task recorded in settings, then picks a URL, chooses
 * a target folder by the response type, and makes the resulting task silent with an icon and, for
 * type 3, an annotation. isFileReady finds a task by path and checks that its file exists, caching
 * the folder and name in fields.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.graphics.Bitmap;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;

public class UpdateDownloader {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static UpdateDownloader instance = null;	
	int status = -1;
	/**
	 * Written by isFileReady from the last task found, even when the file turns out to be missing.
	 */
	String filePath;
	String fileName;
	
	public static UpdateDownloader getInstance() {
		if(instance == null)
			instance = new UpdateDownloader();
		
		return instance;
	}
	
	public String getDownloadUrl(UpgradeRsp data) {
		// Type 3 responses use apkUrl; every other type uses url.
		return data.type == 3 ? data.apkUrl : data.url;
	}
	
	public void startDownload(UpgradeRsp data, DownloadManager2.TaskInfoListener listener, boolean tencentServer) {
		if(data != null) {
			int factoryId = BrowserEngine.getInstance().getSettings().getAutoupdateDownloadId();
			// -1 means no recorded task; otherwise the old task is deleted and the setting reset
			// so it is not deleted again.
			if(factoryId != -1) {
				BrowserEngine.getInstance().getPluginManager().deleteTask(factoryId, true);
				BrowserEngine.getInstance().getSettings().setAutoupdateDownloadId(-1);
			}
			
			String tencentUrl = getDownloadUrl(data);
			String backupUrl = data.url;
			// tencentServer true always selects data.url; false selects getDownloadUrl, which
			// differs only for type 3, e.g. type 3 with false gives apkUrl.
			String downloadUrl = tencentServer ? backupUrl : tencentUrl;
			
			DownloadManager2 downloadManager = BrowserEngine.getInstance().getPluginManager();
			DownloadTask createTask = new DownloadTask();
			createTask.url = downloadUrl;
			createTask.canSplit = false;
			createTask.scene = 3;						
			
			// Types 2, 4 and 5 save into the core directory, type 3 into the download directory
			// with bit 0x800 added to status; other types leave contentType unset.
			if(data.type == 5 || data.type == 2 || data.type == 4) {
				createTask.contentType = BrowserFileHelper.getCoreDir().toString();
			}
			if(data.type == 3) {
				createTask.status |= 0x800;
				createTask.contentType = BrowserFileHelper.getDownloadDir().toString();
				createTask.redirectUrl = UpdateManager.getInstance().getRedirectUrl();
			}
			
			DownloadTask2 task = downloadManager.createDownloadTask(createTask);				           				
			
			// If no task is created, no icon is set and the listener is not registered.
			if(task != null) {
				task.setShowNotification(false);
				task.setSilent(true);
				
				if(data.type == 2 || data.type == 4) {
					Bitmap blog = ResourceHelper.getBitmapById(R.drawable.filesystem_icon_core);
					task.setIcon(blog);
				}
				
				if(data.type == 3) {
					task.setExtFlag((long)1);
					Bitmap blog = ResourceHelper.getBitmapById(R.drawable.application_icon);
					task.setIcon(blog);
					// Annotation joins version, apkUrl, extraInfo and url with commas, in that
					// order.
					task.setAnnotation(data.version + "," + data.apkUrl + "," + data.extraInfo + "," + data.url);
				}
				
				if(listener != null)
					downloadManager.addTaskInfoListener(listener);				
			}				
		}
	}
	
	/**
	 * Creates a bare task with only url, no-split, scene and redirect URL; no folder, icon or
	 * silent flags are set and the result is ignored.
	 */
	public void addDownloadTask(String url) {
		DownloadManager2 downloadManager = BrowserEngine.getInstance().getPluginManager();
		DownloadTask createTask = new DownloadTask();
		createTask.url = url;
		createTask.canSplit = false;
		createTask.scene = 3;				
		createTask.redirectUrl = UpdateManager.getInstance().getRedirectUrl();
		downloadManager.createDownloadTask(createTask);
	}
	
	/**
	 * Returns true only when url is non-empty, a task is found for it, both folder and name are
	 * non-empty, and that file exists on disk.
	 */
	public boolean isFileReady(String url) {
		boolean result = false;
		if(!StringUtils.isEmpty(url)) {
			DownloadManager2 downloadManager = BrowserEngine.getInstance().getPluginManager();
			DownloadTask2 task = downloadManager.loadTaskInfoByPath(url);
			
			if(task != null) {
				filePath = task.getFileFolderPath();
				fileName = task.getFileName();
				
				if(!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(fileName)) {
					File file = new File(filePath, fileName);
					
					if(file.exists())
						result = true;
				}
			}
		}
		
		return result;
	}
}
