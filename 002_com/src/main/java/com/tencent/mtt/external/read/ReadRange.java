/*
 * Holds a start and an end time as long values.
 */
package com.tencent.mtt.external.read;

public class ReadRange {

	public long startTime;
	public long endTime;
	
}
