/*
 * Groups history items under one calendar day and compares that day with others by year, month and
 * day of month, ignoring time of day. The item list is created lazily, so getItems returns null
 * until the first addHistoryItem.
 */
package com.tencent.mtt.browser.history;

import com.tencent.mtt.base.utils.ChannelInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayHistory {
	private List<HistoryItem> items;
	private Calendar day;
	
	public DayHistory(Calendar day) {
		if(day == null){
			throw new IllegalStateException();
		}
		this.day = day;
	}
	
	/**
	 * Returns 1, -1 or 0 to order this day against the argument, and 1 for null. Example: this day
	 * the 5th, argument the 7th of the same month gives -1.
	 */
	public int compareDay(Calendar day) {
		if(day != null){
			int y1 = this.day.get(Calendar.YEAR);
			int m1 = this.day.get(Calendar.MONTH);
			int d1 = this.day.get(Calendar.DAY_OF_MONTH);
			
			int y2 = day.get(Calendar.YEAR);
			int m2 = day.get(Calendar.MONTH);
			int d2 = day.get(Calendar.DAY_OF_MONTH);
			
			if(y1 > y2){
				return 1;
			}else if(y1 < y2){
				return -1;
			}else if(y1 == y2){
				//y1==y2
				if(m1 > m2){
					return 1;
				}else if(m1 < m2){
					return -1;
				}else if(m1 == m2){
					//m1==m2
					if(d1 > d2){
						return 1;
					}else if(d1 < d2){
						return -1;
					}else if(d1 == d2){
						return 0;
					}
				}
			}
		}
		return 1;
	}
	
	public void addHistoryItem(HistoryItem hisItem){
		if(items == null){
			items = new ArrayList<HistoryItem>();
		}
		items.add(hisItem);
	}
	
	/**
	 *  返回格式化的日期
	 * @return 格式化的时间
	 */
	public String[] formatDate(){
		return ChannelInfo.splitDate(day);
	}
	/**
	 * 返回的是当天的历史条目列表
	 */
	public List<HistoryItem> getItems() {
		return items;
	}
	
	
	
}
