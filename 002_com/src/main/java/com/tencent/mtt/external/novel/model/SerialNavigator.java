/*
 * A NovelBook with a current-chapter cursor that the step methods and the getter keep between 1
 * and totalSerials.
 */
package com.tencent.mtt.external.novel.model;

import java.util.Stack;

/**
 * 含有当前Serial pointer 功能的NovelBook
 */
public class SerialNavigator extends NovelBook {

	int curSerialId = 1;

	/* 存储serialId的栈 */
	public Stack<Integer> serialStack = null;

	public int serialCount = 0;

	public int getCurSerialId() {

		// The upper clamp runs before the lower one, so when totalSerials is 0 the cursor ends at
		// 1.
		if (curSerialId > totalSerials) {
			curSerialId = totalSerials;
		}

		if (curSerialId <= 0) {
			curSerialId = 1;
		}

		return curSerialId;
	}

	/**
	 * Only the lower bound is applied here; the upper bound is applied when getCurSerialId reads
	 * the value.
	 */
	public void setCurSerialId(int serialId) {

		if (serialId <= 0) {
			curSerialId = 1;
		} else
			curSerialId = serialId;
	}

	public void previousSerial() {
		curSerialId--;
		if (curSerialId <= 0) {
			curSerialId = 1;
		}
	}

	public void nextSerial() {
		curSerialId++;
		if (curSerialId >= totalSerials) {
			curSerialId = totalSerials;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " curSerialId: " + curSerialId;
	}
}
