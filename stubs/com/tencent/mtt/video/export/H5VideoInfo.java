// Stand-in for the outside video engine's export API (its dex is not in the tree): what a page or
// app hands the player about one video; it travels in intents to the player service.
package com.tencent.mtt.video.export;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class H5VideoInfo implements Parcelable {
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    public String mMimeType;
    public String mUA;
    public String mSnifferReffer;
    public int mVideoId;
    public int mFromWhere;
    public int mScreenMode;
    public int mPostion;
    public Bundle mExtraData = new Bundle();

    public H5VideoInfo() {
    }

    protected H5VideoInfo(Parcel in) {
        mVideoUrl = in.readString();
        mWebUrl = in.readString();
        mWebTitle = in.readString();
        mMimeType = in.readString();
        mUA = in.readString();
        mSnifferReffer = in.readString();
        mVideoId = in.readInt();
        mFromWhere = in.readInt();
        mScreenMode = in.readInt();
        mPostion = in.readInt();
        mExtraData = in.readBundle(H5VideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mVideoUrl);
        out.writeString(mWebUrl);
        out.writeString(mWebTitle);
        out.writeString(mMimeType);
        out.writeString(mUA);
        out.writeString(mSnifferReffer);
        out.writeInt(mVideoId);
        out.writeInt(mFromWhere);
        out.writeInt(mScreenMode);
        out.writeInt(mPostion);
        out.writeBundle(mExtraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<H5VideoInfo> CREATOR = new Creator<H5VideoInfo>() {
        @Override
        public H5VideoInfo createFromParcel(Parcel in) {
            return new H5VideoInfo(in);
        }

        @Override
        public H5VideoInfo[] newArray(int size) {
            return new H5VideoInfo[size];
        }
    };
}
