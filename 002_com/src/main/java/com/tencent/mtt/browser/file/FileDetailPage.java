/*
 * Shows a details page for one file or folder: its name, type, size, modified time and location.
 * Depending on the kind of file it also shows an APK version, a video duration or folder counts,
 * plus buttons to rename, open the containing folder, set audio as a system sound or open an image
 * with a system app. The constructor reads the target from the page stack's saved state, resolves
 * its directory and kind in initFileState, builds the view and then starts a FileObserver on the
 * path. Slower details are filled in by a task submitted to ThumbnailManager. All view updates,
 * prompts and retries go as messages through a main-looper Handler, with mLoadState stopping loads
 * from overlapping. Renames go out to a separate function window and come back through
 * onWindowResult.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.worker.WorkerTask;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileExtHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.SystemAppUtils;
import com.tencent.mtt.browser.download.ui.BaseInfoPage;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件详情页
 */
public class FileDetailPage extends BaseInfoPage implements View.OnClickListener
{
	/** 界面消息 */
	private static final int MSG_BUILD_VIEW = 1;
	private static final int MSG_GENERATE_CONTENT = 2;
	private static final int MSG_FILE_NOT_EXIST = 3;
	private static final int MSG_SHOW_ERROR = 4;
	private static final int MSG_SHOW_RENAME_ERROR = 5;
	private static final int MSG_FINISH = 6;
	private static final int MSG_SCAN_MEDIA = 7;
	private static final int MSG_SET_AS_SYSTEM_SOUND = 8;

	/** 内容生成状态：空闲、已提交、执行中 */
	private static final byte STATE_NONE = 0;
	/**
	 * Set by buildContent as soon as its task is submitted; a MSG_GENERATE_CONTENT arriving in
	 * this state is dropped, because the queued task has not yet read any fields.
	 */
	private static final byte STATE_PENDING = 1;
	private static final byte STATE_RUNNING = 2;

	/** 文件类型 */
	private static final byte FILE_FILTER_APK = 1;
	/**
	 * mFileType holds one of these or another code from getFileTypeCode, and stays 0 when the file
	 * did not exist at initFileState; only the APK, image, video and audio codes add rows or
	 * buttons.
	 */
	private static final byte FILE_FILTER_IMAGE = 2;
	private static final byte FILE_FILTER_VIDEO = 3;
	private static final byte FILE_FILTER_AUDIO = 4;
	private static final byte FILE_FILTER_FOLDER = 8;

	/** 请求码 */
	private static final int REQUEST_CODE_CONFIRM = 201;
	/**
	 * Same value as WINDOW_ID_RENAME; the rename window hands its result back to onWindowResult
	 * under this code.
	 */
	private static final int REQUEST_CODE_WRITE_NAME = 124;

	/** 功能窗口 */
	private static final int WINDOW_ID_RENAME = 124;
	private static final int WINDOW_ID_FILE_BROWSER = 105;

	/** 监听的文件事件 */
	private static final int FILE_CHANGE_EVENTS = FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
			| FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;

