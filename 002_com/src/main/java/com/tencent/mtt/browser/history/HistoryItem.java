/*
 * A history entry that extends BookmarkBase with visit counts, visit times, a source and a hash
 * key. computeKey makes the key as an MD5 of uid, or of url when uid is empty. matchesItem decides
 * which entries HistoryCache treats as the same, while equals and hashCode go by url only, so two
 * matching items need not be equal.
 */
package com.tencent.mtt.browser.history;

import android.text.TextUtils;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.browser.bookmark.engine.BookmarkBase;

public class HistoryItem extends BookmarkBase
{
	// 该链接被重复访问次数
	public int visitCount = 1;
	// 该链接存储的标示符，由来源和数据本身决定，作用在于判断这条数据是不是已经被存储过了
	public String uid = "";
	// 数据来源
	public int source = 0;
	public String extra = "";
	public long lastVisitTime = 0;
	public long firstVisitTime = 0;
	public boolean pinned = false;
	public boolean hidden = false;
	public String hash = "";
	// 跳转后的地址
	public String destUrl = null;
	public boolean extendFlag = false;
	// hash was derived on reading and is still to be written back
	public boolean needsUpdate = false;
	public boolean bookmarked = false;

	public HistoryItem()
	{
	}

	/**
	 * Copies fields one by one; destUrl, pinned, extendFlag, needsUpdate and bookmarked keep their
	 * defaults.
	 */
	public HistoryItem(final HistoryItem other)
	{
		this.bookmarkId = other.bookmarkId;
		this.parentId = other.parentId;
		this.title = other.title;
		this.url = other.url;
		this.position = other.position;
		this.type = other.type;
		this.deleted = other.deleted;
		this.dirty = other.dirty;
		this.timestamp = other.timestamp;

		this.visitCount = other.visitCount;
		this.uid = other.uid;
		this.source = other.source;
		this.extra = other.extra;

		this.lastVisitTime = other.lastVisitTime;
		this.firstVisitTime = other.firstVisitTime;
		this.hidden = other.hidden;
		this.hash = other.hash;

	}

	public HistoryItem(String title, String url)
	{
		this(title, url, System.currentTimeMillis());
	}

	/**
	 * An empty or null title falls back to url.
	 */
	public HistoryItem(String title, String url, long timeMs)
	{
		if (title == null || title.length() == 0)
		{
			title = url;
		}
		this.title = title;
		this.url = url;
		this.timestamp = timeMs;

	}
	
	public HistoryItem(String title, String url, String uid)
	{
		this(title, url, System.currentTimeMillis());
		this.uid = uid;
	}

	/**
	 * Returns null for a null entry or when both uid and url are empty.
	 */
	public static String computeKey(final HistoryItem entry)
	{
		String result = null;
		if (entry != null)
		{
			if (TextUtils.isEmpty(entry.uid) == false)
			{
				result = Md5Utils.getMD5(entry.uid);
			}
			else if (TextUtils.isEmpty(entry.url) == false)
			{
				result = Md5Utils.getMD5(entry.url);
			}
		}
		return result;
	}

	/**
	 * Unlike the copy constructor, leaves extra, lastVisitTime and firstVisitTime unchanged, along
	 * with the fields that constructor skips.
	 */
	public void copyFrom(final HistoryItem other)
	{
		this.bookmarkId = other.bookmarkId;
		this.parentId = other.parentId;
		this.title = other.title;
		this.url = other.url;
		this.position = other.position;
		this.type = other.type;
		this.deleted = other.deleted;
		this.dirty = other.dirty;
		this.timestamp = other.timestamp;

		this.visitCount = other.visitCount;
		this.uid = other.uid;
		this.source = other.source;
		this.hidden = other.hidden;
		this.hash = other.hash;
	}

	public boolean matchesItem(Object bi)
	{
		boolean isMatch = false;
		if (bi instanceof HistoryItem)
		{
			HistoryItem item = (HistoryItem) bi;

			if ((TextUtils.isEmpty(this.title) == false && this.title.equalsIgnoreCase(item.title))
					|| (TextUtils.isEmpty(this.url) == false && this.url.equalsIgnoreCase(item.url))
					|| (TextUtils.isEmpty(this.url) == false && this.url.startsWith("qb://ext/novel") &&
							((TextUtils.isEmpty(this.title) == false && item.title != null && this.title.contains(item.title)) || (TextUtils.isEmpty(item.title) == false && this.title != null && item.title.contains(this.title))))
					|| (TextUtils.isEmpty(uid) == false && this.uid.equalsIgnoreCase(item.uid)))
			{
				isMatch = true;
			}
		}

		return isMatch;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof HistoryItem) {
			HistoryItem item = (HistoryItem) o;
			// Compares url exactly and case-sensitively, unlike matchesItem.
			return item.url.equals(this.url);
		}
		return false;
	}

    @Override
    public int hashCode() {
        // Hashes url to stay consistent with equals; a null url hashes to 0.
        return this.url == null ? 0 : this.url.hashCode();
    }

	@Override
	public String toString()
	{
		return "Title: " + title + ", URL: " + url;
	}
}
