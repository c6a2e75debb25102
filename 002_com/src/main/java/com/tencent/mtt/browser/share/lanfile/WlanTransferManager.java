/*
 * Sends files and URLs to a paired PC web page as encrypted WUPRequests and reports results as
 * messages to the given Handler. connect must run first, because it stores the server config whose
 * uuid the later requests carry. Each added ShareTask is either uploaded by FileShareUploader,
 * whose onSuccess or onError then calls sendFileItem, or sent directly. TransferCallback maps each
 * response, by its request type, to a handler message. onComplete resets the uploader and sends a
 * disconnect request.
 */
package com.tencent.mtt.browser.share.lanfile;

import MTT.ConfirmWebQRLoginRequest;
import MTT.DisconnectWebRequest;
import MTT.Message;
import MTT.MessageFile;
import MTT.MessageUrl;
import MTT.SendWebQRScanInfoRequest;
import MTT.Transport2WebRequest;

import android.os.Handler;
import android.os.IBinder;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.lanfile.SpreadManager.ShareTask;

import java.io.File;

/**
 * 通过WUP请求向PC端网页传送文件和URL
 */
public class WlanTransferManager implements UploadListener, ShareActionListener
{
	private final String transferName = "WLANFileTransfer";
	
	/**
	 * Shared by every request built in sendRequest, so all responses come back through one object.
	 */
	private TransferCallback requestCallback;
	private FileShareUploader fileUploader;
	
	Handler handler;
	/**
	 * Set by connect or setServerInfo. confirmLogin, sendFileItem and onComplete read its uuid,
	 * and onComplete checks it for null first.
	 */
	private TransferConfig serverInfo;

	public WlanTransferManager(Handler handler)
	{
		this.handler = handler;
		this.requestCallback = new TransferCallback();
		this.fileUploader = new FileShareUploader();
	}
	
	/**
	 * Turns responses into handler messages, choosing by the type set in sendRequest: 0 is scan
	 * info, 1 is confirm login, 13 is disconnect and 15 is transport.
	 */
	class TransferCallback implements IWUPRequestCallBack
	{

		@Override
		public IBinder asBinder()
		{
			return null;
		}

		@Override
		public void onWUPTaskFail(WUPRequestBase request)
		{
			// A failed request of type 0 or 1 posts what 3; any other failed request posts what 12
			// with its bound object.
			int req_type = request.getType();
			switch (req_type)
			{
				case 0:
				case 1:
					//连接状态回调
					android.os.Message msg = android.os.Message.obtain(handler, 3);
					msg.sendToTarget();
					break;
				default:
					android.os.Message msg_error = android.os.Message.obtain(handler, 12, 
						request.getBindObject());
					msg_error.sendToTarget();
					break;
			}
		}

		@Override
		public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
		{
			int req_type;
			Integer retCode = response.getReturnCode();

			response.get("rsp");

			// Only return code 0 counts as success. A successful scan-info request posts what 1
			// after 300 ms. A transport request posts what 11 for a file task (type 5) and what 15
			// for other tasks. Types 1 and 13 post nothing.
			if (retCode != null && retCode.intValue() == 0 )
			{
				req_type = request.getType();
				switch (req_type)
				{
					case 0:
						handler.sendMessageDelayed(
								android.os.Message.obtain(handler, 1), 300);
						break;
					case 1:
						break;
					case 15:
						if (request.getBindObject() instanceof ShareTask)
						{
							ShareTask task = (ShareTask) request.getBindObject();
							if (task.type == 5)
							{
								android.os.Message msg_fileSend = android.os.Message.obtain(handler, 11, task);
								msg_fileSend.sendToTarget();
							}
							else
							{
								android.os.Message msg_urlSend = android.os.Message.obtain(handler, 15, request.getBindObject());
								msg_urlSend.sendToTarget();
							}
						}
						break;

				}
			}
			else if (retCode != null && retCode.intValue() == 1002 )
			{
				// Return code 1002 posts what 13 with false, the same message onComplete sends
				// when no server config is set.
				android.os.Message msg = android.os.Message.obtain(handler, 13, false);
				msg.sendToTarget();
			}
			else
			{
				// A null return code or any other code is reported as a failure of the bound item.
				android.os.Message msg_error = android.os.Message.obtain(handler, 12, 
					request.getBindObject());
				msg_error.sendToTarget();
			}
		}
		
	}
	
