/*
 * Plain holder for one article's fields; the constructor sets numbers to -1 and every string to
 * empty, so no field starts null.
 */
package com.tencent.mtt.external.read;

public class ReadItem {

	public long itemId;
	public String headline;
	public String author;
	public String source;
	public String cover;
	public long publishTime;
	public String content;
	public int type;
	
	public String subtitle;
	public String url;
	
	public ReadItem() {
		itemId = -1;
		headline = "";
		author = "";
		source = "";
		cover = "";
		publishTime = -1;
		content = "";
		type = -1;
		
		subtitle = "";
		url = "";
	}
	
}
