/*
 * Collects the file paths chosen through the picker dialog, the camera or a gallery and hands them
 * to one pending FilePickCallback. showFilePicker stores the callback and opens a
 * SharePickerDialog, and the later activity result arrives in onActivityResult. That method turns
 * the returned intent or a known file location into a path for each request code. Each such path
 * goes through invokeCallback, which calls the stored callback at most once and then clears it.
 * Request code 1 is passed to the browser engine instead, and no result is handled while the page
 * task is inactive.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.CameraHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.callback.FilePickCallback;
import com.tencent.mtt.browser.x5.x5webview.X5WebViewPaths;

import java.io.File;

public class FileChooserHelper {

	private FilePickCallback callback;
	
	// 处理图片拾取窗的结果，并返回结果给父window
	public void onActivityResult(Context context,int requestCode, int resultCode,Intent data) {
		
		// 只在页面激活时处理回调
		if(!BrowserEngine.getInstance().getPageController().isTaskActive())
			return;
		
		// Gallery-style requests are handled whatever the result code is, and a null intent
		// reports no selection.
		if (requestCode == 101
				|| requestCode == 102
				|| requestCode == 107) {

			// 从相册选择照片的所有相关图片，都是取返回的图片的地址
			if (data == null) {
				onFilesPicked((String[]) null);
			} else {
				// 取图片的URI
				String realFilePath = data.getDataString();
				// A content URI is not a local path, so the file path is looked up through the
				// MediaStore image data column.
				if (!FileUtils.isLocalFile(realFilePath)) {
					realFilePath = BrowserFileHelper.getPathFromUri(
							MediaStore.Images.ImageColumns.DATA, data.getData());
				}
				onFilePicked(realFilePath);

			}
		} else if (requestCode == 103) {
			// 拍照返回就从拍照文件的存储位置获取照片，无论取消还是拍摄成功
			String photoPath = null;
			// For the camera, the stored photo file wins when it exists. Otherwise the intent's
			// URI is resolved as in the gallery case, and with no URI a null result is sent.
			File file = CameraHelper.getPhotoFile();

			if (file != null && file.exists()) {
				photoPath = file.getAbsolutePath();
			} else {
				if (data != null) {
					if (data.getData() != null) {
						photoPath = data.getDataString();
						if (!FileUtils.isLocalFile(photoPath)) {
							photoPath = BrowserFileHelper.getPathFromUri(
									MediaStore.Images.ImageColumns.DATA,
									data.getData());
						}
						onFilePicked(photoPath);
						// Returning here keeps this branch to a single delivery.
						return;
					}
				}
				// 没有返回拍照数据
				onFilePicked((String) null);
				return;
				
			}
			onFilePicked(photoPath);
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 104) {

			Uri uri = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}
			// With no URI, the cropped image is expected at X5WebViewPaths.photoPath. It is
			// compressed, announced to the media scanner through the current activity, and then
			// reported.
			if (uri == null || (data == null && resultCode == Activity.RESULT_OK)) {
				// 没有返回URI时，从裁剪文件的固定位置读取
				File picFile = new File(X5WebViewPaths.photoPath);
				if (picFile.exists()) {
					if (BrowserFileHelper.compressImageFile(context,
							picFile.getAbsolutePath())) {
						Uri scannerUri = Uri.fromFile(picFile);
						Activity at = FunctionWindowManager.getInstance().getCurrentActivity();
						if (at != null) {
							Intent scannerIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									scannerUri);
							at.sendBroadcast(scannerIntent);
						}
						// The callback is cleared after this delivery, so the null call that
						// follows does nothing. That null reaches the caller only when no path was
						// delivered here, including whenever the intent carried a URI.
						onFilePicked(X5WebViewPaths.photoPath);
					}
				}
			}
			// 未交付裁剪文件时返回空结果
			onFilePicked((String) null);

		} else if ( resultCode == Activity.RESULT_OK
				&& (requestCode == 105)) {

			// 取图片的URI
			Uri uri = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}

			// uri stays null when the intent is missing.
			String path = BrowserFileHelper.getPathFromUri(
					MediaStore.Images.ImageColumns.DATA, uri);
			onFilePicked(path);

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 106) {

			// 取视频的uri
			Uri uri = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}
			// Same as the image case, but resolved through the video data column.
			String path = BrowserFileHelper.getPathFromUri(
					MediaStore.Video.VideoColumns.DATA, uri);
			onFilePicked(path);

		} else if (resultCode == Activity.RESULT_CANCELED
				&& (requestCode == 104  
				|| requestCode == 105 
				|| requestCode == 106)) {

			// 取消时返回空结果
			onFilePicked((String) null);

		} else if (requestCode == 1) {

			// 主要为接收文件选择返回的结果而准备
			BrowserEngine.getInstance().onFileChooserResult(data, resultCode);
		}

	}

	/**
	 * Replaces any pending callback without notifying it.
	 */
	public void setCallback(FilePickCallback cb) {
		callback = cb;
	}

	// 显示拾取窗
	public void showFilePicker(FilePickCallback cb, boolean acceptImage,String acceptType) {
		// When storage is busy the new callback is not stored, and only the message is shown.
		if (FileUtils2.isSdcardBusy()) {
			SharePickerDialog.showMessage(ResourceHelper.getStringById(R.string.xs));
		} else {
			callback = cb;
			// With no current activity, the callback is kept but no dialog appears.
			Activity at = FunctionWindowManager.getInstance().getCurrentActivity();
			if (at != null) {
				SharePickerDialog dialog = new SharePickerDialog(at,acceptImage,acceptType);
				dialog.show();
			}
		}
	}
	
	public void onFilePicked(String path) {
		// A null path becomes a null array, not an array holding null.
		invokeCallback(path == null ? null : new String[]{path});
	}
	
	public void onFilesPicked(String[] paths) {
		invokeCallback(paths);
	}
	
	/**
	 * Delivery is one-shot because the field is cleared after the call. Nothing happens when no
	 * callback is pending.
	 */
	private void invokeCallback(String[] paths) {
		if (callback != null) {
			callback.onFilesPicked(paths);
			callback = null;
		}
	}
	
	public boolean hasCallback(){
		return callback != null;
	}
}
