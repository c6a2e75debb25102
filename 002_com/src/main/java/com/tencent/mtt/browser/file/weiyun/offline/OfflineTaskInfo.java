/*
 * Local view of one offline download task, built from a server task or filled from a database row;
 * byte counts of -1 mean unknown.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import MTT.OfflineTask;

public class OfflineTaskInfo {
	/** 离线下载任务名字    */
	public String name;
	/** 离线下载任务状态    */
	public int state;
	/** 已接收字节数 */
	public long receivedBytes;
	/** 文件总字节数 */
	public long totalBytes;
	/** 任务ID    */
	public String taskId;
	/** 任务类型ID    */
	public String typeId;
	
	public OfflineTaskInfo( ) {
		name = null;
		state = 0; 
		receivedBytes = -1;
		totalBytes = -1;
		taskId = null;
		typeId = null;
	}

	public OfflineTaskInfo( OfflineTask task, String typeId ) {
		name = task.name;
		taskId = task.taskId;
		this.typeId = typeId;
		receivedBytes = task.downloadedSize;
		totalBytes = task.totalSize;
		// 将服务端任务状态映射为本地任务状态
		switch( task.state ) {
		// Server state 0 and any unknown state map to local 1; server 1 maps to local 3.
		case 0:
			state = 1;
			break;
		case 1:
			state = 3;
			break;
		default:
			state = 1;
			break;
		}
		clampTotalBytes( );
	}
	
	/**
	 * Example: received 1200 and total 1000 sets total to 1200; if either is 0 or -1 nothing
	 * changes.
	 */
	public void clampTotalBytes( ) {
		if( receivedBytes > 0 && totalBytes > 0 && receivedBytes > totalBytes ) {
			totalBytes = receivedBytes;
		}
	}
}
