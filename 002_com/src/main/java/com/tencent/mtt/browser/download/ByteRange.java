/*
 * Holds a start and an end byte offset as two public mutable longs.
 */
package com.tencent.mtt.browser.download;

public class ByteRange
{
	public long start;
	public long end;

	public ByteRange(long start, long end)
	{
		this.start = start;
		this.end = end;
	}
}
