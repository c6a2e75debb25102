/*
 * A parcelable record of a task's hash, piece size, piece count and bitmap of pieces. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.solletia.player.core.p2p;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which pieces of a P2P task's file are on disk: one bit per piece of pieceSize bytes.
 */
public class TaskBitInfo implements Parcelable
{
  public String hash;
  public int pieceSize;
  public int pieceCount;
  public byte[] bits;

  public TaskBitInfo()
  {
  }

  protected TaskBitInfo(Parcel in)
  {
    hash = in.readString();
    pieceSize = in.readInt();
    pieceCount = in.readInt();
    bits = in.createByteArray();
  }

  /** Whether piece index is on disk. */
  public boolean hasPiece(int index)
  {
    // Bits run from the high bit down in each byte, so piece 10 sits in bits[1] under mask 0x80 >>
    // 2 = 0x20. Null bits or an index outside the array gives false.
    return bits != null && index >= 0 && index / 8 < bits.length && (bits[index / 8] & (0x80 >> (index % 8))) != 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(hash);
    out.writeInt(pieceSize);
    out.writeInt(pieceCount);
    out.writeByteArray(bits);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public static final Creator<TaskBitInfo> CREATOR = new Creator<TaskBitInfo>()
  {
    @Override
    public TaskBitInfo createFromParcel(Parcel in)
    {
      return new TaskBitInfo(in);
    }

    @Override
    public TaskBitInfo[] newArray(int size)
    {
      return new TaskBitInfo[size];
    }
  };
}
