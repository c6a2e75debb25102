/*
 * Routes a local file, URL or MIME type to a handler: an in-app reader window, image viewer, video
 * player, skin or upgrade installer, archive browser, browser page, or an external app picked by
 * the system. openFileByType is the central dispatcher. It checks storage and existence, tests the
 * extension against an ordered chain of cases, and otherwise falls back to openWithSystemIntent,
 * which can itself fall back to the in-app reader through postOpenReader. The static extension
 * arrays back the is...Ext predicates used by the dispatcher and by outside callers. Reader
 * windows are opened by packing path, extension, type code and origin into a Bundle for function
 * window 110.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.mime.MimeTypeHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.FileBrowserWindow;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.update.dialog.UpgradeInstaller;
import com.tencent.mtt.external.reader.ReadPage;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 智能打开文件的辅助类
 */
public class FileOpenHelper {

	/**
	 * Matched case-insensitively by isVideoExt; m3u8 is listed here, but openFileByType excludes
	 * it from the MP4 branch so it plays as an M3U8 stream instead.
	 */
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "mkv", "avi",
			"asf", "f4v", "flv", "mpeg", "mpg", "mov", "m3u8", "rm", "rmvb",
			"ts", "webm", "wmv", "3gp", "3gpp", "ogv", "vdat" };

	/**
	 * isImageFile tests these as plain suffixes of the lowercased path, without requiring a
	 * preceding dot.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "png", "jpg", "jpeg",
			"bmp", "gif", "x-icon", "webp" };

	// 音频文件扩展名
	private static final String[] AUDIO_EXTENSIONS = { "mp3", "m4a", "wav",
			"flac", "amr", "mpga", "aac", "wma", "ogg", "mid", "ra", "ape" };

	// 压缩过的音频文件
	private static final String[] AUDIO_EXTENSIONS_LEGACY = { "ogg", "mpga", "wma",
			"aac", "ra", "ape" };

	// 压缩的音频文件扩展名
	private static final String[] AUDIO_EXTENSIONS_ALT = { "ogg", "flac", "aac",
			"mpga", "wma", "ra", "ape" };

	// 文档文件
	private static final String[] DOCUMENT_EXTENSIONS = { "txt", "epub", "pdf",
			"doc", "docx", "ppt", "pptx", "xlsx", "xls", "chm" };

	/**
	 * Script and config style text files; isTextDocument adds txt to these so such files go to the
	 * reader.
	 */
	private static final String[] TEXT_EXTENSIONS = { "ini", "log", "bat",
			"php", "js", "lrc" };

	/**
	 * Only consulted by isWebExt; openFileByType handles these formats through its own separate
	 * branches.
	 */
	private static final String[] WEB_EXTENSIONS = { "url", "qbs", "qbx",
			"mht", "html", "htm", "xml", "torrent", "m3u8", "lm3u8" };

	/**
	 * Posts to the main looper so callers on any thread, including the catch blocks of intent
	 * launches, can show the dialog; its single button only dismisses it.
	 */
	public static void showNoticeDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				StatManager3.getInstance().reportBehaviorOnce("N104");

				String message = ResourceHelper.getStringById(R.string.r_);
				DialogBuilder builder = new DialogBuilder();
				builder.setButton1(
						ResourceHelper.getStringById(R.string.bd),
						CommonDialog.ButtonType.GREEN);

				final CommonDialog dialog = builder.build();
				dialog
						.addContentText(
								message,
								ResourceHelper
										.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal),
								ResourceHelper
										.getDimensionPixelOffset(R.dimen.hn));

				dialog.setClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
	}

	/**
	 * 智能打开文件
	 * 
	 * @param filePath
	 * @param from
	 */
	public static void openFile(String filePath, int from) {
		// A full path goes straight to the reader with type code 11, skipping the extension
		// dispatch in openFileByType.
		openReader(filePath, null, 11, from);
	}

	/**
	 * 智能打开文件
	 * 
	 * @param fileDir
	 * @param fileName
	 * @param from
	 */
	public static void openFile(String fileDir, String fileName, int from) {
		// A null appCode means no installer package extra is added if the file ends up at a system
		// intent.
		openFileByType(fileDir, fileName, null, from);
	}

	/**
	 * Branch order matters because several tests overlap: the image check runs before the web-file
	 * checks, and m3u8 passes isVideoExt but is steered to the M3U8 branch. Each matched branch
	 * returns after handing off, so only an empty or unmatched extension reaches the system-intent
	 * fallback at the end.
	 */
	public static void openFileByType(String filePath, String fileName,
			String appCode, int from) {
		ReadPage readPage = new ReadPage();
		readPage.setFrom(from);

		// Storage is checked before the arguments, so an unavailable storage toast appears even
		// for empty input.
		if (FileUtils2.isStorageUnavailable()) {
			ToastHelper.showBottomToast(R.string.o3,
					Toast.LENGTH_SHORT);
			return;
		}
		// Empty dir or name returns silently, with no toast.
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
			return;
		}
		File file = new File(filePath, fileName);
		if (!file.exists()) {
			ToastHelper.showBottomToast(R.string.nw,
					Toast.LENGTH_SHORT);
			return;
		}
		String ext = FileUtils.getFileExt(fileName);
		readPage.fileExt = ext;
		readPage.setFilePath(file.getAbsolutePath());
		if (!TextUtils.isEmpty(ext)) {
			String lowerExt = ext.toLowerCase();
			if (lowerExt.equals("apk")) {
				// Origins 10 and 11 skip the report, but every origin still reaches the installer
				// intent.
				if (from != 10 && from != 11) {
					readPage.action = 1;
					readPage.report(false);
				}
				openWithSystemIntent(file.getAbsolutePath(), appCode, ext, true,
						from);
				return;
			} else if (lowerExt.equals("qbs")) {
				readPage.action = 1;
				readPage.report(false);

				// a .qbs file is a skin package: installed and applied
				BrowserEngine.getInstance().getLoader().downloadSkin(
						filePath, fileName, null, true);
				return;
			} else if (isImageFile(fileName, null)) {
				ImageViewerWindow.openImage(file.getAbsolutePath());
				return;
			} else if ((lowerExt.equals("mht") && EngineConfig.getInstance().isMhtEnabled())
					|| lowerExt.equals("html") || lowerExt.equals("htm")
					|| lowerExt.equals("xml")) {
				// The file URL is built from the original dir and name rather than the absolute
				// path.
				BrowserEngine.getInstance().loadUrl(
						"file://" + filePath + "/" + fileName,
						(byte) 29, 2);
				readPage.action = 1;
				readPage.report(false);
				return;
			} else if (lowerExt.equals("qbx")) {
				readPage.action = 1;
				readPage.report(false);
				UpgradeInstaller.getInstance().install();
				return;
			} else if (lowerExt.equals("svg")) {
				// svg goes to the reader through openFile(path, from), that is reader type code 11
				// with no extension.
				openFile(file.getAbsolutePath(), from);
				return;
			}
			// 打开种子文件
			else if (DeviceUtils2.getSdkVersion() >= 9 && lowerExt.equals("torrent")) {
				BrowserEngine.getInstance().getPluginManager().getXLPluginManager()
						.promptSeedFile(filePath, fileName);
				return;
			} else if (isVideoExt(ext) && !lowerExt.equals("m3u8")) {
				BrowserEngine.getInstance().playVideo(file.getParent(),
						file.getName(), IMediaPlayer.VideoType.MP4);
				return;
			} else if (lowerExt.equals("m3u8") || lowerExt.equals("lm3u8")) {
				BrowserEngine.getInstance().playVideo(file.getParent(),
						file.getName(), IMediaPlayer.VideoType.M3U8);
				return;
			} else if (lowerExt.equals("chm")) {
				openReader(file.getAbsolutePath(), ext, 0, from);
				return;
			} else if (isArchiveName(fileName)) {

				StatCollector.getInstance().recordAction(463);

				FilePageParam currentPageParam = FilePageParamFactory
						.createArchiveEntryPageParam(file.getAbsolutePath(),
								null);

				ArrayList<FilePageParam> params = new ArrayList<FilePageParam>();
				params.add(currentPageParam);
				Bundle bundle = FileBrowserWindow.createParamBundle(params,
						false, 0, from);

				Intent intent = new Intent("com.android.browserirob.action.VIEW");
				intent.setData(Uri.parse("qb://filesystem"));
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BrowserEngine.getInstance().getContext().startActivity(intent);
				return;
			} else if (isDocumentExt(ext) || isTextDocument(ext)) {
				FileCacheManager.getInstance().addReadRecord(
						file.getAbsolutePath());
				openReader(file.getAbsolutePath(), ext, 0, from);
				return;
			} else if (isAudioFile(fileName)) {
				openReader(file.getAbsolutePath(), ext, 7, from);
				return;
			} else if (lowerExt.equals("url")) {
				// action becomes 1 when a URL line was found and loaded, 4 when the file could not
				// be read or held no URL.
				if (openUrlFile(file)) {
					readPage.action = 1;
				}
				else {
					readPage.action = 4;
				}
				readPage.report(false);
				return;
			} else if (containsApkMarker(fileName)) {
				openReader(file.getAbsolutePath(),
						"apk.1", 14, from);
				return;
			}
		}

		// 打开系统已安装的可以打开的软件
		if (TextUtils.isEmpty(ext)) {
			StatManager3.getInstance().reportBehaviorOnce("N237_NULL");
		} else {
			StatManager3.getInstance().reportBehaviorOnce("N237_" + ext);
		}
		openWithSystemIntent(file.getAbsolutePath(), appCode, ext, true, from);
	}

	/**
	 * Opens the file in an external app with ACTION_VIEW. Non-apk files get NO_HISTORY and go
	 * through startActivitySafely; if that reports failure and the origin is not 12 (the
	 * openLocalOrUrl origin), the file is retried in the in-app reader on the main thread. Apk
	 * files are started directly from the engine context. Any exception while launching shows the
	 * notice dialog.
	 */
	private static void openWithSystemIntent(String filePath, String appCode,
			String fileExt, boolean isFromSelf, int from) {

		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			ToastHelper.showBottomToast(R.string.nw,
					Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!filePath.endsWith(".apk")) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		intent.putExtra("self_request", isFromSelf);
		if (!TextUtils.isEmpty(appCode)) {
			intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, appCode);
		}

		// With no extension given it is taken from the path, and null becomes empty so the equals
		// check below has a non-null receiver.
		if (TextUtils.isEmpty(fileExt)) {
			fileExt = FileUtils.getFileExt(filePath);
			if (fileExt == null) {
				fileExt = "";
			}
		}
		try {
			String mimeio = MimeTypeHelper.getInstance().getMimeType(fileExt);
			// The epub type is filled in by hand when the MIME table lacks it; other unknown types
			// stay null and the intent carries only the data URI.
			if (mimeio == null && fileExt.equals("epub")) {
				mimeio = "application/epub+zip";
			}
			intent.setDataAndType(Uri.fromFile(file), mimeio);
		} catch (Exception e) {
		}
		try {
			if (!filePath.endsWith(".apk")) {
				if (!BrowserFileHelper.startActivitySafely(intent, false)
						&& from != 12) {
					postOpenReader(filePath, from);
				}
			} else {
				BrowserEngine.getInstance().getContext().startActivity(intent);
			}
		} catch (Exception e) {
			showNoticeDialog();
		}
	}

	/**
	 * 智能打开本地文件或url
	 * 
	 * @param localFileNameOrUrl
	 * @param isFromSelf
	 */
	public static void openLocalOrUrl(String localFileNameOrUrl,
			boolean isFromSelf) {
		// Local paths use origin 12, which turns off the reader fallback in openWithSystemIntent;
		// anything else is handled as a video URL.
		if (FileUtils.isLocalFile(localFileNameOrUrl)) {
			openWithSystemIntent(localFileNameOrUrl, null, null, isFromSelf,
					12);
		} else {
			openVideoUrl(localFileNameOrUrl, isFromSelf);
		}
	}

	/**
	 * Reads the file as UTF-8 line by line and stops at the first line that starts with 'URL' in
	 * any case and from which StringUtils extracts at least one address. That address is loaded
	 * after the top activity is finished, and true is returned. If no line qualifies, a one-button
	 * dialog is shown and false is returned; a file that cannot be opened returns false with no
	 * dialog.
	 */
	public static boolean openUrlFile(File file) {
		InputStreamReader inputreader;
		BufferedReader buffreader;
		try {
			inputreader = new InputStreamReader(
					new FileInputStream(file), "utf-8");
			buffreader = new BufferedReader(inputreader);
		} catch (Exception e) {
			return false;
		}

		try {
			String line = null;
			while (true) {
				line = buffreader.readLine();
				if (line == null) {
					break;
				}
				if ((line.toUpperCase()).startsWith("URL")) {
					ArrayList<String> urls = StringUtils.getStringUrl(line);
					if (urls.size() > 0) {
						String url = urls.get(0);
						FunctionWindowManager.getInstance().finishTopActivity();
						BrowserEngine.getInstance().loadUrl(url,
								(byte) 1,
								33);
						buffreader.close();
						inputreader.close();
						return true;
					}
				}
			}

			DialogBuilder builder = new DialogBuilder();
			builder.setButton1(
					ResourceHelper.getStringById(R.string.bd),
					CommonDialog.ButtonType.GREEN);
			final CommonDialog dlg = builder.build();
			dlg.setClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Only a click reported with view id 100 dismisses the dialog.
					switch (view.getId()) {
					case 100:
						dlg.dismiss();
						break;
					}
				}
			});
			dlg.addCenteredText(ResourceHelper.getStringById(
					R.string.ak2), true);
			dlg.show();
		} catch (Exception e) {
		}

		// Reached after the dialog or after an exception while reading; close failures are
		// ignored.
		try {
			buffreader.close();
			inputreader.close();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Readable means a document or text extension; txt is in DOCUMENT_EXTENSIONS, so it counts
	 * here.
	 */
	public static boolean isReadableFile(String filePath) {
		String ext = FileUtils.getFileExt(filePath);
		return isDocumentExt(ext) || isTextExt(ext);
	}

	/**
	 * A non-empty ext takes precedence over the extension in the path.
	 */
	public static boolean isReadableFile(String filePath, String ext) {
		if (!TextUtils.isEmpty(ext)) {
			return isDocumentExt(ext) || isTextExt(ext);
		} else {
			return isReadableFile(filePath);
		}
	}

	/**
	 * 判断系统中是否有能打开该文件的外部应用
	 * 
	 * @param filePath
	 * @param context
	 * @return
	 */
	public static boolean canOpenWithApp(String filePath, Context context) {

		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		String type = null;
		if (FileUtils.isLocalFile(filePath)) {
			String extString = FileUtils.getFileExt(filePath);
			if (!TextUtils.isEmpty(extString)) {
				type = MimeTypeHelper.getInstance().getMimeType(extString);
				if (!filePath.startsWith("file://")) {
					// add file scheme for localfile
					filePath = "file://" + filePath;
				}

			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(filePath), type);
		PackageManager pm = context.getPackageManager();
		// Passes flags 0, unlike canOpenFileType, which asks for default-category matches only.
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

		return hasExternalHandler(apps);

	}

	/**
	 * A video/ MIME type decides at once; otherwise the lowercased path's extension is checked. An
	 * empty path is false even when the type says video.
	 */
	public static boolean isVideoFile(String path, String type) {
		if (!TextUtils.isEmpty(path)) {
			if (type != null && type.toLowerCase().startsWith("video/")) {
				return true;
			}

			path = path.toLowerCase();
			String ext = FileUtils.getFileExt(path);
			if (!TextUtils.isEmpty(ext)) {
				if (isVideoExt(ext)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An explicit extension is decisive, so path and type are ignored whenever it is non-empty.
	 */
	public static boolean isVideoFile(String path, String type, String fileExt) {
		if (!TextUtils.isEmpty(fileExt)) {// 直接判断扩展名
			return isVideoExt(fileExt);
		} else {// 根据路径
			return isVideoFile(path, type);
		}
	}

	/**
	 * Needs a non-null ext; every caller in this class tests for emptiness before calling.
	 */
	private static boolean isVideoExt(String ext) {
		boolean result = false;
		for (String s : VIDEO_EXTENSIONS) {
			if (ext.equalsIgnoreCase(s)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断是否包含能打开的应用
	 * 
	 * @param apps
	 * @return
	 */
	public static boolean hasExternalHandler(List<ResolveInfo> apps) {
		// Subtracts each resolved activity whose package name contains either listed substring,
		// and what remains counts as external handlers. For example, three matches with one listed
		// package leave 2, so the result is true; a null list gives false.
		if (apps != null) {
			int count = apps.size();
			for (ResolveInfo app : apps) {
				if (app.activityInfo.packageName.contains("com.tencent.mobileqq")
						|| app.activityInfo.packageName
								.contains("com.android.browserirob")) {
					-- count;
				}
			}
			return count > 0;
		}
		return false;
	}

	/**
	 * Splits a full path into parent and name for openFile, passing type as the origin; a path
	 * with no parent gives a null dir, which openFileByType drops silently.
	 */
	public static void openFileFromPath(String filePath, int type) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			openFile(file.getParent(), file.getName(), type);
		}

	}

	/**
	 * 尝试使用阅读器打开文件
	 * 
	 * @param filePath
	 * @param fileExt
	 * @param size
	 * @param from
	 */
	private static void openReader(String filePath, String fileExt,
			int size, int from) {

		// Every reader open in this class goes through function window 110 with origin, path and
		// type code; the extension key is set only when one is given.
		Bundle args = new Bundle();
		args.putInt("key_reader_from", from);
		args.putString("key_reader_path", filePath);

		if (fileExt != null) {
			args.putString("key_reader_extension", fileExt);
		}
		args.putInt("key_reader_type", size);

		FunctionWindowManager.getInstance().openFunctionWindow(
				110, args);

	}

	/**
	 * 智能打开视频url
	 * 
	 * @param videoUrl
	 * @param isFromSelf
	 */
	private static void openVideoUrl(String videoUrl, boolean isFromSelf) {

		// Hands the URL to an external app as video/mp4 from the current activity, or from the
		// engine context when it ends in .apk; a failed launch shows the notice dialog.
		if (!TextUtils.isEmpty(videoUrl)) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("self_request", isFromSelf);

			try {
				intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
			} catch (Exception e) {
			}
			Context context = FunctionWindowManager.getInstance()
					.getCurrentActivity();
			try {
				if (!videoUrl.endsWith(".apk")) {
					context.startActivity(intent);
				} else {
					BrowserEngine.getInstance().getContext()
							.startActivity(intent);
				}
			} catch (Exception e) {
				showNoticeDialog();
			}
		}
	}

	/**
	 * 判断是否是文档
	 * 
	 * @param ext
	 * @return
	 */
	public static boolean isDocumentExt(String ext) {
		// Lowercases first, so 'PDF' counts as a document.
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			for (String s : DOCUMENT_EXTENSIONS) {
				if (ext.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断系统中是否具有针对某种扩展名的的应用打开方式
	 * 
	 * @param fileExt
	 * @param context
	 * @return
	 */
	public static boolean canOpenFileType(String fileExt, Context context) {

		if (TextUtils.isEmpty(fileExt)) {
			return false;
		}

		// Same epub MIME fallback as openWithSystemIntent, then a file-scheme query restricted to
		// default-category activities.
		String type = MimeTypeHelper.getInstance().getMimeType(fileExt);
		if (type == null && fileExt.equals("epub")) {
			type = "application/epub+zip";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromParts("file", "", null), type);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return hasExternalHandler(apps);

	}

	/**
	 * A MIME type starting with image/ decides at once; otherwise any lowercased path ending in an
	 * IMAGE_EXTENSIONS entry matches, for example 'photo.JPG'.
	 */
	public static boolean isImageFile(String filePath, String mimeInfo) {

		if (!TextUtils.isEmpty(filePath)) {

			// 设置了图片类型的mime
			if (mimeInfo != null && mimeInfo.startsWith("image/")) {
				return true;
			}

			// 否则通过扩展名判断
			filePath = filePath.toLowerCase();
			for (String ext : IMAGE_EXTENSIONS) {
				if (filePath.endsWith(ext)) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Posts the reader open to the main looper with type code 10; the given name is used as the
	 * full path.
	 */
	public static void postOpenReader(final String fileName, final int from) {
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				openReader(fileName, null, 10, from);
			}
		});
	}

	public static boolean isAudioFile(String fileName) {
		String ext = FileUtils.getFileExt(fileName);
		return isAudioExt(ext);
	}

	/**
	 * 根据扩展名或文件名判断是否是音频文件
	 * 
	 * @param filePath
	 * @param mimeInfo
	 * @return
	 */
	public static boolean isAudioFile(String filePath, String mimeInfo) {
		if (!TextUtils.isEmpty(mimeInfo)) {
			return isAudioExt(mimeInfo);
		} else {
			return isAudioFile(filePath);
		}
	}

	/**
	 * 根据扩展名判断是否是音频文件
	 * 
	 * @param ext
	 * @return
	 */
	public static boolean isAudioExt(String ext) {
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			for (String s : AUDIO_EXTENSIONS) {
				if (ext.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param ext
	 * @return
	 */
	public static boolean isCompressedAudioExt(String ext) {

		// The device flag picks the list, and only the extended list includes flac: 'FLAC'
		// lowercases to 'flac' and returns true only when EXTENDED_AUDIO_SUPPORTED is set.
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			if (DeviceUtils2.EXTENDED_AUDIO_SUPPORTED) {
				for (String s : AUDIO_EXTENSIONS_ALT) {
					if (ext.equals(s)) {
						return true;
					}
				}
			} else {
				for (String s : AUDIO_EXTENSIONS_LEGACY) {
					if (ext.equals(s)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * An empty ext is derived from the name; either way a match on the 'apk.1' extension or a name
	 * containing it returns true.
	 */
	public static boolean isApkMarked(String fileName, String ext) {

		if (!TextUtils.isEmpty(ext)) {
			return isApkMarkerExt(ext) || containsApkMarker(fileName);
		} else {
			ext = FileUtils.getFileExt(fileName);
			return isApkMarkerExt(ext) || containsApkMarker(fileName);
		}
	}

	public static boolean isTextExt(String ext) {
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			for (String s : TEXT_EXTENSIONS) {
				if (ext.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isArchiveFile(String fileName, String ext) {
		if (!TextUtils.isEmpty(ext)) {
			return isArchiveExt(ext);
		} else {
			return isArchiveName(fileName);
		}
	}

	/**
	 * Reader type code 5 by default, 8 when the item name has an audio extension; the origin is
	 * fixed at 8, and the item name goes under the path key alongside the URL.
	 */
	public static void openReaderForUrl(String url, String itemName) {
		Bundle args = new Bundle();
		args.putString("key_reader_url", url);
		args.putString("key_reader_path", itemName);
		int fileType = 5;
		if (FileOpenHelper.isAudioFile(itemName)) {
			fileType = 8;
		}
		args.putInt("key_reader_type", fileType);
		args.putInt("key_reader_from", 8);

		FunctionWindowManager.getInstance().openFunctionWindow(
				110, args);
	}

	public static boolean isWebExt(String fileName) {
		String ext = FileUtils.getFileExt(fileName);
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			for (String s : WEB_EXTENSIONS) {
				if (ext.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens straight in the reader with type code 0 and origin 3, with no storage or existence
	 * checks.
	 */
	public static void openFile(String fileName, String fileExt) {
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		openReader(fileName, fileExt, 0,
				3);
	}

	/**
	 * True for txt or any TEXT_EXTENSIONS entry, compared in lower case.
	 */
	public static boolean isTextDocument(String ext) {
		return !TextUtils.isEmpty(ext)
				&& (ext.toLowerCase().equals("txt") || isTextExt(ext));
	}

	public static void openFileWithType(String filePath, String type) {
		openWithSystemIntent(filePath, null, type, true,
				3);
	}

	/**
	 * Plain text, PDF and the listed Office types return true; zip is rejected explicitly, and
	 * anything else, including empty, is false.
	 */
	public static boolean canOpenType(String mime) {
		if (!TextUtils.isEmpty(mime)) {
			if (mime.equalsIgnoreCase("text/plain")
					|| mime.equalsIgnoreCase("application/pdf")) {
				return true;
			}

			if (mime.equalsIgnoreCase("application/zip")) {
				return false;
			}

			if (mime.equalsIgnoreCase("application/msword")
					|| mime.equalsIgnoreCase("application/vnd.ms-powerpoint")
					|| mime.equalsIgnoreCase("application/vnd.ms-excel")
					|| mime
							.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
					|| mime
							.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
					|| mime
							.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps four MIME types to an extension; anything else, including the OOXML types canOpenType
	 * accepts, gives an empty string.
	 */
	public static String getFileType(String fileMimeType) {
		String ext = "";
		if (!TextUtils.isEmpty(fileMimeType)) {
			if (fileMimeType.equalsIgnoreCase("text/plain")) {
				ext = "txt";
			} else if (fileMimeType.equalsIgnoreCase("application/pdf")) {
				ext = "pdf";
			} else if (fileMimeType.equalsIgnoreCase("application/msword")) {
				ext = "doc";
			} else if (fileMimeType
					.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
				ext = "ppt";
			}
		}
		return ext;
	}

	/**
	 * Sets the package-archive MIME type and the installer package name; errors while building the
	 * intent are swallowed so the launch is still tried, and launch exceptions show the notice
	 * dialog.
	 */
	public static void installApk(String path, String appCode) {

		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				File file = new File(path);
				intent.putExtra(
						Intent.EXTRA_INSTALLER_PACKAGE_NAME, // INSTALLER_PACKAGE_NAME:安装来源
						appCode);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
			} catch (Exception e) {
			}
			try {
				BrowserFileHelper.startActivitySafely(intent, true);
			} catch (Exception e) {
				showNoticeDialog();
			}
		}
	}

	public static boolean isArchiveName(String name) {
		String ext = FileUtils.getFileExt(name);
		return isArchiveExt(ext);
	}

	/**
	 * Case-insensitive zip, rar or 7z; empty or null is false.
	 */
	public static boolean isArchiveExt(String ext) {
		return !TextUtils.isEmpty(ext)
				&& (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("rar") || ext
						.equalsIgnoreCase("7z"));
	}

	public static boolean isApkMarkerExt(String ext) {
		return !TextUtils.isEmpty(ext) && ext.equalsIgnoreCase("apk.1");
	}

	public static boolean containsApkMarker(String name) {

		if (!TextUtils.isEmpty(name)) {
			// Whenever the marker is found, lastIndexOf is at most length minus 5, so any name
			// containing it matches: 'a.apk.1' gives index 2 with length 7, and 2 is not greater
			// than 7 - 5.
			int i = name.lastIndexOf("apk.1");
			if (i > -1 && i <= name.length() - "apk.1".length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Origin 3 keeps the reader fallback active if no external app takes the file.
	 */
	public static void openFileSimple(String filePath) {
		openWithSystemIntent(filePath, null, null, true,
				3);
	}

	/**
	 * Builds the URI and MIME type the same way as canOpenWithApp but launches from the engine
	 * context with no reader fallback; failures show the notice dialog.
	 */
	public static void openInExternalViewer(String filePath) {

		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		String type = null;
		if (FileUtils.isLocalFile(filePath)) {
			String extString = FileUtils.getFileExt(filePath);
			if (!TextUtils.isEmpty(extString)) {
				type = MimeTypeHelper.getInstance().getMimeType(extString);
				if (!filePath.startsWith("file://")) {
					// add file scheme for localfile
					filePath = "file://" + filePath;
				}
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			intent.setDataAndType(Uri.parse(filePath), type);
		} catch (Exception e) {
		}

		try {
			BrowserEngine.getInstance().getContext().startActivity(intent);
		} catch (Exception e) {
			showNoticeDialog();
		}

	}

}
