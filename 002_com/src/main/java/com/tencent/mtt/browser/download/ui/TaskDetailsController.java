/*
 * Shows a details page for one download task identified by the "taskId" bundle value. onInit
 * reloads the task from the plugin's download manager and fills the title, text rows and up to
 * three buttons, and onClick handles those buttons by the same ids. Button 1 opens a rename window
 * with request 124, whose result comes back through onWindowResult, renames the task and rebuilds
 * the page on the main thread. Button 2 opens the file browser at the task's location, and button
 * 3 builds a ShareInfo and hands it to the browser menu. fileTypeOf supplies the numeric file type
 * used both in the detail rows and in the share payload.
 */
package com.tencent.mtt.browser.download.ui;

import MTT.DownloadShareInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileTypes;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FileManager;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.share.ShareInfo;

import java.io.File;

public class TaskDetailsController extends BaseInfoPage {

	final String tag = "DownloadTaskDetailsController";
	int taskId = -1;
	Bitmap fileIcon;

	/**
	 * With a null bundle taskId stays -1, so onInit returns before adding anything and the page is
	 * shown with only what openUrl set up.
	 */
	public TaskDetailsController(Context ctx, PageStack host, Bundle param) {
		super(ctx, host);
		if (param != null) {
			taskId = param.getInt("taskId");
			fileIcon = param.getParcelable("taskFileIcon");
		}

		openUrl(ResourceHelper.getStringById(R.string.a1k));

		onInit();
		show();
	}

	/**
	 * Checks run in order and the first match wins: the five category codes come before the icon
	 * types, and the ".ipad" and ".html" suffixes are tested last. An empty or null name, or one
	 * matching nothing, gives 0; for example a name whose category is none of 1, 2, 3, 4 or 6 but
	 * whose icon type is the PDF code yields 7.
	 */
	int fileTypeOf(String fileName) {
		int fileType = 0;
		if (!TextUtils.isEmpty(fileName)) {
			// map the file category or icon to the share file type
			FileTypes.FileInfo fileInfo = BrowserFileHelper.getFileType(fileName);
			if (fileInfo.category == 4) {
				fileType = 5;
			} else if (fileInfo.category == 3) {
				fileType = 10;
			} else if (fileInfo.category == 6) {
				fileType = 11;
			} else if (fileInfo.category == 1) {
				fileType = 1;
			} else if (fileInfo.category == 2) {
				fileType = 8;
			} else if (fileInfo.iconType == FileTypes.FileIcon.FILE_ICON_PPT.code) {
				fileType = 9;
			} else if (fileInfo.iconType == FileTypes.FileIcon.FILE_ICON_EPUB.code) {
				fileType = 2;
			} else if (fileInfo.iconType == FileTypes.FileIcon.FILE_ICON_EXCEL.code) {
				fileType = 3;
			} else if (fileInfo.iconType == FileTypes.FileIcon.FILE_ICON_PDF.code) {
				fileType = 7;
			} else if (fileName.endsWith(".ipad")) {
				fileType = 4;
			} else if (fileName.endsWith(".html")) {
				fileType = 6;
			}
		}
		return fileType;
	}
	
	@Override
	public void onInit() {

		// Ids of zero or below, including the default -1, and ids with no stored task leave the
		// page as it was.
		if (taskId <= 0)
			return;

		DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().loadTaskById(taskId);
		if (task == null)
			return;
		
		String fileName = task.getFileName();
		if (TextUtils.isEmpty(fileName)) {
			fileName = ResourceHelper.getStringById(R.string.t);
		}
		setTitle(fileName);
		
		// Texts and buttons are cleared first because buildContent calls onInit again after a
		// rename, and the rows would otherwise be added twice.
		clearTexts();
		putText(R.string.q_, BrowserFileHelper.getFileTypeDescription(fileName));
		
		putText(R.string.qa, StringUtils.getDownloadSizeString(task.getFileSize()));
		
		if(task.getState() == 3)	// download succeeded
			putText(R.string.qc, String.valueOf(fileTypeOf(task.getFileName())));
		
		String parentPath = task.getParentPath();
		putText(R.string.qb, FileUtils2.formatPath(parentPath));
		
		putText(R.string.qd, task.getUrl());
		
		clearButtons();
		// The rename button appears only for a task in state 3 that is not deleted and whose
		// folder FileManager does not report as pending; the open button (2) is always added and
		// the share button (3) only for tasks that are not file based.
		if(task.getState() == 3 && !task.isDeleted() && !FileManager.getInstance().isPendingPath(task.getParentPath()))
		{
			putButtonId(R.string.a16, 1);
		}
		putButtonId(R.string.a1a, 2);
		if(!task.isFileBased())
			putButtonId(R.string.a1b, 3); 
	}
	