	/**
	 * 发送加密的WUP请求，结果回调到requestCallback
	 */
	private void sendRequest (byte req_type, String serverName, String functName, String name, Object jceObj, Object bindObj )
	{
		// req_type travels with the request and is read back in TransferCallback; bindObj comes
		// back with the response so results can name their ShareTask.
		WUPRequest wupReq = new WUPRequest ();
		wupReq.setServerName(serverName);
		wupReq.setFuncName(functName);
 		wupReq.put(name, jceObj);
		wupReq.setRequestCallBack(requestCallback);
		wupReq.setNeedEncrypt(true);
		wupReq.setType(req_type);
		wupReq.setBindObject(bindObj);
		WupSender.send (wupReq);
	}

	/**
	 * Serialises a MessageFile (task type 5) or a MessageUrl (type 0) into a Message body and
	 * sends it as request type 15, bound to the task. url is the address returned by the upload,
	 * or for a URL task its image address, and may be null.
	 */
	private void sendFileItem(Object obj, String name, String url)
	{
		// 发送文件或url的WUP请求,需要保存当前文件项
		JceOutputStream jos = new JceOutputStream();
		jos.setServerEncoding("UTF-8");
		MessageFile messageFile = null;
		MessageUrl messageUrl = null;

		try
		{
			// 只有文件或url类型才绑定到请求上
			ShareTask sentTask = null;
			// obj must be a ShareTask and serverInfo must be set. Otherwise the exception is
			// caught and reported as what 12.
			ShareTask task = (ShareTask) obj;
			if (task.type == 5)
			{
				messageFile = new MessageFile();
				messageFile.url = url;
				messageFile.name = name;
				// File metadata comes from the uploader's current file, so this relies on being
				// called right after that task's upload.
				messageFile.modifyTime = fileUploader.getFile().lastModified();
				messageFile.size = fileUploader.getFile().length();
				String mime = SpreadManager.getMimeType(fileUploader.getFile().getName());
				messageFile.mimeType = mime;
				messageFile.writeTo(jos);
				sentTask = task;
			}
			else if (task.type == 0)
			{
				messageUrl = new MessageUrl();
				messageUrl.title = task.name;
				messageUrl.url = task.url;
				messageUrl.imageUrl = url;
				messageUrl.writeTo(jos);
				sentTask = task;
			}

			// For a task type other than 5 or 0, the body stays empty and no task is bound, so a
			// success does not post a per-item message.
			Message message = new Message();
			message.source = 4;
			message.type = task.type;
			message.senderName = DeviceUtils2.getDeviceName();
			message.body = jos.toByteArray();

			Transport2WebRequest uwreq = new Transport2WebRequest();
			uwreq.userBase = BrowserEngine.getInstance().getCommUserBase();
			uwreq.uuid = StringUtils.hexStringToByte(serverInfo.uuid);
			uwreq.message = message;

			// 传送交互请求,发送数据
			sendRequest((byte) 15, "transporterweb", "transport2Web",
					"stReq", uwreq, sentTask);

		}
		catch (Exception e)
		{
			android.os.Message.obtain(handler, 12, obj).sendToTarget();
		}
	}

	@Override
	public void onStart()
	{
		// Cancels any running upload and detaches this listener; onItemAdded attaches it again for
		// the next task.
		fileUploader.cancel();
		fileUploader.clearListener();
	}

	@Override
	public void onItemAdded(ShareTask task)
	{
		fileUploader.setListener(this);
		//如果是文件
		if (task.file != null)
		{
			// A file task is uploaded first, and its link is sent from onSuccess. A URL task with
			// mimeType set uploads that path as its image before sending. Otherwise the URL is
			// sent straight away with no image.
			fileUploader.startUpload(task.file, task);
		}
		//是url
		else if (task.url != null)
		{
			//有图片
			if (task.mimeType != null)
				fileUploader.startUpload(new File(task.mimeType), task);
			// 发送url
			else
				sendFileItem(task, task.name, null);
		}
		else
		{
			// A task with neither a file nor a URL is reported as failed at once.
			android.os.Message.obtain(handler, 12, task).sendToTarget();
		}

	}

	@Override
	public void onPause()
	{
	}

	/**
	 * 连接函数
	 *  
	 */
	public void connect(TransferConfig serverInfo)
	{
		// Stored before sending so that later calls have the uuid, which is converted from hex
		// text to bytes.
		this.serverInfo = serverInfo;

		SendWebQRScanInfoRequest uwreq = new SendWebQRScanInfoRequest();
		uwreq.clientType = 100;
		uwreq.deviceName = DeviceUtils2.getDeviceName();
		uwreq.userBase = BrowserEngine.getInstance().getCommUserBase();
		uwreq.uuid = StringUtils.hexStringToByte(serverInfo.uuid);

		//发送扫码信息
		sendRequest((byte) 0, "transporterweb", "sendWebQRScanInfo", "stReq", uwreq, null);
		// Posts what 0 as soon as the request is queued, without waiting for a response; the
		// response later posts what 1 or what 3.
		android.os.Message.obtain(handler, 0, false ).sendToTarget();
	}

