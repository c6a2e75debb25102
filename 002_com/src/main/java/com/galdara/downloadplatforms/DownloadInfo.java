/*
 * Mutable holder for one task's byte counts: its id, the origin resource's size and the bytes
 * downloaded so far, set through setters or public fields.
 */
package com.galdara.downloadplatforms;

/**
 * 增量下载信息
 */
public class DownloadInfo {
	/**
	 * 任务id
	 */
	public int mTaskId;
	/**
	 * 源数据大小
	 */
	public long mOriginResDlBytes;
	/**
	 * 已经下载的数据大小
	 */
	public long mDownloadedDlBytes;

	public void setDownloadedDlBytes(long downloadedDlBytes) {
		mDownloadedDlBytes = downloadedDlBytes;
	}

	public void setOriginResDlBytes(long originResDlBytes) {
		mOriginResDlBytes = originResDlBytes;
	}

	public void setTaskId(int taskId) {
		mTaskId = taskId;
	}

}
