package com.tencent.mtt.browser.share.lanfile;

import MTT.FileShareFileInfo;
import MTT.FileShareGetExtractNumReq;
import MTT.FileShareGetExtractNumRsp;
import MTT.FileShareUploadFileReq;
import MTT.FileShareUploadFileRsp;

import android.os.IBinder;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Uploads one file in server-sized blocks over WUP. The first request returns the extract code,
 * upload id and block size. Each later response names the next offset, and that block is read and
 * sent until the offset reaches the file size.
 */
public class FileShareUploader
{
  Object bindObject;
  private WupCallback callback;
  File file = null;
  private boolean cancelled = false;
  UploadListener listener;
  private RandomAccessFile randomFile = null;
  private String uploadId = null;
  /**
   * Type stamped on each request so the callback can tell the two responses apart.
   */
  final byte typeGetExtract = 1;
  final byte typeUpload = 2;

  public FileShareUploader()
  {
    WupCallback localWupCallback = new WupCallback();
    this.callback = localWupCallback;
  }

  private void sendWupRequest(byte paramByte, String paramString1, String paramString2, String paramString3, Object paramObject)
  {
    WUPRequest localWUPRequest = new WUPRequest();
    localWUPRequest.setServerName(paramString1);
    localWUPRequest.setFuncName(paramString2);
    localWUPRequest.put(paramString3, paramObject);
    localWUPRequest.setRequestCallBack(this.callback);
    localWUPRequest.setNeedEncrypt(true);
    localWUPRequest.setType(paramByte);
    localWUPRequest.setBindObject(this.bindObject);
    WupSender.send(localWUPRequest);
  }

  public void cancel()
  {
    this.cancelled = true;
  }

  private void closeRandomFile()
  {
    try
    {
      if (this.randomFile != null)
        this.randomFile.close();
    }
    catch (IOException localIOException)
    {
    }
  }

  public void clearListener()
  {
    this.listener = null;
  }

  public File getFile()
  {
    return this.file;
  }

  /**
   * Does nothing once cancel has been called.
   */
  void handleResponse(Object paramObject)
  {
    if (this.cancelled)
    {
      closeRandomFile();
      return;
    }
    FileShareFileInfo localFileShareFileInfo;
    int i;
    long l;
    // The first response always starts at offset 0 and needs a non-empty file list.
    if ((paramObject instanceof FileShareGetExtractNumRsp))
    {
      FileShareGetExtractNumRsp localFileShareGetExtractNumRsp = (FileShareGetExtractNumRsp)paramObject;
      i = (int)localFileShareGetExtractNumRsp.blockSize;
      localFileShareFileInfo = localFileShareGetExtractNumRsp.fileList.get(0);
      this.uploadId = localFileShareGetExtractNumRsp.uploadId;
      l = 0L;
    }
    else if ((paramObject instanceof FileShareUploadFileRsp))
    {
      FileShareUploadFileRsp localFileShareUploadFileRsp = (FileShareUploadFileRsp)paramObject;
      i = (int)localFileShareUploadFileRsp.blockSize;
      localFileShareFileInfo = localFileShareUploadFileRsp.fileInfo;
      l = localFileShareUploadFileRsp.offset;
    }
    else
    {
      localFileShareFileInfo = null;
      i = 0;
      l = 0L;
    }
    if (localFileShareFileInfo == null)
      return;
    // the whole file has been sent
    if (l >= localFileShareFileInfo.fileSize)
    {
      try
      {
        if (this.randomFile != null)
          this.randomFile.close();
      }
      catch (IOException localIOException)
      {
      }
      if (this.listener != null)
        this.listener.onSuccess(this.bindObject, localFileShareFileInfo.fileName, localFileShareFileInfo.extractCode);
      return;
    }
    // Progress uses the local file length: offset 3 000 of 12 000 gives 25. A zero-length file
    // never gets here, since offset 0 already equals its size.
    if (this.listener != null)
      this.listener.onProgress(this.bindObject, (int)(100L * l / this.file.length()));
    // read and send the next chunk from the offset the server asked for
    try
    {
      byte[] arrayOfByte;
      // The last block shrinks to the bytes left. With size 10 000, block 4 096 and offset 8 192,
      // that is 1 808 bytes.
      if (i + l < localFileShareFileInfo.fileSize)
        arrayOfByte = new byte[i];
      else
        arrayOfByte = new byte[(int)(localFileShareFileInfo.fileSize - l)];
      this.randomFile.seek(l);
      int j = this.randomFile.read(arrayOfByte);
      FileShareUploadFileReq localFileShareUploadFileReq = new FileShareUploadFileReq();
      localFileShareUploadFileReq.guid = BrowserEngine.getInstance().getGuid();
      localFileShareUploadFileReq.length = j;
      localFileShareUploadFileReq.offset = l;
      // isLast is 1 on end of file or a short read. A final block exactly one block long goes out
      // with 0, and completion then comes from the next response's offset.
      localFileShareUploadFileReq.isLast = ((short)((j != -1) && (j >= i) ? 0 : 1));
      localFileShareUploadFileReq.uploadId = this.uploadId;
      localFileShareUploadFileReq.fileInfo = localFileShareFileInfo;
      localFileShareUploadFileReq.data = arrayOfByte;
      // A cancel that lands after the read still stops the request.
      if (!this.cancelled)
        sendWupRequest((byte)2, "fileshare", "uploadFile4FileShare", "req", localFileShareUploadFileReq);
    }
    catch (IOException localIOException1)
    {
      // After a read failure no further request is sent.
      try
      {
        if (this.randomFile != null)
          this.randomFile.close();
      }
      catch (IOException localIOException2)
      {
      }
      if (this.listener != null)
        this.listener.onError(this.bindObject, localFileShareFileInfo.fileName);
    }
  }