	@Override
	public void onError(Object obj, String errMsg)
	{
		// A failed file upload (type 5) is reported as what 12. For any other task, such as a URL
		// whose image upload failed, the item is still sent, but without an image address.
		if (obj instanceof ShareTask)
		{
			ShareTask task = (ShareTask) obj;
			if (task.type == 5)
			{
				android.os.Message.obtain(handler, 12, task).sendToTarget();
			}
			else
				sendFileItem(obj, task.name, null);
		}

	}

	/**
	 * Progress is posted as what 10, with the value in arg1 and the task as obj.
	 */
	@Override
	public void onProgress(Object obj, int progress)
	{
		//上传进度使用
		android.os.Message.obtain(handler, 10, progress, 0, obj).sendToTarget();
	}

	@Override
	public void onSuccess(Object obj, String itemName, String url)
	{
		sendFileItem(obj, itemName, url);

	}

	@Override
	public void onComplete()
	{
		// Resets the uploader first, so no upload outlives the session.
		resetAll();

		// what 13 carries true when a disconnect request was sent and false when no server config
		// was set; the true is posted without waiting for the server.
		if (serverInfo != null)
		{
			DisconnectWebRequest uwreq = new DisconnectWebRequest();
			uwreq.userBase = BrowserEngine.getInstance().getCommUserBase();
			uwreq.uuid = StringUtils.hexStringToByte(serverInfo.uuid);
			//断开连接请求
			sendRequest((byte) 13, "transporterweb", "disconnectWeb", "stReq",
					uwreq, null);

			//发送断开连接请求成功
			android.os.Message.obtain(handler, 13, true).sendToTarget();
		}
		else
			android.os.Message.obtain(handler, 13, false).sendToTarget();

	}
	
	public void confirmLogin()
	{
		ConfirmWebQRLoginRequest uwreq = new ConfirmWebQRLoginRequest();
		uwreq.clientType = 100;
		uwreq.deviceName = DeviceUtils2.getDeviceName();
		String network = "unknown";
		// Network types 1, 2 and 3 map to wifi, 2g and 3g; any other value is sent as unknown.
		if (DeviceUtils2.getNetworkType() == 1)
		{
			network = "wifi";
		}
		else if (DeviceUtils2.getNetworkType() == 2)
		{
			network = "2g";
		}
		else if (DeviceUtils2.getNetworkType() == 3)
		{
			network = "3g";
		}
		uwreq.netType = network;
		uwreq.userBase = BrowserEngine.getInstance().getCommUserBase();
		uwreq.uuid = StringUtils.hexStringToByte(serverInfo.uuid);
		uwreq.serverUrl = "http://" + serverInfo.host + ":" + serverInfo.port + "/";
		
		//发送确认登录请求
		sendRequest((byte) 1, "transporterweb", "confirmWebQRLogin", "stReq", uwreq, null);
	}
	
	public void setServerInfo(TransferConfig serverInfo)
	{
		this.serverInfo = serverInfo;
	}
	
	/**
	 * onPause does nothing, so this only cancels the upload and detaches the listener through
	 * onStart.
	 */
	public void resetAll()
	{
		onPause();
		onStart();
	}

	/**
	 * Queues a silent download into the temp directory that needs no confirmation. Image URLs get
	 * no notification, and all other URLs do.
	 */
	public void addDownloadTask(String url, String cookie, long contentLength, String fileName)
	{
		DownloadTask task = new DownloadTask();
		task.url = url;
		task.cookie = cookie;
		task.silent = true;
		task.fileFolderPath = BrowserFileHelper.getTempDir().getAbsolutePath(); 
		task.fileSize = contentLength;
		task.fileName = fileName;
		task.status |= 0x4000000;
		task.needConfirm = false;
		if (com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow.isImageUrl(
                cookie, url, fileName))
			task.needNotify = false;
		else
			task.needNotify = true;
		BrowserEngine.getInstance().getPluginManager().setRefreshEnabled(false);
		BrowserEngine.getInstance().getPluginManager().addTask(task);
		BrowserEngine.getInstance().getPluginManager().setRefreshEnabled(true);

	}
}
