/*
 * Sends offline-download requests over WUP and routes their replies back to the caller on the main
 * thread. Each request carries a type byte: 1 add, 2 info, 3 tasks by type, 4 retry, 5 delete. A
 * Bundle is bound to it holding the account SUin plus whatever arguments the reply handler must
 * echo back. Info and list requests are enqueued on the shared MultiWUPRequest queue, while add,
 * retry and delete go straight through WupSender. Replies are reposted to the main looper and
 * dropped if the account has changed. They are then dispatched by type byte to callback, or for
 * list loads with flag 1 to taskListener.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import MTT.CommUserBase;
import MTT.DeleteDownloadReq;
import MTT.DeleteDownloadRsp;
import MTT.DownloadReq;
import MTT.DownloadRsp;
import MTT.GetOfflineInfoReq;
import MTT.GetOfflineInfoRsp;
import MTT.GetTasksByTypeReq;
import MTT.GetTasksByTypeRsp;
import MTT.OfflineTask;
import MTT.OfflineTypeInfo;
import MTT.RetryDownloadReq;
import MTT.RetryDownloadRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;

import java.util.List;

/**
 * OfflineRequester - 离线下载请求器
 *
 * <p>
 * 负责与服务端进行离线下载业务的网络请求，通过 WUP 协议完成以下操作：
 * <ul>
 *   <li>请求离线下载服务信息 (getOfflineInfo)</li>
 *   <li>添加离线下载任务 (addDownloadTask)</li>
 *   <li>重试失败的下载任务 (retryDownloadTask)</li>
 *   <li>根据文件类型分页获取下载任务列表 (getTasksByType)</li>
 *   <li>删除下载任务 (deleteDownloadTask)</li>
 * </ul>
 * </p>
 *
 * @see OfflineTaskInfo
 * @see OfflineNotifier
 */
public class OfflineRequester implements IWUPRequestCallBack
{

	/**
	 * Receives every reply except list loads made with flag 1. While it is null those replies are
	 * silently dropped.
	 */
	public OfflineCallback callback = null;

    /**
     * 任务列表回调（用于 TaskPoller 自动轮询）
     */
    public TaskListCallback taskListener = null;

    /**
     * 任务列表回调接口（轻量级，供 TaskPoller 使用）
     */
    public static interface TaskListCallback {
        /**
         * 任务列表加载完成
         * @param requester 请求器实例
         * @param typeId 下载类型
         * @param tasks 任务列表
         */
        void onTasksLoaded(OfflineRequester requester, String typeId, List<OfflineTask> tasks);
    }

	/**
	 * main thread handler
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 异步回调接口
     *
     * <p>
     * 调用方实现此接口来处理各种请求的异步响应结果。
     * 所有回调均在主线程执行。
     * </p>
     */
	public static interface OfflineCallback
	{

        /**
         * 添加下载任务的结果回调
         * @param req 请求器实例
         * @param fileName 下载后的文件名
         * @param result 结果码
         */
		void onDownloadResult(OfflineRequester req, String fileName, int result);

        /**
         * 获取离线下载服务信息的回调
         * @param req 请求器实例
         * @param info 服务信息列表
         */
		void onOfflineInfo(OfflineRequester req, List<OfflineTypeInfo> info);

        /**
         * 重试下载任务的结果回调
         * @param req 请求器实例
         * @param taskId 任务 ID
         * @param result 结果码
         */
        void onRetryResult(OfflineRequester req, String taskId, int result);

        /**
         * 删除下载任务的结果回调
         * @param req 请求器实例
         * @param taskId 任务 ID
         * @param result 结果码
         */
		void onDeleteResult(OfflineRequester req, String taskId, int result);

        /**
         * 获取任务列表的结果回调
         * @param req 请求器实例
         * @param fileType 文件类型标识
         * @param offset 起始偏移量
         * @param expected 期望获取的任务数
         * @param tasks 任务列表
         */
        void onTasksLoaded(OfflineRequester req, String fileType, int offset, int expected, List<OfflineTask> tasks);
	}

	/**
	 * build a common user base
	 */
	private static CommUserBase buildCommUserBase() {
		// Stamps the shared user base with the current SUin. Each request also stores the same
		// SUin in its bind object, so replies can be matched against the account that is signed in
		// when they arrive.
		CommUserBase userBase = BrowserEngine.getInstance().getCommUserBase();

		userBase.setSUin(BrowserEngine.getInstance().getAccountManager().getSUin());
		return userBase;
	}

