/*
 * Mutable record of one download task's details: its URL, file name and path, size, speed,
 * downloaded bytes, id, type, state and error code. It is built by the no-argument constructor and
 * filled through setters. Getters return the fields unchanged, with no checks or derived values,
 * so keeping size, downloaded bytes and state consistent is up to the caller.
 */
package com.galdara.downloadplatforms;

/**
 * 任务详细信息
 */
public class DownloadTaskInfo {

	/**
	 * 下载任务创建时的URL
	 */
	private String mUrl;

	/**
	 * 下载的文件名称
	 */
	private String mFileName;

	/**
	 * 文件保存路径
	 */
	private String mFilePath;

	/**
	 * 文件大小
	 */
	private long mFileSize;

	/**
	 * 下载速度
	 */
	private int mDownloadSpeed;

	/**
	 * 已经下载的大小
	 */
	private long mDownloadedSize;

	/**
	 * 任务ID
	 */
	private int mTaskId;

	/**
	 * 任务类型
	 */
	private int mTaskType;

	/**
	 * 任务状态
	 */
	private int mTaskState;

	/**
	 * 错误代码
	 */
	private int mErrorCode;

	/**
	 * Until the setters run, strings are null and numbers are zero.
	 */
	public DownloadTaskInfo() {
	}

	public int getDownloadSpeed() {
		return mDownloadSpeed;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public int getTaskId() {
		return mTaskId;
	}

	public int getTaskState() {
		return mTaskState;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		mDownloadSpeed = downloadSpeed;
	}

	/**
	 * This value is not compared with the file size, so a value above it is stored as given.
	 */
	public void setDownloadedSize(long downloadedSize) {
		mDownloadedSize = downloadedSize;
	}

	/**
	 * The error code is kept apart from the task state, and setting one does not change the other.
	 */
	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	public void setTaskId(int taskId) {
		this.mTaskId = taskId;
	}

	/**
	 * State codes are stored as given, and this class gives no meaning to their values.
	 */
	public void setTaskState(int taskstate) {
		this.mTaskState = taskstate;
	}

	public void setTaskType(int taskType) {
		this.mTaskType = taskType;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
}
