/*
 * Keeps 8192-byte buffers for reuse. The static obtain and recycle share one ObjectPool, which is
 * created on the first obtain with room for 20 buffers. Each BufferPool instance is also a
 * first-in, first-out queue of buffers, guarded by its own lock object. obtain counts every
 * request and every buffer it reuses from the pool, and any exception thrown by the pool during
 * recycle is swallowed.
 */
package com.tencent.mtt.browser.download;

import java.util.LinkedList;

import com.tencent.mtt.uifw2.base.ui.util.pool.ObjectPool;

public class BufferPool
{
  /**
   * Buffers wait here in arrival order. The list is read and changed only while mLock is held.
   */
  private volatile LinkedList<Buffer> mItems = null;
  private Object mLock;
  private static ObjectPool<Buffer> sPool = null;
  /**
   * hitCount counts the obtain calls served from the pool, and requestCount counts every obtain
   * call.
   */
  private static int hitCount = 0;
  private static int requestCount = 0;

  public BufferPool()
  {
    this.mItems = new LinkedList<Buffer>();
    this.mLock = new Object();
  }

  public static void recycle(Buffer buffer)
  {
    try
    {
      sPool.release(buffer);
      return;
    }
    catch (Exception e)
    {
    }
  }

  public static Buffer obtain()
  {
    requestCount = 1 + requestCount;
    if (sPool == null)
      sPool = new ObjectPool<Buffer>(20);
    Buffer buffer = sPool.acquire();
    if (buffer != null)
    {
      hitCount = 1 + hitCount;
      // reset clears the range, timestamp and length but not the bytes in data, so a reused buffer
      // still holds its old content.
      buffer.reset();
    }
    else
    {
      if (requestCount % 200 == 0)
      {
      }
      // When the pool is empty, a new buffer with a fresh 8192-byte array is made.
      buffer = new Buffer();
    }
    return buffer;
  }

  public int size()
  {
    synchronized (this.mLock)
    {
      return this.mItems.size();
    }
  }

  public void enqueue(Buffer buffer)
  {
    synchronized (this.mLock)
    {
      this.mItems.addLast(buffer);
      return;
    }
  }

  /**
   * Returns null when the queue is empty instead of throwing.
   */
  public Buffer dequeue()
  {
    synchronized (this.mLock)
    {
      Buffer buffer = null;
      if (this.mItems.size() > 0)
        buffer = this.mItems.removeFirst();
      return buffer;
    }
  }

  public static class Buffer
  {
    public int capacity = 8192;
    /**
     * A start or end of -1 means no range has been set; set() fills them in.
     */
    public int start = -1;
    public int end = -1;
    public long timestamp = -1L;
    /**
     * capacity is declared above data, so it is already 8192 when the array is sized.
     */
    public byte[] data = new byte[this.capacity];
    public int length = 0;

    private void reset()
    {
      this.start = -1;
      this.end = -1;
      this.timestamp = -1L;
      this.length = 0;
    }

    public void set(int start, int end, long timestamp)
    {
      this.start = start;
      this.end = end;
      this.timestamp = timestamp;
    }
  }
}
