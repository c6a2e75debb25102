/*
 * Compares MbItem objects by priority so that a sort puts higher priorities first; arguments that
 * are not MbItem fail the cast.
 */
package com.tencent.mtt.browser.share.fastspread;

import MTT.MbItem;

import java.util.Comparator;

/** Sorts items by descending priority. */
public class MbItemComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		MbItem mbItem1 = (MbItem) o1;
		MbItem mbItem2 = (MbItem) o2;
		int result = 0;
		// Priorities 5 and 9 give 1, which puts the 9 item first.
		if (mbItem1.priority < mbItem2.priority){
			result =1;
		}
		else if (mbItem1.priority> mbItem2.priority){
			result = -1;
		}
		return result;
	}
}
