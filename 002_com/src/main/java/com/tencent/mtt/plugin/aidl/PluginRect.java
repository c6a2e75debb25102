/*
 * Carries four int edges across a binder as four ints in the order left, top, right, bottom.
 * writeToParcel and CREATOR must keep that same order, so a rect of 10, 20, 110, 220 reads back
 * with the same values.
 */
package com.tencent.mtt.plugin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** An area of the browser's screen that the browser hands a player plug-in (for example where to draw). */
public class PluginRect implements Parcelable
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PluginRect(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(right);
        out.writeInt(bottom);
    }

    public static final Parcelable.Creator<PluginRect> CREATOR = new Parcelable.Creator<PluginRect>()
    {
        @Override
        public PluginRect createFromParcel(Parcel in)
        {
            // Java evaluates arguments left to right, so the four reads come back in the order
            // writeToParcel wrote them.
            return new PluginRect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public PluginRect[] newArray(int size)
        {
            return new PluginRect[size];
        }
    };
}