	/**
	 * 查询离线下载服务信息
	 */
	public void requestOfflineInfo() {
		GetOfflineInfoReq req = new GetOfflineInfoReq();
		req.userBase = buildCommUserBase();
		req.authInfo = BrowserEngine.getInstance().getAccountManager().getAuthInfo();

		WUPRequest r = new WUPRequest("offline_download", "getOfflineInfo", this);
		// The type byte is the key the onWUPTask* switches use to pick the callback, here
		// onOfflineInfo.
		r.setType((byte)2);
		r.put("req", req);

		Bundle bindObj = new Bundle();
		// Saved so the reply is ignored if the user switches accounts while the request is
		// outstanding.
		bindObj.putString("sSUin", req.userBase.getSUin());
		r.setBindObject(bindObj);
		// Goes through the shared queue under "weiyun", unlike add, retry and delete, which are
		// sent directly.
		MultiWUPRequest.instance.enqueue(r, "weiyun");
	}

	/**
	 * 提交添加离线下载任务请求。
	 * @param taskId 任务id
	 * @param url url
	 * @param fileName 下载后的文件名
	 * @param fileSize 文件大小
	 */
	public void addDownloadTask(String taskId, String url, String fileName, long fileSize)
	{
		DownloadReq req = new DownloadReq();
		req.user = buildCommUserBase();
		req.authInfo = BrowserEngine.getInstance().getAccountManager().getAuthInfo();
		req.taskId = taskId;
		req.url = url;
		req.fileName = fileName;
		// Extra info is looked up from EngineConfig by the same task id sent in the request.
		req.extraInfo = EngineConfig.getInstance().getExtraInfo(taskId);
		req.fileSize = fileSize;
		WUPRequest r = new WUPRequest("offline_download", "addDownloadTask", this);
		r.setType((byte)1);
		r.put("req", req);

		Bundle bindObj = new Bundle();
		// Kept because onDownloadResult reports the outcome by file name rather than by task id.
		bindObj.putString("saveFileName", fileName);
		bindObj.putString("sSUin", req.user.getSUin());
		r.setBindObject(bindObj);
		WupSender.send(r);
	}

	/**
	 * 提交重试失败离线下载任务请求。
	 * @param taskId
	 */
	public void retryDownloadTask(String taskId) {
		RetryDownloadReq req = new RetryDownloadReq();
		req.userBase = buildCommUserBase();
		req.authInfo = BrowserEngine.getInstance().getAccountManager().getAuthInfo();
		req.taskId = taskId;

		WUPRequest r = new WUPRequest("offline_download", "retryDownloadTask", this);
		r.setType((byte)4);
		r.put("req", req);

		Bundle bindObj = new Bundle();
		bindObj.putString("taskId", taskId);
		bindObj.putString("sSUin", req.userBase.getSUin());
		r.setBindObject(bindObj);
		WupSender.send(r);
	}

	/**
	 * 根据下载文件类型分页获取离线下载任务。
	 *
	 * @param typeIdString 文件类型
	 * @param offset 所需资源的偏移量
	 * @param expected 所需资源的数量
	 */
	public void loadTasksPage(String typeIdString, int offset, int expected) {
		// Flag 0 routes the reply to callback.onTasksLoaded, together with the echoed offset and
		// expected count.
		requestTasksByType(typeIdString, offset, expected, 0); // 主动分页加载, 0
	}

    /**
     * 根据下载文件类型获取离线下载任务列表（供 TaskPoller 轮询用）
     * <p>
     * 仅加载第一页，加载完成后通过 taskListener 回调。
     * </p>
     *
     * @param fileFormat 下载文件类型
     * @param expected 所需资源的数量
     */
    public void loadTasks(String fileFormat, int expected) {
        // Flag 1 always starts at offset 0 and routes the reply to taskListener, which is how
        // TaskPoller receives it.
        requestTasksByType(fileFormat, 0, expected, 1); // TaskPoller 轮询, 1
    }

