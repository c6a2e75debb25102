/*
 * Holds one received push message in a form that can cross process boundaries through a Parcel or
 * be serialized, and answers whether it should be shown at once and whether it has expired. The
 * Parcel constructor and writeToParcel handle the fields in one fixed order, so the two must be
 * changed together.
 */
package com.tencent.mtt.browser.push;

import MTT.PushData;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RawPushData implements Parcelable, Serializable {

    public int msgId;
    public int channel;
    public int appId;
    public byte[] msgData;
    public String content = "";
    public long receiveTime;
    public byte displayType = 0;

    /**
     * Lifetime in seconds, counted from receiveTime; the default -1 means the message never
     * expires.
     */
    public long expireSeconds = -1;

    public byte priority;
    public byte flags;

    public static final Parcelable.Creator<RawPushData> CREATOR = new Creator<RawPushData>() {
        @Override
        public RawPushData createFromParcel(Parcel source) {
            return new RawPushData(source);
        }

        @Override
        public RawPushData[] newArray(int size) {
            return new RawPushData[size];
        }
    };

    public RawPushData() {
    }

    /**
     * Copies the wire fields and stamps receiveTime with the current time; expireSeconds keeps its
     * default of -1.
     */
    public RawPushData(PushData data) {
        msgId = data.a;
        channel = data.e;
        appId = data.b;
        msgData = data.c;
        content = data.g;
        displayType = data.h;
        priority = data.f;
        flags = data.i;
        receiveTime = System.currentTimeMillis();
    }

    public RawPushData(Parcel parcel) {
        msgId = parcel.readInt();
        channel = parcel.readInt();
        appId = parcel.readInt();
        msgData = parcel.createByteArray();
        content = parcel.readString();
        receiveTime = parcel.readLong();
        expireSeconds = parcel.readLong();
        displayType = parcel.readByte();
        priority = parcel.readByte();
        flags = parcel.readByte();
    }

    public boolean isImmediate() {
        return displayType == 1;
    }

    public boolean isExpired() {
        if (expireSeconds == -1)
            return false;

        // Compares elapsed milliseconds with the lifetime in milliseconds: with receiveTime 10000,
        // expireSeconds 5 and a current time of 15000, 5000 >= 5000, so the message counts as
        // expired.
        return System.currentTimeMillis() - receiveTime >= expireSeconds * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgId);
        dest.writeInt(channel);
        dest.writeInt(appId);
        dest.writeByteArray(msgData);
        dest.writeString(content);
        dest.writeLong(receiveTime);
        dest.writeLong(expireSeconds);
        dest.writeByte(displayType);
        dest.writeByte(priority);
        // this.flags is required here because the parameter named flags shadows the field.
        dest.writeByte(this.flags);
    }
}