	@Override
	public void onWindowResult(int requestType, int resultCode, Intent data) {
		// Request 124 matches the rename window opened from button 1. When renameTask fails, a
		// toast is shown only if the new name differs from the current one, so resubmitting the
		// unchanged name shows nothing.
		if (requestType == 124 && data != null) {	// rename result
			String newFileName = data.getStringExtra("newFileName");
			if (!TextUtils.isEmpty(newFileName)) {
				DownloadManager2 manager = BrowserEngine.getInstance().getPluginManager();
				DownloadTask2 task = manager.loadTaskById(taskId);
				if (task != null && manager.renameTask(task.getUrl(), newFileName)) {
					setTitle(newFileName);
					buildContent();
				} else {
					if (task != null && !newFileName.equals(task.getFileName())) {
						ToastHelper.showBottomToast(R.string.o2, 1);
					}
				}
			}
		}
	}

	public void buildContent() {
		// Posting to the main looper lets callers on any thread rebuild the page, since onInit and
		// show then run on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				onInit();
				show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case 1:
			DownloadTask2 _task = BrowserEngine.getInstance().getPluginManager().loadTaskById(taskId);
			if (_task == null)
				break;
			Bundle dest = new Bundle();
			dest.putString("fileParentPath", _task.getParentPath());
			dest.putString("fileName", _task.getFileName());
			FunctionWindowManager.getInstance().openFunctionWindowWithFlag(124, dest, 124);
			break;
		case 2:
			DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().loadTaskById(taskId);
			if (task == null)
				break;
			
			// For a file-based task that is not a directory, the full path is built first; when
			// that path is not a directory, as for a plain file, the parent folder is used
			// instead, so the browser is pointed at the folder holding the file.
			File file = null;
			if(task.isFileBased() && !task.isDirectory())
			{
				file = new File(task.getParentPath() + "/" + task.getFileName());
				if(file != null && !file.isDirectory())
					file = new File(task.getParentPath());
			}
			else
			{
				file = new File(task.getParentPath());
			}
				
			if (file != null) {
				Bundle allData = FileBrowserWindow.createParamBundle(FilePageParamFactory.createPathPageParam(file.getAbsolutePath(), true), true);
				allData.putInt("filefromwhere", 2 );
				FunctionWindowManager.getInstance().openFunctionWindow(105, allData);
			}
			break;
			
		case 3: //分享
			task = BrowserEngine.getInstance().getPluginManager().loadTaskById(taskId);
			if (task == null)
				break;
			
			// The share payload pairs generic ShareInfo fields with a DownloadShareInfo serialized
			// into the image data, whose iconType reuses fileTypeOf; the "H87" stat is reported
			// after the item is passed to addToMenu.
			ShareInfo info = new ShareInfo(0);//构造shareInfo对象
			info.setTitle(task.getFileName()).setUrl(task.getUrl())
					.setSubType(100).setLimit(10000)
					.setFlags(1003);
			if (fileIcon != null)
				info.setThumbnail(fileIcon);
			String uiTitle = ResourceHelper.getString(R.string.a1c, task.getFileName());
			info.setCustomText(uiTitle);
			info.setDescription(uiTitle);
			
			String fileName = task.getFileName();
			
			DownloadShareInfo fsInfo = new DownloadShareInfo();//设置fsinfo对象
			fsInfo.title = fileName;
			fsInfo.description = task.getUrl();
			fsInfo.size = task.getFileSize();
			if (!TextUtils.isEmpty(fileName))
				fsInfo.iconType = fileTypeOf(fileName);
			info.setImageData(fsInfo.toByteArray());
			
			BrowserEngine.getInstance().addToMenu(info); //分享
			StatManager3.getInstance().reportBehaviorOnce("H87");

			break;
		default:
			return;
		}
	}	
}