	/** 文件信息 */
	protected FSFileInfo mFileInfo = null;
	/** 当前文件 */
	protected File mFile = null, mDirectory = null;
	/** 文件类型 */
	protected byte mFileType = 0;
	/** 其他信息 */
	protected String mExtraInfo = null, mDuration = null;
	/** 容量描述 */
	protected String mSizeText = null;
	/** 大小 */
	protected long mTotalSize = 0;
	/** 是否有重命名按钮 */
	private boolean mShowRename = true, mShowOpenDir = true;
	/** 用于返回 */
	protected Intent mResultIntent = null;
	/** 主线程handler */
	protected Handler mHandler = new Handler(Looper.getMainLooper())
	{
		// Runs every view change on the main looper, so the worker task, the file observer and the
		// dialogs only post messages here.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_BUILD_VIEW:
				onInit();
				show();
				break;
			case MSG_GENERATE_CONTENT:
				// Starts a load only when idle. While RUNNING, the request re-posts itself every
				// 100 ms until the task sets NONE. While PENDING, the request is discarded.
				if (mLoadState == STATE_NONE)
					buildContent();
				else if (mLoadState != STATE_PENDING)
				{
					removeMessages(MSG_GENERATE_CONTENT);
					sendMessageDelayed(obtainMessage(MSG_GENERATE_CONTENT), 100);
				}
				break;
			case MSG_FILE_NOT_EXIST:
				// Dismissing this prompt posts MSG_FINISH, which closes the page's activity.
				addSection(ResourceHelper.getStringById(R.string.xj), 0, MSG_FINISH);
				break;
			case MSG_SHOW_ERROR:
				addSection(ResourceHelper.getStringById(R.string.xx), 0, 0);
				break;
			case MSG_SHOW_RENAME_ERROR:
				addSection(ResourceHelper.getStringById(R.string.xw), 0, 0);
				break;
			case MSG_FINISH:
				if (mContext != null && mContext instanceof Activity)
					FunctionWindowManager.finishActivity((Activity) mContext);
				break;
			case MSG_SCAN_MEDIA:
				// Wraps the single path from msg.obj in the list form that updateMediaStore takes,
				// with the same mode byte 2 used in onRenamed.
				ArrayList<File> files = new ArrayList<File>();
				File file = new File((String) msg.obj);
				files.add(file);
				FileListUtils.updateMediaStore(files, (byte) 2);
				break;
			case MSG_SET_AS_SYSTEM_SOUND:
				// Delayed second attempt from setAsSystemSound; directlyInvoke is false, so a
				// still-missing media row ends in the failure toast instead of another scan.
				setAsSystemSound((String) msg.obj, msg.arg1, false);
				break;
			default:
				break;
			}
		}
	};
	/** 对话框 */
	CommonDialog mDialog = null;
	/** 当前状态 */
	protected byte mLoadState = STATE_NONE;
	/** 监听文件变化 */
	protected FileObserver mFileObserver = null;
	private int mRetryCount = 0;

	protected Context mContext;

	/**
	 * Expects the saved state to carry either a parcelable "fileInfo" or a "filePath". With
	 * neither, a blank FSFileInfo is used, initFileState finds no file, mDirectory stays null and
	 * the background load posts the missing-file prompt.
	 */
	public FileDetailPage(Context context, PageStack ps)
	{
		super(context, ps);
		String path = null;
		mContext = context;
		// 读取参数
		Bundle param = ps.getSavedState();
		if (param != null)
		{
			mFileInfo = param.getParcelable("fileInfo");
			path = param.getString("filePath");
			mShowRename = param.getBoolean("showRename", true);
			mShowOpenDir = param.getBoolean("showOpenDir", true);
		}
		if (mFileInfo == null)
		{
			if (!TextUtils.isEmpty(path))
				mFileInfo = FileManager.toFileInfo(new File(path));
			if (mFileInfo == null)
			{
				mFileInfo = new FSFileInfo();
				mFileInfo.filePath = TextUtils.isEmpty(path) ? "" : path;
				mFileInfo.fileName = TextUtils.isEmpty(path) ? "" : FileUtils.getFileName(path);
			}
		}
		mResultIntent = new Intent();
		// Records the path before any rename; onRenamed later adds "newFilePath" beside it in the
		// same intent.
		mResultIntent.putExtra("oldFilePath", mFileInfo.filePath);

		// 标题
		openUrl(ResourceHelper.getStringById(mFileInfo.isDirectory ? R.string.a11 : R.string.a10));

		// 初始化文件状态
		initFileState();
		// 创建界面
		onInit();
		// The first view is built with placeholder values; the MSG_GENERATE_CONTENT posted at the
		// end of initFileState fills in the slow details afterwards.
		show();
		// 注册监听
		watchFileChanges();

		// 记录打开详情页
		StatManager3.getInstance().reportBehaviorOnce("N377");
	}

	/** 更新文件状态信息 */
	private void initFileState()
	{
		mFile = new File(mFileInfo.filePath);
		if (mFile.exists())
		{
			// 构建上级目录
			FileUtils2.State state = FileUtils2.loadState();
			// When the path is itself the primary storage root or one of the secondary roots, the
			// root itself is used as the location and open-folder target instead of its parent.
			boolean isInState = false;
			if (state.hasPrimaryStorage && state.primaryStoragePath.equals(mFileInfo.filePath))
			{
				isInState = true;
				mDirectory = mFile;
			}

			if (state.secondaryStorageCount > 0)
			{
				for (String p : state.secondaryStoragePaths)
				{
					if (p.equals(mFileInfo.filePath))
					{
						isInState = true;
						mDirectory = mFile;
						break;
					}
				}
			}
			if (!isInState)
				mDirectory = mFile.getParentFile();

			// 决定图标类型
			mFileType = (mFile.isDirectory() ? FILE_FILTER_FOLDER : BrowserFileHelper.getFileTypeCode(mFileInfo.fileName));
			// 获取其他信息
			mExtraInfo = mFileInfo.extraInfo;
			// 默认文件夹为0项内容
			if (mFileInfo.isDirectory)
				mSizeText = "0" + ResourceHelper.getStringById(R.string.yg);
		}

		// 生成内容
		mHandler.removeMessages(MSG_GENERATE_CONTENT);
		// Any queued request is removed first, so repeated calls leave a single pending load, and
		// the state check in the handler decides whether it runs now.
		mHandler.obtainMessage(MSG_GENERATE_CONTENT).sendToTarget();
	}

	/** 自定义界面文字 */
	@Override
	public void onInit()
	{
		// Rebuilds every text row and button from the current fields, so it is re-run after each
		// finished load and after a rename.
		String name = mFileInfo.fileName;
		if (TextUtils.isEmpty(name))
			name = ResourceHelper.getStringById(R.string.t);
		// 名称
		setTitle(name);

		clearTexts();
		// 类型
		if (!mFileInfo.isDirectory)
			putText(R.string.q_, BrowserFileHelper.getFileTypeDescription(name));
		else
			putText(R.string.a14, mSizeText);
		// 其他信息
		if (mFileType == FILE_FILTER_APK)
			putText(R.string.a12, TextUtils.isEmpty(mExtraInfo) ? ResourceHelper.getStringById(R.string.p) : mExtraInfo);
		// 时长
		if (mFileType == FILE_FILTER_VIDEO)
			putText(R.string.a13, TextUtils.isEmpty(mDuration) ? "--:--:--" : mDuration);
		// 大小
		if (!mFileInfo.isDirectory)
			putText(R.string.qa, StringUtils.getSizeString(mFileInfo.size));
		else
			putText(R.string.qa, StringUtils.getSizeString(mTotalSize));
		// 时间
		putText(R.string.a15, formatTime(mFileInfo.modifiedTime));
		// 位置
		putText(R.string.qb, mDirectory != null ? FileUtils2.getDisplayPath(mDirectory.getAbsolutePath()) : "");

		// 按钮
		clearButtons();
		// Button ids 1 to 4 are the cases onClick switches on; rename is left out while
		// FileManager reports the path as pending.
		if (mShowRename && !FileManager.getInstance().isPendingPath(mFileInfo.filePath))
			putButtonId(R.string.a16, 1);
		if (mShowOpenDir)
			putButtonId(R.string.a1a, 2);
		if (mFileType == FILE_FILTER_AUDIO)
			putButtonId(R.string.a17, 3);
		// GIF images get no system-viewer button.
		if (mFileType == FILE_FILTER_IMAGE && !BrowserFileHelper.isFileOfType(mFileInfo.fileName, FileExtHelper.FileExt.FILE_EXT_GIF))
			putButtonId(R.string.a18, 4);
	}

	@Override
	public void onWindowResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_CODE_CONFIRM:
			if (mContext != null && mContext instanceof Activity)
				SystemAppUtils.onSystemAppResult((Activity) mContext);
			break;
		// 文件重命名返回了
		case REQUEST_CODE_WRITE_NAME:
			// Nothing happens when no name came back, the name is unchanged or the file is gone;
			// otherwise the file is renamed inside mDirectory, so it never moves to another
			// folder.
			if (data == null)
				break;
			String newFileName = data.getStringExtra("newFileName");
			if (TextUtils.isEmpty(newFileName) || mFileInfo.fileName.equals(newFileName) || !mFile.exists())
				break;
			// 执行重命名操作
			if (FileUtils.renameTo(mFile, new File(mDirectory, newFileName)))
			{
				onRenamed(newFileName);
				// Rebuilds the view with the new name and path; on failure only an error prompt is
				// shown and the fields keep the old name.
				mHandler.obtainMessage(MSG_BUILD_VIEW).sendToTarget();
			} else
				mHandler.sendEmptyMessage(MSG_SHOW_RENAME_ERROR);
			break;
		default:
			break;
		}
	}

	/** 更新ResultIntent */
	protected void setResultIntent(Intent intent)
	{
		// Passes result code 0 with the intent to the hosting activity.
		if (mContext != null && mContext instanceof Activity)
			((Activity) mContext).setResult(0, intent);
	}

	/** 重命名完成后 */
	public void onRenamed(String newFileName)
	{
		// Points mFile and mFileInfo at the new name. Audio files are pushed to the media store so
		// that the new path can be found there. The result intent is republished, and the observer
		// is recreated because it is bound to the old path.
		mFile = new File(mDirectory, newFileName);
		mFileInfo.filePath = mFile.getAbsolutePath();
		mFileInfo.fileName = newFileName;
		// 添加到媒体库
		if (BrowserFileHelper.isAudioFile(mFileInfo.fileName))
		{
			ArrayList<File> files = new ArrayList<File>();
			files.add(mFile);
			FileListUtils.updateMediaStore(files, (byte) 2);
		}

		// 更改ResultIntent
		mResultIntent.putExtra("newFilePath", mFileInfo.filePath);
		setResultIntent(mResultIntent);
		// 重新注册
		watchFileChanges();
	}

	/** 显示提示 */
	public void addSection(String text, final int action, final int doAfterDismiss)
	{
		// 关闭上一个对话框
		if (mDialog != null)
			mDialog.dismiss();

		// Keeps a single prompt at a time. Dismissing the previous one also fires its dismiss
		// listener, which clears mDialog and may post that prompt's own follow-up message, such as
		// MSG_FINISH.
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(text);
		builder.setTitle((String) null);
		builder.setButton1(R.string.bd);
		// 点击确认按钮时发送指定消息
		if (action != 0)
			builder.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
					// View id 100 is the confirm button; when action is 0 no click listener is set
					// at all.
					case 100: // 确认按钮
						mHandler.sendEmptyMessage(action);
						break;
					default:
						break;
					}
				}
			});
		mDialog = builder.build();
		// 自定义操作
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mDialog = null;
				if (doAfterDismiss != 0)
					mHandler.sendEmptyMessage(doAfterDismiss);
			}
		});
		mDialog.show();
	}

    /** 增加媒体后将歌曲设置为系统默认音乐 */
    public void setAsSystemSound(final String oldFilePath, int restype, boolean directlyInvoke)
    {
        // The first three array entries serve as toast titles for ringtone, alarm and
        // notification, in that order. Any other restype leaves operName and title null, so
        // nothing is written and the failure toast is shown.
        String[] rings = ResourceHelper.getStringArray(R.array.a6);
        // 声明参数
        String operName = null;
        String title = null;
        String toastString = null;
        switch (restype)
        {
        case RingtoneManager.TYPE_RINGTONE:
            title = rings[0];
            operName = MediaStore.Audio.Media.IS_RINGTONE;
            break;
        case RingtoneManager.TYPE_ALARM:
            title = rings[1];
            operName = MediaStore.Audio.Media.IS_ALARM;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            title = rings[2];
            operName = MediaStore.Audio.Media.IS_NOTIFICATION;
            break;
        }

        Cursor c = null;
        boolean success = false;
        boolean showToast = true;
        try
        {
            if (operName != null)
            {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Finds the audio row whose _data column equals the given path.
                c = mContext.getContentResolver().query(uri, null, "_data=?",
                        new String[]
                        {
                                oldFilePath
                        }, MediaStore.Audio.Media._ID);

                if ((c != null) && (c.moveToFirst() == true))
                {
                    // 当前媒体播放库存在时直接修改状态
                    String rowId = c.getString(0);
                    ContentValues values = new ContentValues();
                    values.put(operName, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    mContext.getContentResolver().update(uri, values, "_data=?", new String[]
                    {
                        oldFilePath
                    });
                    Uri finUri = ContentUris.withAppendedId(uri, Long.valueOf(rowId));
                    // 设置成功
                    RingtoneManager.setActualDefaultRingtoneUri(mContext, restype, finUri);
                    success = true;
                } else if (directlyInvoke)
                {
                    // 如果直接执行设置操作，则执行内部扫描，扫描结束后调用自己
                	mHandler.obtainMessage(MSG_SCAN_MEDIA, oldFilePath).sendToTarget();
                	// When no row exists yet, a scan is posted and the same call repeats 5000 ms
                	// later with directlyInvoke false, which allows one retry at most; no toast is
                	// shown on this first pass.
                	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_AS_SYSTEM_SOUND, restype, 0, oldFilePath), 5000);
                    showToast = false;
                }
            }
        } catch (Exception e)
        {
        } finally
        {
            // Any exception from the query or update skips setting success, so the failure toast
            // follows.
            if (c != null)
                c.close();
        }

        // 显示toast
        if (showToast)
        {
            // 设置成功
            if (success)
                toastString = ResourceHelper.getString(R.string.yi, title);
            else
                // 设置失败
                toastString = ResourceHelper.getString(R.string.yj, title);
            ToastHelper.showBottomToast(toastString, 1);
        }
    }

	/** 显示信息 */
	public void buildContent()
	{
		// The state moves from PENDING to RUNNING when onComplete starts, and back to NONE on both
		// exits, including the early return for a missing file.
		mLoadState = STATE_PENDING;
		// 在后台获取详细信息
		WorkerTask task = new WorkerTask()
		{
			@Override
			public void onComplete()
			{		
				mLoadState = STATE_RUNNING;	
				if (!mFile.exists())
				{
					// Posts the missing-file prompt, which finishes the page once it is dismissed.
					mHandler.sendEmptyMessage(MSG_FILE_NOT_EXIST);
					mLoadState = STATE_NONE;
					return;
				}
				boolean updated = false;
				// 获取APK安装包版本
				if (mFileType == FILE_FILTER_APK)
				{
					mExtraInfo = PackageUtils.getArchiveVersionName(mContext, mFileInfo.filePath);
					updated = true;
				}
				// 获取视频时长
				else if (mFileType == FILE_FILTER_VIDEO)
				{	
					long duration = 0;
					IQbVideoManager qbVideoManager = VideoPlayerManager.getInstance().getQbVideoManager();
					if(qbVideoManager != null)
					{
						// Milliseconds are divided down to seconds: 3725000 gives 3725 s,
						// formatted below as 01:02:05. A result of 0 or less, including when there
						// is no video manager, leaves mDuration null, so onInit shows --:--:--.
						duration = qbVideoManager.getVideoTotalDuration(mFileInfo.filePath) / 1000;
					}
					if(duration <= 0)
						mDuration = null;
					else
						mDuration = String.format("%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60);

					updated = true;
				}								
				// 文件夹要获取大小
				else if (mFileInfo.isDirectory)
				{
					// size[0] is used as the total size, size[1] as the file count and size[2] as
					// the folder count; a null result counts as all zero.
					long size[] = FileManager.getFolderStats(mFile);
					mTotalSize = (size == null) ? 0 : size[0];
					long fileCount = (size == null) ? 0 : size[1];
					long folderCount = (size == null) ? 0 : size[2];
					StringBuilder sb = new StringBuilder();
					// With 3 files and 0 folders the text is "3" plus the yg suffix, and 0 and 0
					// gives "0" plus yg. With 0 files and 2 folders only "2" plus yh appears, and
					// 3 and 2 joins both parts with a full-width comma.
					if (fileCount > 0 || folderCount == 0)
						sb.append(fileCount).append(ResourceHelper.getStringById(R.string.yg));
					if (fileCount > 0 && folderCount > 0)
						sb.append("，");
					if (folderCount > 0)
						sb.append(folderCount).append(ResourceHelper.getStringById(R.string.yh));
					mSizeText = sb.toString();
					updated = true;
				}
				
				// 如果有更新刷新界面
				if (updated)
					mHandler.obtainMessage(MSG_BUILD_VIEW).sendToTarget();
				// The view is rebuilt only when a field changed; other plain files just return to
				// idle.
				mLoadState = STATE_NONE;
			}

			@Override
			public void onCancel()
			{
			}
		};
		// onComplete does the checks and lookups and only touches the view through mHandler
		// messages.
		ThumbnailManager.getInstance().submitTask(task);
	}

	@Override
	public void onWindowPause()
	{
		// Relies on the observer created by watchFileChanges in the constructor; changes made
		// while paused are caught by the load requested on resume.
		mFileObserver.stopWatching();
		super.onWindowPause();
	}

	@Override
	public void onWindowResume()
	{
		mFileObserver.startWatching();
		// 刷新图标信息
		mHandler.removeMessages(MSG_GENERATE_CONTENT);
		// Requests a fresh load on each resume, so details changed while the page was hidden are
		// shown again.
		mHandler.obtainMessage(MSG_GENERATE_CONTENT).sendToTarget();
		super.onWindowResume();
	}

	@Override
	public void onWindowRelease()
	{
		if (mFileObserver != null)
			mFileObserver.stopWatching();
		super.onWindowRelease();
	}

	/** 自定义部分 */
	@Override
	public void show()
	{
		// The rename button is looked up by its label text and disabled for restricted paths,
		// after the base class has laid out the buttons.
		super.show();
		// 受限路径下禁用重命名按钮
		if (mShowRename && FileUtils2.isRestricted(mFileInfo.filePath))
			setButtonEnabled(ResourceHelper.getStringById(R.string.a16), false);
	}

	protected void watchFileChanges()
	{
		// 监听文件变化
		if (mFileObserver != null)
			mFileObserver.stopWatching();
		// Each matching event drops any queued refresh and posts a new one 100 ms later, so a
		// burst of changes ends in a single load.
		mFileObserver = new FileObserver(mFileInfo.filePath, FILE_CHANGE_EVENTS)
		{
			@Override
			public void onEvent(int event, String path)
			{
				// 文件变化时请求刷新界面信息
				if ((event & FILE_CHANGE_EVENTS) != 0)
				{
					mHandler.removeMessages(MSG_GENERATE_CONTENT);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GENERATE_CONTENT), 100);
				}
			}
		};
		mFileObserver.startWatching();
	}

	/**
	 *  处理点击事件
	 */
	@Override
	public void onClick(View view)
	{
		// A null view falls to the default case and does nothing.
		int ID = 0;
		if (view != null)
			ID = view.getId();

		switch (ID)
		{
		case 1: // 重命名
			String path = mFileInfo.filePath;
			File file = new File(path);
			if (!file.exists())
			{
				ToastHelper.showBottomToast(R.string.xj, 0);
			}
			else
			{
				Bundle bundle = new Bundle();
				// The rename window gets the parent path and current name and answers through
				// onWindowResult with REQUEST_CODE_WRITE_NAME.
				bundle.putString("fileParentPath", FileUtils.getFileParentPath(mFileInfo.filePath));
				bundle.putString("fileName", mFileInfo.fileName);
				FunctionWindowManager.getInstance().openFunctionWindowWithFlag(WINDOW_ID_RENAME, bundle,
						REQUEST_CODE_WRITE_NAME);
			}
			break;

		case 2: // 打开位置
			// mDirectory is null when the file was missing at initFileState; the prompt then
			// finishes the page when dismissed.
			if (mDirectory == null || !mDirectory.exists())
			{
				mHandler.sendEmptyMessage(MSG_FILE_NOT_EXIST);
				return;
			} else
			{
				StatManager3.getInstance().reportBehaviorOnce("N378");
				Bundle param = FileBrowserWindow.createParamBundle(
						FilePageParamFactory.createPathPageParam(mDirectory.getAbsolutePath(), true), true);
				param.putInt("filefromwhere", 2);
				FunctionWindowManager.getInstance().openFunctionWindow(WINDOW_ID_FILE_BROWSER, param);
			}
			break;

		case 3: // 设为手机响铃
		{
        	// Shows the same three labels that setAsSystemSound uses, with the last preselected.
        	// Each pick passes directlyInvoke true, so a file not yet in the media store is
        	// scanned and retried.
        	String rings[] = ResourceHelper.getStringArray(R.array.a6);
        	final ItemDialogBuilder builder = new ItemDialogBuilder();
            builder.setTitle(ResourceHelper.getStringById(R.string.a19));
            builder.setLabels(rings);
            builder.setSelectedIndex(rings.length - 1);
            final ItemDialog dialog = builder.build();
			int color = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1);
			dialog.setItemTextColor(0, color);
			dialog.setItemTextColor(1, color);
			dialog.setItemTextColor(2, color);
            dialog.setItemClickListener(new ButtonClickCallback()
            {
                @Override
                public void onItemClick(int index)
                {
                    switch (index)
                    {
                    case 0:
                    	setAsSystemSound(mFileInfo.filePath, RingtoneManager.TYPE_RINGTONE, true);
                    	break;
                    case 1:
                    	setAsSystemSound(mFileInfo.filePath, RingtoneManager.TYPE_ALARM, true);
                    	break;
                    case 2:
                    	setAsSystemSound(mFileInfo.filePath, RingtoneManager.TYPE_NOTIFICATION, true);
                    	break;
                    case 3:
                    	dialog.dismiss();
                    	return;
                    }
                    dialog.dismiss();
                }
            });    
			dialog.show();
			break;
		}

		case 4: // 使用系统查看图片
			// Hands the current mFile to a system app, which is only possible when the page's
			// context is an Activity.
			if (mContext != null && mContext instanceof Activity)
				SystemAppUtils.openWithSystemApp((Activity) mContext, mFile, true);
			break;
		default:
			break;
		}
	}

}
