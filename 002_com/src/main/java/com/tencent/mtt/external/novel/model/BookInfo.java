/*
 * Data holder for a book and one of its chapters. fillFromSerial fills the book-level fields and
 * update fills the chapter-level fields, both from a server BookSerial. copy duplicates the
 * fields, and equals and hashCode compare by bookId and cpId.
 */
package com.tencent.mtt.external.novel.model;

import MTT.BookSerial;

import android.text.TextUtils;

public class BookInfo {
	public String bookId = "";
	public int cpId = 0;
	public String cpName = "";
	public String title = "";
	public String author = "";
	public float score = 0.0f;
	public int totalSerials = 0;
	public long updateTime = 0;// 最后一次更新的时间
	public int pageCount = 0;
	public String lastSerialName = "";// 最后一集名称

	public int updateFlag = 0;// 更新标志
	public long lastReadTime = 0;// 最后一次阅读的时间
	public int bookType = 0;
	public String summary = "";
	public int rank = 0;
	public boolean favorite = false;

	// A chapter of a book's chapter list: its place and name, and the source it is read from.
	public String serialKey = "";
	public int serialId = 0;
	public int serialIndex = 0;
	public String serialName = "";
	public int chapterId = 0;
	public int readCount = 0;
	public String extInfo = "";
	public String sourceId = "";
	public int sourceSerialId = 0;
	public String sourceUrl = "";
	public long sourceUpdateTime = 0;
	public String sourceName = "";

	public BookInfo() {

	}

	/**
	 * Copies every field except summary and rank, which stay "" and 0 in the copy. The strings are
	 * shared, not duplicated.
	 */
	public BookInfo copy() {
		BookInfo nInfo = new BookInfo();
		nInfo.bookId = this.bookId;
		nInfo.cpId = this.cpId;
		nInfo.cpName = this.cpName;
		nInfo.title = this.title;
		nInfo.author = this.author;
		nInfo.score = this.score;
		nInfo.totalSerials = this.totalSerials;
		nInfo.updateTime = this.updateTime;
		nInfo.pageCount = this.pageCount;
		nInfo.lastSerialName = this.lastSerialName;

		nInfo.updateFlag = this.updateFlag;
		nInfo.lastReadTime = this.lastReadTime;
		nInfo.bookType = this.bookType;
		nInfo.favorite = this.favorite;
		nInfo.serialKey = this.serialKey;
		nInfo.serialId = this.serialId;
		nInfo.serialIndex = this.serialIndex;
		nInfo.serialName = this.serialName;
		nInfo.chapterId = this.chapterId;
		nInfo.readCount = this.readCount;
		nInfo.extInfo = this.extInfo;
		nInfo.sourceId = this.sourceId;
		nInfo.sourceSerialId = this.sourceSerialId;
		nInfo.sourceUrl = this.sourceUrl;
		nInfo.sourceUpdateTime = this.sourceUpdateTime;
		nInfo.sourceName = this.sourceName;
		return nInfo;
	}

	/**
	 * Takes a chapter's name, place and source from the server's serial; anchor must be set, and
	 * an empty extInfo or a missing source leave the old values.
	 */
	public void update(BookSerial bs) {
		serialKey = bs.serialKey;
		serialId = bs.anchor.serialId;
		chapterId = bs.anchor.serialId;
		serialIndex = bs.anchor.serialIndex;
		cpId = bs.anchor.serialIndex;
		serialName = bs.anchor.serialName;
		cpName = bs.anchor.serialName;
		if (!TextUtils.isEmpty(bs.extInfo)) {
			extInfo = bs.extInfo;
		}
		if (bs.source != null) {
			sourceId = bs.source.sourceId;
			sourceSerialId = bs.source.sourceSerialId;
			sourceUrl = bs.source.sourceUrl;
			sourceUpdateTime = bs.source.updateTime;
			sourceName = bs.source.sourceName;
		}
	}

	/**
	 * bs.bookInfo and bs.cpInfo must be non-null, or this throws NullPointerException. Both this
	 * method and update assign cpId and cpName, so whichever runs last decides them.
	 */
	public void fillFromSerial(BookSerial bs) {
		bookId = bs.bookId;
		title = bs.bookInfo.title;
		author = bs.bookInfo.author;
		score = bs.bookInfo.score;
		totalSerials = bs.bookInfo.totalSerials;
		updateTime = bs.bookInfo.updateTime;
		lastSerialName = bs.lastSerialName;

		updateFlag = bs.cpInfo.updateFlag;
		cpId = bs.cpInfo.cpId;
		cpName = bs.cpInfo.cpName;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BookInfo) {
			BookInfo bookInfo = (BookInfo) o;

			// A book with an empty bookId is never equal to anything, not even to itself.
			if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookInfo.bookId))
				return false;

			boolean bookIdEqual = bookId.equals(bookInfo.bookId);
			boolean cpIdEqual = (cpId == bookInfo.cpId);

			return bookIdEqual && cpIdEqual;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: bookId "a" has hash 97, so with cpId 3 the result is 973. Books that are equal
		// share bookId and cpId, so their hashes match.
		return bookId.hashCode() * 10 + cpId;
	}
}
