/*
 * Serializable holder for one search engine entry; both public constructors set id and title
 * through the private one, and url stays null with the three-argument form.
 */
package com.tencent.mtt.browser.setting;

import java.io.Serializable;

public class SearchEngineItem implements Serializable {
	public String id;
	public String title;
	public String pageKey;
	public String url;
	
	private SearchEngineItem(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public SearchEngineItem(String id, String title, String pageKey) {
		this(id, title);
		this.pageKey = pageKey;
	}

	public SearchEngineItem(String id, String title, String pageKey, String url) {
		this(id, title);
		this.pageKey = pageKey;
		this.url = url;
	}

}
