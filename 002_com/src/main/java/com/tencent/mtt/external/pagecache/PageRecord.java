/*
 * Serializable record of a page's index, title and URL; the index is set only by the constructor.
 */
package com.tencent.mtt.external.pagecache;

import java.io.Serializable;

public class PageRecord implements Serializable {
	private int index = 0;
	/**
	 * Serialization fails if the title holds a CharSequence that is not Serializable.
	 */
	private CharSequence title;
	private String url;

	public PageRecord(int index) {
		super();
		this.index = index;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
