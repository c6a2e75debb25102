package com.tencent.mtt.browser.download;

import java.util.LinkedList;

import com.tencent.mtt.uifw2.base.ui.util.pool.ObjectPool;

/**
 * Holds a per-instance FIFO queue of buffers guarded by mLock, plus one static pool shared by
 * every instance for reusing Buffer objects.
 */
public class BufferPool
{
  private volatile LinkedList<Buffer> mItems = null;
  private Object mLock;
  private static ObjectPool<Buffer> sPool = null;
  private static int hitCount = 0;
  private static int requestCount = 0;

  public BufferPool()
  {
    this.mItems = new LinkedList<Buffer>();
    this.mLock = new Object();
  }

  /**
   * Before the first obtain() sPool is still null; the resulting exception, like any other from
   * release, is caught and the buffer is simply dropped.
   */
  public static void recycle(Buffer paramBuffer)
  {
    try
    {
      sPool.release(paramBuffer);
      return;
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Creates the shared pool on first use. Pooled buffers are reset before reuse, while fresh ones
   * already start with the same field values.
   */
  public static Buffer obtain()
  {
    requestCount = 1 + requestCount;
    if (sPool == null)
      sPool = new ObjectPool<Buffer>(20);
    Buffer localObject = sPool.acquire();
    if (localObject != null)
    {
      hitCount = 1 + hitCount;
      localObject.reset();
    }
    else
    {
      if (requestCount % 200 == 0)
      {
      }
      localObject = new Buffer();
    }
    return localObject;
  }

  public int size()
  {
    synchronized (this.mLock)
    {
      int i = this.mItems.size();
      return i;
    }
  }

  public void enqueue(Buffer paramBuffer)
  {
    synchronized (this.mLock)
    {
      this.mItems.addLast(paramBuffer);
      return;
    }
  }

  /**
   * Returns null when the queue is empty instead of letting removeFirst throw.
   */
  public Buffer dequeue()
  {
    synchronized (this.mLock)
    {
      Buffer localBuffer = null;
      if (this.mItems.size() > 0)
        localBuffer = this.mItems.removeFirst();
      return localBuffer;
    }
  }

  public static class Buffer
  {
    public int capacity = 8192;
    public int start = -1;
    public int end = -1;
    public long timestamp = -1L;
    /**
     * Sized once from capacity at construction; changing capacity afterwards does not resize data.
     */
    public byte[] data = new byte[this.capacity];
    public int length = 0;

    /**
     * Resets only the positions, timestamp and length; the bytes in data are kept, so readers must
     * rely on length, start and end.
     */
    private void reset()
    {
      this.start = -1;
      this.end = -1;
      this.timestamp = -1L;
      this.length = 0;
    }

    public void set(int paramInt1, int paramInt2, long paramLong)
    {
      this.start = paramInt1;
      this.end = paramInt2;
      this.timestamp = paramLong;
    }
  }
}
