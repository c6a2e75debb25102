/*
 * Holds the settings of one download request, mostly as public fields with defaults.
 * DownloadMessageHandler edits fields such as fromSource, fileSize, redirectUrl, showDialog and
 * needConfirm before the request reaches the chooser. The Listener reports back in one of two
 * ways: onTaskUpdated gets this request when no task is created, and onTaskEvent gets the
 * DownloadTask2 that was created.
 */
package com.tencent.mtt.browser.download;

import com.tencent.mtt.base.task.TaskListener;

public class DownloadTask
{
  public boolean autoStart = true;
  public byte priority;
  /**
   * 99 until the message handler sets it from msg.arg2, or to 0 or 1 for videos.
   */
  public int fromSource = 99;
  public int type = 0;
  public String userAgent = "";
  public String referer;
  public String extraInfo;
  private String savePath;
  public int retryCount;
  public boolean silent = false;
  public String displayName;
  public String description;
  public String url = null;
  public String originalUrl;
  public String redirectUrl = null;
  private String source;
  private String target;
  public String taskHash = null;
  /**
   * For videos the handler treats 0 as unknown and rewrites it to -1.
   */
  public long fileSize = 0L;
  public String md5 = null;
  public String filePath;
  /**
   * Empty by default, not null.
   */
  public String cookie = "";
  public long lastModified;
  public boolean canResume = true;
  public boolean canSplit = true;
  public DownloadManager2.ResultCallback stateInfo;
  public Listener listener;
  public TaskListener sourceInfo;
  public int status;
  public int errorCode;
  public long downloadedBytes;
  public int retryLimit = 0;
  public String title;
  public byte scene = 0;

  public boolean hidden = false;
  /** The name to save under (the url's name when empty) and the folder (contentType when set wins). */
  public String fileName;
  public String fileFolderPath;
  public boolean existed;
  /** Whether the task shows status-bar notifications. */
  public boolean needNotify = true;
  public boolean isBtTask;
  public boolean isPending;
  /** 99 creates the task directly; other values go through the task creator. */
  public int requestType;
  public int downloadOption;
  public int downloadType;
  public String packData;
  public String mimeType;
  public String postData;
  public String webUrl;
  public String webTitle;
  public int ownerTabId;
  public int videoSource;
  public int videoType = -1;
  public long videoLength;
  public String ticket = null;
  public String contentType = null;
  public boolean needConfirm = false;
  public boolean wifiOnly = true;
  public boolean secret = false;
  public long startTime = 0L;
  /**
   * Filled in from the task's shouldShowDialog and then cleared for videos, special URLs, torrents
   * and images. When it is still true, the handler creates and starts the task at once.
   */
  public boolean showDialog = false;
  public boolean paused = false;
  /**
   * False makes the handler resolve a save path to use as a video's name.
   */
  public boolean hasLength = false;
  /**
   * The handler treats a state of 1 as forcing the app-store path on.
   */
  private int state = 0;

  public String getSource()
  {
        return this.source;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public void setSource(String source)
  {
    this.source = source;
  }

  public void setTarget(String target) {
	this.target = target;
  }

  public String getTarget() {
	return target;
  }

  public String getSavePath()
  {
        return this.savePath;
  }

  public void setSavePath(String savePath)
  {
    this.savePath = savePath;
  }

  public int getState()
  {
    return this.state;
  }

  /**
   * The save-size dialog calls exactly one of these two methods, depending on whether the task was
   * created.
   */
  public abstract interface Listener
  {
    public abstract void onTaskUpdated(DownloadTask task);

    public abstract void onTaskEvent(DownloadTask2 createdTask);
  }
}
