/*
 * Maps a page index and a host choice 0, 1 or 2 to a fixed URL. An unknown index or host gives "".
 */
package com.tencent.mtt.external.novel.model;

public class UrlFactory {
	public final static int HOST_INDEX_BOOKSTORE = 1;
	public final static int HOST_INDEX_SEARCH = 2;
	public final static int HOST_INDEX_COMMENT = 3;
	public final static int HOST_INDEX_BOOKSHELF = 4;
	public final static int HOST_INDEX_RANK = 5;

	/**
	 * Always uses host 0.
	 */
	public static String getUrl(int index){
		return getUrlForHost(index, 0);
	}

	public static String getUrlForHost(int index, int host) {
		String url = "";
		switch (index) {
		case HOST_INDEX_BOOKSTORE:
			if (host == 0) {
				url = "http://bookshelf.novel.example/?t=native#!/bookstore/tuijian/";
			} else if (host == 1) {
				url = "http://bookread5.novel.example/?t=native#!/bookstore/tuijian/";
			} else if (host == 2) {
				url = "http://bookshelfsz.novel.example/?t=native#!/bookstore/tuijian/";
			}
			break;
		case HOST_INDEX_SEARCH:
			if (host == 0) {
				url = "http://bookshelf.novel.example/?t=native#!/search/";
			} else if (host == 1) {
				url = "http://bookread5.novel.example/?t=native#!/search/";
			} else if (host == 2) {
				url = "http://bookshelfsz.novel.example/?t=native#!/search/";
			}
			break;
		case HOST_INDEX_COMMENT:
			if (host == 0) {
				url = "http://bookshelf.novel.example/discuss.html";
			} else if (host == 1) {
				url = "http://bookread5.novel.example/discuss.html";
			} else if (host == 2) {
				url = "http://bookshelfsz.novel.example/discuss.html";
			}
			break;
		case HOST_INDEX_BOOKSHELF:
			if (host == 0) {
				url = "http://bookshelf.novel.example/topic.html";
			} else if (host == 1) {
				url = "http://bookread5.novel.example/topic.html";
			} else if (host == 2) {
				url = "http://bookshelfsz.novel.example/topic.html";
			}
			break;
		// Returns the same page as the bookshelf index for each host.
		case HOST_INDEX_RANK:
			if (host == 0) {
				url = "http://bookshelf.novel.example/topic.html";
			} else if (host == 1) {
				url = "http://bookread5.novel.example/topic.html";
			} else if (host == 2) {
				url = "http://bookshelfsz.novel.example/topic.html";
			}
		}

		return url;
	}
	
}
