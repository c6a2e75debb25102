/*
 * Holds book and purchase fields, and provides two static helpers that convert a collection of
 * chapter ids to a compact range string and back.
 */
package com.tencent.mtt.external.novel.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SerialIdCodec {
	public String bookId = "";
	public String title = "";
	public String author = "";
	public String coverUrl = "";
	public int srcCpId = 18001;
	public int page = 1;
	public String category = "";
	public boolean finished = false;
	public float rating = 0.0f;

	public float score = 0.0f;
	public long updateTime = 0;
	public String lastSerialName = "";
	public String lastSerialUrl = "";
	// A purchase record: what was bought with it, how, and for how much.
	public String subject = "";
	public boolean payFlag = false;
	public float price = 0.0f;
	public float coupons = 0.0f;

	/**
	 * 压缩连续的ID序列，
	 * 如：1，2，3，6，8，9 --> 1-3,6,8-9
	 */
	public static String compressSerialIds(Collection<Integer> input) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.addAll(input);
		Collections.sort(list);

		StringBuilder builder = new StringBuilder();
		// -1 means no id has been seen yet, so the method relies on ids being zero or greater.
		int prev = -1;
		int last = -1;

		for (int curr : list) {
			// Trace for 1,2,3,6,8,9: 1 starts a run; 2 writes "1-"; 3 continues the run; 6 writes
			// "3," and starts a new run; 8 writes "6," and starts a new run; 9 writes "8-". The
			// final append adds 9, giving "1-3,6,8-9".
			if (last < 0) {
				last = curr;
			} else if (last + 1 ==  curr) {
				/** 后一个集id紧跟着前一个集id */
				builder.append(last).append("-");
			} else if (prev + 1 != curr) {/** 记录的集id出现间断 */
				builder.append(prev).append(",");
				/** 重新记录集Id */
				last = curr;
			}
			prev = curr;
		}

		// Writes the last id, which closes the final range or stands alone.
		if (prev >= 0) {
			builder.append(prev);
		}

		return builder.toString();
	}

	/**
	 * Example: "1-3,6" gives [1,2,3,6]. A range is expanded inclusively, so "5-3" adds nothing.
	 * Any part that fails to parse is dropped by the catch, and the other parts are kept.
	 */
	public static ArrayList<Integer> parseSerialIds(String input) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String parts[] = input.split(",");

		for (String part : parts) {
			try {
				if (!TextUtils.isEmpty(part)) {
					int dash = part.indexOf('-');

					if (dash < 0 || dash > part.length()) {
						list.add(Integer.parseInt(part));
					} else if (dash != 0 && dash != part.length()) {
						int first = Integer.parseInt(part.substring(0, dash));
						int last = Integer.parseInt(part.substring(dash + 1));

						for (int id = first; id <= last; ++id) {
							list.add(id);
						}
					}
				}
			} catch (NumberFormatException e) {
			}
		}

		return list;
	}
}