    void requestTasksByType(String typeIdString, int offset, int expected, int mode) {
        GetTasksByTypeReq req = new GetTasksByTypeReq();
        req.userBase = buildCommUserBase();
        req.authInfo = BrowserEngine.getInstance().getAccountManager().getAuthInfo();
        req.typeId = typeIdString;
        req.offset = offset;
        req.expected = expected;
        // The mode is sent to the server as flag and also stored in the bundle, where reply
        // dispatch reads it back.
        req.flag = mode;

		WUPRequest r = new WUPRequest("offline_download", "getTasksByType", this);
		r.setType((byte)3);
		r.put("req", req);

		Bundle bindObj = new Bundle();
		bindObj.putString("typeIdString", typeIdString);
		// Offset and expected are echoed back so the callback can tell which page a reply or
		// failure belongs to.
		bindObj.putInt("offset", offset);
		bindObj.putInt("expected", expected);
		bindObj.putString("sSUin", req.userBase.getSUin());
		bindObj.putInt("flag", mode);
		r.setBindObject(bindObj);
		MultiWUPRequest.instance.enqueue(r, "weiyun");
	}

	/**
	 * 删除离线任务
	 * @param taskId
	 */
	public void deleteDownloadTask(String taskId) {
		DeleteDownloadReq req = new DeleteDownloadReq();
		req.userBase = buildCommUserBase();
		req.authInfo = BrowserEngine.getInstance().getAccountManager().getAuthInfo();
		req.taskId = taskId;

		WUPRequest r = new WUPRequest("offline_download", "deleteDownloadTask", this);
		r.setType((byte)5);
		r.put("req", req);

		Bundle bindObj = new Bundle();
		bindObj.putString("taskId", taskId);
		bindObj.putString("sSUin", req.userBase.getSUin());
		r.setBindObject(bindObj);
		WupSender.send(r);
	}

	@Override
	public IBinder asBinder()
	{
		return null;
	}

