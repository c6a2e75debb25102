/*
 * Holds the data for one picture page; ReadPicPagerAdapter fills it and ReadPicContentView reads
 * it.
 */
package com.tencent.mtt.external.news.article;

import com.tencent.mtt.external.read.ReadMeta;

public class ReadPicInfo
{
	public String url;
	public String channel = "";
	public String title;
	public String subtitle;
	public int position = -3;
	public int index;
	public String statChannel;
	public ReadMeta entry;
}
