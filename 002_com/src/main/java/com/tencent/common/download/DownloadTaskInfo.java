/*
 * A plain record of one download task that crosses process boundaries as a Parcel. The Parcel
 * constructor and writeToParcel read and write the same nine fields in the same order, and
 * receivers rebuild the record through CREATOR.
 */
package com.tencent.common.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download task as the download service hands it to other apps.
 */
public class DownloadTaskInfo implements Parcelable
{
  public int mTaskId;
  public String mDownloadUrl;
  public String mFileName;
  public String mFilePath;
  public long mDownloadSize;
  public int mStatus;
  public int mErrorCode;
  public int mFlag;
  public int mProgress;

  public DownloadTaskInfo()
  {
  }

  protected DownloadTaskInfo(Parcel in)
  {
    // Reads must follow writeToParcel's order exactly; a new field has to be added at the same
    // place in both.
    mTaskId = in.readInt();
    mDownloadUrl = in.readString();
    mFileName = in.readString();
    mFilePath = in.readString();
    mDownloadSize = in.readLong();
    mStatus = in.readInt();
    mErrorCode = in.readInt();
    mFlag = in.readInt();
    mProgress = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(mTaskId);
    out.writeString(mDownloadUrl);
    out.writeString(mFileName);
    out.writeString(mFilePath);
    out.writeLong(mDownloadSize);
    out.writeInt(mStatus);
    out.writeInt(mErrorCode);
    out.writeInt(mFlag);
    out.writeInt(mProgress);
  }

  @Override
  public int describeContents()
  {
    // 0 says the parcel holds no file descriptors.
    return 0;
  }

  /**
   * Android looks up this field by name when unparceling, so it must stay public, static and named
   * CREATOR.
   */
  public static final Creator<DownloadTaskInfo> CREATOR = new Creator<DownloadTaskInfo>()
  {
    @Override
    public DownloadTaskInfo createFromParcel(Parcel in)
    {
      return new DownloadTaskInfo(in);
    }

    @Override
    public DownloadTaskInfo[] newArray(int size)
    {
      return new DownloadTaskInfo[size];
    }
  };
}