	@Override
	public void onWUPTaskFail(final WUPRequestBase request)
	{
		// Everything after a failure runs on the main looper, matching the OfflineCallback promise
		// that callbacks arrive on the main thread.
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				Bundle bindObj = (Bundle) request.getBindObject();
				String sSuin = BrowserEngine.getInstance().getAccountManager().getSUin();
				// Failures for a previous account are discarded without any callback.
				if (!sSuin.equals(bindObj.getString("sSUin"))) {
					return;
				}

				switch (request.getType())
				{
				case 1:
					if (OfflineRequester.this.callback != null)
					{
						// Failure is reported as 9000, the same code a success reply yields when
						// it carries no DownloadRsp.
						OfflineRequester.this.callback.onDownloadResult(OfflineRequester.this, bindObj.getString("saveFileName"), 9000);
					}
					break;
				case 2:
					if (OfflineRequester.this.callback != null)
					{
						// A null list signals that the info request failed.
						OfflineRequester.this.callback.onOfflineInfo(OfflineRequester.this, null);
					}
					break;
                case 3: {
                    String fileFormat = bindObj.getString("typeIdString");
                    // The stored flag picks the receiver; a flag other than 0 or 1 delivers
                    // nothing.
                    switch (bindObj.getInt("flag")) {
                        case 0: // 翻页
                            if (OfflineRequester.this.callback != null) {
                                int offset = bindObj.getInt("offset");
                                int expected = bindObj.getInt("expected");
                                // Null tasks tell the pager that this page failed; offset and
                                // expected come from the bundle.
                                OfflineRequester.this.callback.onTasksLoaded(OfflineRequester.this, fileFormat, offset, expected, null);
                            }
                            break;
                        case 1: // TaskPoller
                            if (OfflineRequester.this.taskListener != null) {
                                OfflineRequester.this.taskListener.onTasksLoaded(OfflineRequester.this, fileFormat, null);
                            }
                            break;
                    }
                    break;
                }
                case 0x04:
					if (OfflineRequester.this.callback != null) {
						// Retry and delete failures report -1, whereas a success reply without the
						// expected response object reports 0.
						OfflineRequester.this.callback.onRetryResult(OfflineRequester.this,
								bindObj.getString("taskId"), -1);
					}
					break;
                case 0x05:
					if (OfflineRequester.this.callback != null)
					{
						OfflineRequester.this.callback.onDeleteResult(OfflineRequester.this, bindObj.getString("taskId"), -1);
					}
					break;
				}
			}
		});
	}

	@Override
	public void onWUPTaskSuccess(final WUPRequestBase request, final WUPResponseBase response)
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				Object rspObj = null;
				// A missing response leaves rspObj null, so each branch below falls back to its
				// default result.
				if (response != null){
					rspObj = response.get("rsp");
				}
				Bundle bindObj = (Bundle) request.getBindObject();
				String sSuin = BrowserEngine.getInstance().getAccountManager().getSUin();
				// Replies for a previous account are dropped in the same way as failures.
				if (!sSuin.equals(bindObj.getString("sSUin"))) {
					return;
				}

				switch (request.getType())
				{
				case 1:
					if (OfflineRequester.this.callback != null) {
						// 9000 stays the result unless the reply really is a DownloadRsp carrying
						// its own code.
						int result = 9000;
						if ((rspObj instanceof DownloadRsp))
						{
							DownloadRsp rsp = (DownloadRsp) rspObj;
							result = rsp.code;
						}
						String saveFileName = bindObj.getString("saveFileName");
						OfflineRequester.this.callback.onDownloadResult(OfflineRequester.this, saveFileName, result);
					}
					break;
				case 2:{
					if (OfflineRequester.this.callback != null) {
						// Stays null when the reply is not a GetOfflineInfoRsp, so callers see the
						// same value as on failure.
						List<OfflineTypeInfo> offlineInfos = null;
						if ((rspObj instanceof GetOfflineInfoRsp)){
							GetOfflineInfoRsp rsp = (GetOfflineInfoRsp) rspObj;
							offlineInfos = rsp.typeInfos;
							if (offlineInfos != null){
								for (OfflineTypeInfo offlineInfo : offlineInfos) {
								}
							}
						}
						OfflineRequester.this.callback.onOfflineInfo(OfflineRequester.this, offlineInfos);
					}
					break;
				}
				case 3: {
                    List<OfflineTask> tasks = null;
                    String fileFormat = bindObj.getString("typeIdString");
                    if ((rspObj instanceof GetTasksByTypeRsp)) {
						GetTasksByTypeRsp rsp = (GetTasksByTypeRsp) rspObj;
						tasks = rsp.tasks;
						// Sizes are normalised before anyone sees them. Tasks in state 1 have both
						// sizes zeroed. Otherwise, when both sizes are positive, downloaded is
						// capped at total: total 100 with downloaded 120 becomes 100.
						if (tasks != null) for (OfflineTask task : tasks) {
							if (task.state == 1) {
								task.totalSize = 0;
								task.downloadedSize = 0;
							} else if (task.totalSize > 0 && task.downloadedSize > 0) {
								// 已下载量不超过总大小
								if (task.totalSize < task.downloadedSize) {
									task.downloadedSize = task.totalSize;
								}
							}
                    	}
					}

                    // The same flag split as in onWUPTaskFail: 0 goes to the pager callback, 1
                    // goes to the poller listener.
                    switch (bindObj.getInt("flag")) {
                        case 0: // 翻页
                            if (OfflineRequester.this.callback != null) {
                                int offset = bindObj.getInt("offset");
                                int expected = bindObj.getInt("expected");
                                OfflineRequester.this.callback.onTasksLoaded(OfflineRequester.this, fileFormat, offset, expected, tasks);
                            }
                            break;
                        case 1: // TaskPoller
                            if (OfflineRequester.this.taskListener != null) {
                                OfflineRequester.this.taskListener.onTasksLoaded(OfflineRequester.this, fileFormat, tasks);
                            }
                            break;
                    }
                    break;
				}
				case 0x04:
					if (OfflineRequester.this.callback != null) {
						// Defaults to 0 when the reply is not a RetryDownloadRsp.
						int result = 0;
						if ((rspObj instanceof RetryDownloadRsp)) {
							RetryDownloadRsp rsp = (RetryDownloadRsp) rspObj;
							result = rsp.result;
						}
						String taskId = bindObj.getString("taskId");
						OfflineRequester.this.callback.onRetryResult(OfflineRequester.this, taskId, result);
					}
					break;
				case 0x05:
					if (OfflineRequester.this.callback != null) {
						// Defaults to 0 when the reply is not a DeleteDownloadRsp.
						int result = 0;
						if ((rspObj instanceof DeleteDownloadRsp)) {
							DeleteDownloadRsp rsp = (DeleteDownloadRsp) rspObj;
							result = rsp.result;
						}
						String taskId = bindObj.getString("taskId");
						OfflineRequester.this.callback.onDeleteResult(OfflineRequester.this, taskId, result);
					}
					break;
				}
			}
		});
	}

}
