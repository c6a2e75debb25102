/*
 * Uploads one local file in server-sized chunks over encrypted WUP requests to the fileshare
 * service, and reports the extract code at the end. startUpload opens the file, hashes it and asks
 * for an extract number. WupCallback passes each successful reply to handleResponse, which reads
 * the block at the offset the server names and sends it, repeating until that offset reaches the
 * file size. The open RandomAccessFile, the uploadId from the first reply and the cancelled flag
 * are shared across these steps.
 */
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

public class FileShareUploader
{
  /**
   * Attached to every request and passed back in every listener call, so the caller can tell
   * uploads apart.
   */
  Object bindObject;
  private WupCallback callback;
  File file = null;
  private boolean cancelled = false;
  UploadListener listener;
  private RandomAccessFile randomFile = null;
  private String uploadId = null;
  /**
   * Request type tags that WupCallback switches on; as final fields with constant values they are
   * legal case labels.
   */
  final byte typeGetExtract = 1;
  final byte typeUpload = 2;

  public FileShareUploader()
  {
    this.callback = new WupCallback();
  }

  /**
   * Every request shares the one callback, so replies come back through WupCallback and are told
   * apart only by the type set here.
   */
  private void sendWupRequest(byte type, String serverName, String funcName, String key, Object value)
  {
    WUPRequest request = new WUPRequest();
    request.setServerName(serverName);
    request.setFuncName(funcName);
    request.put(key, value);
    request.setRequestCallBack(this.callback);
    request.setNeedEncrypt(true);
    request.setType(type);
    request.setBindObject(this.bindObject);
    WupSender.send(request);
  }

  /**
   * Only sets the flag; handleResponse checks it when the next reply arrives and again before
   * sending a chunk.
   */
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
    catch (IOException e)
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
   * Drives the loop for both reply kinds; a reply of any other type leaves fileInfo null, and the
   * method returns without notifying anyone.
   */
  void handleResponse(Object response)
  {
    if (this.cancelled)
    {
      closeRandomFile();
      return;
    }
    FileShareFileInfo fileInfo;
    int blockSize;
    long offset;
    if ((response instanceof FileShareGetExtractNumRsp))
    {
      FileShareGetExtractNumRsp extractRsp = (FileShareGetExtractNumRsp)response;
      blockSize = extractRsp.blockSize;
      fileInfo = extractRsp.fileList.get(0);
      // Kept for the rest of the upload and copied into every chunk request.
      this.uploadId = extractRsp.uploadId;
      offset = 0L;
    }
    else if ((response instanceof FileShareUploadFileRsp))
    {
      FileShareUploadFileRsp uploadRsp = (FileShareUploadFileRsp)response;
      blockSize = uploadRsp.blockSize;
      fileInfo = uploadRsp.fileInfo;
      // The next position comes from the server, not from a local counter.
      offset = uploadRsp.offset;
    }
    else
    {
      fileInfo = null;
      blockSize = 0;
      offset = 0L;
    }
    if (fileInfo == null)
      return;
    // the whole file has been sent
    if (offset >= fileInfo.fileSize)
    {
      try
      {
        if (this.randomFile != null)
          this.randomFile.close();
      }
      catch (IOException e)
      {
      }
      if (this.listener != null)
        this.listener.onSuccess(this.bindObject, fileInfo.fileName, fileInfo.extractCode);
      return;
    }
    // Progress is measured against the local file length and multiplied in long before dividing;
    // offset 512 of a 2048-byte file gives 25.
    if (this.listener != null)
      this.listener.onProgress(this.bindObject, (int)(100L * offset / this.file.length()));
    // read and send the next chunk from the offset the server asked for
    try
    {
      byte[] block;
      // The last block is trimmed to what remains: blockSize 1000, offset 2000 and fileSize 2500
      // give a 500-byte block.
      if (blockSize + offset < fileInfo.fileSize)
        block = new byte[blockSize];
      else
        block = new byte[(int)(fileInfo.fileSize - offset)];
      this.randomFile.seek(offset);
      int readLen = this.randomFile.read(block);
      FileShareUploadFileReq req = new FileShareUploadFileReq();
      req.guid = BrowserEngine.getInstance().getGuid();
      req.length = readLen;
      req.offset = offset;
      // length carries the count actually read, which may be short or -1; isLast is 0 only when a
      // full blockSize was read, so the 500-byte tail above gives 1.
      req.isLast = ((short)((readLen != -1) && (readLen >= blockSize) ? 0 : 1));
      req.uploadId = this.uploadId;
      req.fileInfo = fileInfo;
      req.data = block;
      // Checked again because cancel may have been called while the block was being read.
      if (!this.cancelled)
        sendWupRequest(this.typeUpload, "fileshare", "uploadFile4FileShare", "req", req);
    }
    catch (IOException e)
    {
      try
      {
        if (this.randomFile != null)
          this.randomFile.close();
      }
      catch (IOException ignored)
      {
      }
      if (this.listener != null)
        this.listener.onError(this.bindObject, fileInfo.fileName);
    }
  }

  public void setListener(UploadListener listener)
  {
    this.listener = listener;
  }

  /**
   * Resets the per-upload state so one instance can run several uploads in turn, closing any file
   * the previous one left open.
   */
  public void startUpload(File file, Object bindObject)
  {
    this.file = file;
    this.cancelled = false;
    this.uploadId = null;
    this.bindObject = bindObject;
    closeRandomFile();
    try
    {
      this.randomFile = FileUtils.openRandomAccessFile(this.file);
    }
    catch (IOException e)
    {
      if (this.listener != null)
        this.listener.onError(this.bindObject, file.getName());
      return;
    }
    FileShareFileInfo fileInfo = new FileShareFileInfo();
    fileInfo.totalSize = this.file.length();
    fileInfo.fileSize = this.file.length();
    fileInfo.md5 = Md5Utils.getMD5(this.file);
    fileInfo.fileName = this.file.getName();
    ArrayList<FileShareFileInfo> fileList = new ArrayList<FileShareFileInfo>();
    fileList.add(fileInfo);
    FileShareGetExtractNumReq req = new FileShareGetExtractNumReq();
    req.guid = BrowserEngine.getInstance().getGuid();
    req.fileList = fileList;
    sendWupRequest(this.typeGetExtract, "fileshare", "getExtractNum4FileShare", "req", req);
  }

  /**
   * A failed task, or a reply whose return code is missing or non-zero, closes the file and
   * reports onError. A first reply must be a FileShareGetExtractNumRsp, while chunk replies are
   * only null-checked because handleResponse checks their type.
   */
  class WupCallback
    implements IWUPRequestCallBack
  {
    @Override
    public IBinder asBinder()
    {
      return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request)
    {
      FileShareUploader.this.closeRandomFile();
      if (FileShareUploader.this.listener != null)
        FileShareUploader.this.listener.onError(FileShareUploader.this.bindObject, FileShareUploader.this.file.getName());
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
    {
      Integer returnCode = response.getReturnCode();
      Object rsp = response.get("rsp");
      if ((returnCode != null) && (returnCode.intValue() == 0))
      {
        switch (request.getType())
        {
        case typeGetExtract:
          if ((rsp != null) && ((rsp instanceof FileShareGetExtractNumRsp)))
            FileShareUploader.this.handleResponse(rsp);
          break;
        case typeUpload:
          if (rsp != null)
            FileShareUploader.this.handleResponse(rsp);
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
