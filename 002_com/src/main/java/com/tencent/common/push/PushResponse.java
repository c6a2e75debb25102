/*
 * Wraps a push payload as a byte array so that it can cross to a listener in another process
 * inside a Parcel.
 */
package com.tencent.common.push;

import android.os.Parcel;
import android.os.Parcelable;

/** The payload of a push for a business that listens in another process (for example video barrage). */
public class PushResponse implements Parcelable
{
    public byte[] data;

    public PushResponse(byte[] data)
    {
        this.data = data;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The array's length goes in front of its bytes, and a null array is written so that
        // createByteArray in CREATOR reads it back as null, so null data survives the trip.
        out.writeByteArray(data);
    }

    public static final Parcelable.Creator<PushResponse> CREATOR = new Parcelable.Creator<PushResponse>()
    {
        @Override
        public PushResponse createFromParcel(Parcel in)
        {
            return new PushResponse(in.createByteArray());
        }

        @Override
        public PushResponse[] newArray(int size)
        {
            return new PushResponse[size];
        }
    };
}