  public void setListener(UploadListener paramUploadListener)
  {
    this.listener = paramUploadListener;
  }

  /**
   * Resets the cancel flag and upload id for a new file. If opening fails, an error is reported
   * and nothing is sent. The MD5 is computed over the whole file before the first request.
   */
  public void startUpload(File paramFile, Object paramObject)
  {
    this.file = paramFile;
    this.cancelled = false;
    this.uploadId = null;
    this.bindObject = paramObject;
    closeRandomFile();
    try
    {
      this.randomFile = FileUtils.openRandomAccessFile(this.file);
    }
    catch (IOException localIOException)
    {
      if (this.listener != null)
        this.listener.onError(this.bindObject, paramFile.getName());
      return;
    }
    FileShareFileInfo localFileShareFileInfo = new FileShareFileInfo();
    localFileShareFileInfo.totalSize = this.file.length();
    localFileShareFileInfo.fileSize = this.file.length();
    localFileShareFileInfo.md5 = Md5Utils.getMD5(this.file);
    localFileShareFileInfo.fileName = this.file.getName();
    ArrayList<FileShareFileInfo> localArrayList = new ArrayList<FileShareFileInfo>();
    localArrayList.add(localFileShareFileInfo);
    FileShareGetExtractNumReq localFileShareGetExtractNumReq = new FileShareGetExtractNumReq();
    localFileShareGetExtractNumReq.guid = BrowserEngine.getInstance().getGuid();
    localFileShareGetExtractNumReq.fileList = localArrayList;
    sendWupRequest((byte)1, "fileshare", "getExtractNum4FileShare", "req", localFileShareGetExtractNumReq);
  }

  class WupCallback
    implements IWUPRequestCallBack
  {
    @Override
    public IBinder asBinder()
    {
      return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase paramWUPRequestBase)
    {
      FileShareUploader.this.closeRandomFile();
      if (FileShareUploader.this.listener != null)
        FileShareUploader.this.listener.onError(FileShareUploader.this.bindObject, FileShareUploader.this.file.getName());
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase paramWUPRequestBase, WUPResponseBase paramWUPResponseBase)
    {
      Integer localInteger = paramWUPResponseBase.getReturnCode();
      Object localObject = paramWUPResponseBase.get("rsp");
      if ((localInteger != null) && (localInteger.intValue() == 0))
      {
        switch (paramWUPRequestBase.getType())
        {
        case 1:
          // Type 1 only accepts the extract-number response. Type 2 passes any non-null object on,
          // and handleResponse ignores unknown types.
          if ((localObject != null) && ((localObject instanceof FileShareGetExtractNumRsp)))
            FileShareUploader.this.handleResponse(localObject);
          break;
        case 2:
          if (localObject != null)
            FileShareUploader.this.handleResponse(localObject);
          break;
        default:
          break;
        }
      }
      else
      {
        FileShareUploader.this.closeRandomFile();
        if (FileShareUploader.this.listener != null)
          FileShareUploader.this.listener.onError(FileShareUploader.this.bindObject, FileShareUploader.this.file.getName());
      }
    }
  }
}
