/*
 * Models a shelf book, joining server data with local reading state. A book's identity is its
 * bookId plus srcCpId: isSameBook, equals and hashCode are all built on that pair, and
 * findMatchingBook searches a collection with the same rule. serialFlags keeps a count per chapter
 * id; addSerialCount updates it, and copySerialFlags and copyFrom copy it.
 */
package com.tencent.mtt.external.novel.model;

import MTT.UserBookInfo;

import android.util.SparseIntArray;

import java.util.Collection;
import java.util.Stack;

/**
 * @brief 表示一本书的本地和网络数据
 */
public class NovelBook implements Cloneable {
	
	public int type = 0;
	public String bookId = "";
	public String name = ""; // 小说名称
	public int coverType = 0; // 书籍封面样式
	public String author = ""; // 小说作者
	public String owner = ""; // 书籍的归属cp
	public String coverUrl = ""; // 封面地址
	public String intro = ""; // 书籍简介
	public String category = ""; // 小说分类
	public int status = 0;
	public int wordCount = 0; // 小说字数
	public float rating = 0.0f; // 书籍评分
	public int chargeType = 0; // 计费类型
	public long updateTimeMillis = 0; // 最近更新时间
	public int readTimes = 0; // 阅读数
	public String lastSerialName = ""; // 最新一集的名字
	public int totalSerials = 0; // 共多少集

	public String url = ""; //书籍地址
	public String shareUrl = ""; //书籍分享地址
	public String tags = ""; //书籍Tag
	
	public String sourceName = ""; // 小说来源
	
	public int serialId = 0; // 用户阅读到的集id
	public String readSerialName = ""; // 本地阅读到的集名字
	public String readSerialUrl = ""; //本地阅读到的url

	public int updateState = 0; // 更新状态
	
	/**
	 * Final, so other books' flags are copied into it by copySerialFlags rather than assigned.
	 * Keys are serial ids and values are counts.
	 */
	public final SparseIntArray serialFlags = new SparseIntArray();
	
	public int localFlag = 0; // 有bit位表示标记
	
	public int version = 1;
	
	public long addTime = 0;
	
	
	public int novelType = 0; // 书籍的类型标签
	
	public long lastReadTime = 0; // 最后一次阅读的时间
	
	public long downloadTime = 0; // 下载的时间
	
	public int pageCount = 0;
	
	public int chapterCount = 0;
	
	public String lastChapterTitle = ""; // 封面下的最后一章的标题
	
	public int readCount = 0;
	public int favCount = 0;
	public int srcCpId = 0; // 来源的cpId
	public int localStatus = 0; // 0 本地书籍
	
	public String extraInfo = ""; // 附属信息
	
	public int syncState = 2; // 同步状态
	
	public float progressScore = 0; // 阅读进度值
	public float progressRatio = 0; // 阅读进度
	
	public long localUpdateTime = 0; // 本地修改时间
	public long serverUpdateTime = 0; // 服务器修改时间
	public int bookState = 0; // 书籍的状态
	
	public int unreadCount = 0; // 未读的集数

	public int downloadState = 0; //缓存状态

	// Where the book came from and what it costs.
	public int copyrightCpId = 0; // 版权方
	public int copyrightId = 0;
	public int cpId = 0;
	public int currentCpId = 0;
	public int userCpId = 0;
	public int payType = 0;
	public int payAuto = 0; // 自动购买
	public float price = 0; // 全本价格
	public float letterPrice = 0; // 千字价格
	public long previewSerialNum = 0; // 免费试读的集数
	public int boughtSerialNum = 0;
	public Stack<Integer> payStack = null;
	public int isFinish = 0; // 是否完结
	public int bookType = 0;
	public int shelfType = 0;
	public int bookCasePage = 0;
	public int addFlag = 0;
	public int syncFlag = 0;

	// Chapters: the last one, the one being read and where in it.
	public int lastSerialId = 0;
	public int latestSerialId = 0;
	public int maxSerialId = 0;
	public int localSerialCount = 0;
	public int chapterId = 0;
	public int currentChapterId = 0;
	public int readChapterId = 0;
	public String serialName = "";
	public String readSerialInfo = "";
	public int serialWordsNum = 0;
	public int position = 0;
	public int readPage = 0;
	public int readOffset = 0;
	public int progressMode = 0;
	public int downloadVersion = 0;
	public int contentType = 0;
	public int sourceType = 0;
	public Stack<Integer> pendingChapters = null;

	// The rest of the shelf table's columns.
	public String publishNumber = "";
	public String publishHouse = "";
	public int contentSize = 0;
	public String lastSerialUrl = "";
	public String cutPicUrl = "";
	public String iconPicUrl = "";
	public int reportSucc = 0;
	public int inPrivateBrowsing = 0;
	public String cpName = "";
	public long isCharge = 0;
	public int sexType = 0;
	
	public NovelBook()
	{
	}
	
	/**
	 * Takes info.book.bookId and puts info.cpId into srcCpId; info.book must be non-null.
	 */
	public NovelBook(UserBookInfo info) {
		this(info.book.bookId, info.cpId);
	}

	/**
	 * cp goes into srcCpId, the identity field, not into cpId.
	 */
	public NovelBook(String bid, int cp) {
		bookId = bid;
		srcCpId = cp;
	}

	/**
	 * Sets type, not novelType.
	 */
	public NovelBook(int mNovelType) {
		type = mNovelType;
	}

	/**
	 * @param src 匹配源
	 * @param matchType 要匹配的书籍类型，2 表示任意类型
	 * @param findRight 为true时，本书来源为0也视为匹配
	 */
	public NovelBook findMatchingBook(Collection<NovelBook> src, int matchType, boolean findRight) {
		// Returns the last match in iteration order, unless a match with the same srcCpId turns
		// up, which stops the loop. Example: this book has srcCpId 0 and findRight is true, and
		// src holds the same bookId with cp 5 and then cp 7. Both match, neither equals 0, so cp 7
		// is returned. A null or empty src gives null.
		NovelBook apkMatch = null;

		if (src != null) {
			for (NovelBook book : src) {
				if (book != null) {
					if (book.novelType == matchType || matchType == 2) {
						if (isSameBook(book, findRight)) {
							apkMatch = book;

							if (book.srcCpId == srcCpId) {
								break;
							}
						}
					}
				}
			}
		}

		return apkMatch;
	}
	
	/**
	 * A missing key reads as 0, so the first add stores addCount itself. Example: adding 2 and
	 * then 3 to serial 10 leaves 5.
	 */
	public void addSerialCount(int serialId, int addCount){
		int count = serialFlags.get(serialId);
		count = count + addCount;
		serialFlags.put(serialId, count);
	}
	
	public void copySerialFlags(SparseIntArray ori){
		// If ori is this array, clear would erase the source before the copy reads it.
		if(ori == serialFlags){
			return;
		}
		serialFlags.clear();
		// ori must be non-null.
		for(int i =0 ; i < ori.size(); i ++){
			int key = ori.keyAt(i);
			int value = ori.valueAt(i);
			serialFlags.put(key, value);
		}
	}

	public void copyFrom(NovelBook novelBook) {
		bookId = novelBook.bookId;
		name = novelBook.name;
		coverType = novelBook.coverType;
		author = novelBook.author;
		owner = novelBook.owner;
		coverUrl = novelBook.coverUrl;
		intro = novelBook.intro;
		category = novelBook.category;
		status = novelBook.status;
		wordCount = novelBook.wordCount;
		rating = novelBook.rating;
		chargeType = novelBook.chargeType;
		updateTimeMillis = novelBook.updateTimeMillis;
		readTimes = novelBook.readTimes;

		lastChapterTitle = novelBook.lastChapterTitle;
		lastSerialName = novelBook.lastSerialName;
		totalSerials = novelBook.totalSerials;
		
		url = novelBook.url;
		shareUrl = novelBook.shareUrl;
		tags = novelBook.tags;
		
		sourceName = novelBook.sourceName;
		serialId = novelBook.serialId;
		
		readSerialName = novelBook.readSerialName;
		readSerialUrl = novelBook.readSerialUrl;
		
		updateState = novelBook.updateState;
		
		copySerialFlags(novelBook.serialFlags);
		localFlag = novelBook.localFlag;
		
		addTime = novelBook.addTime;
		novelType = novelBook.novelType;
		pageCount = novelBook.pageCount;
		chapterCount = novelBook.chapterCount;
		lastChapterTitle = novelBook.lastChapterTitle;
		readCount = novelBook.readCount;
		favCount = novelBook.favCount;
		srcCpId =novelBook.srcCpId;
		localStatus = novelBook.localStatus;
		
		extraInfo = novelBook.extraInfo;
		syncState = novelBook.syncState;
		
		progressScore = novelBook.progressScore;
		progressRatio = novelBook.progressRatio;
		
		localUpdateTime = novelBook.localUpdateTime;
		serverUpdateTime = novelBook.serverUpdateTime;
		bookState = novelBook.bookState;
		unreadCount = novelBook.unreadCount;
	}

	public boolean isSameBook(NovelBook novelBook, boolean findFind) {
		boolean same = false;
		// Books match when the bookIds are equal and either the srcCpIds are equal or this book's
		// srcCpId is 0 and findFind is true. Only this side's 0 counts: a book with cp 0 matches
		// one with cp 5 under findFind, but not the other way round. A null argument gives false.
		if (novelBook != null && bookId.equals(novelBook.bookId)) {
			if (srcCpId == novelBook.srcCpId) {
				same = true;
			} else if (srcCpId == 0 && findFind) {
				same = true;
			}

		}
		return same;
	}

	/**
	 * 设置阅读到的集的id
	 * 
	 * @param serialId
	 *            小说的集id
	 */
	public void setSerialId(int serialId) {
		// Negative ids are stored as 0.
		if (serialId < 0) {
			this.serialId = 0;
		} else {
			this.serialId = serialId;
		}
	}

	public boolean isAutoPay() {
		return payAuto != 0;
	}

	public boolean isLocal() {
		return (localStatus == 0);
	}

	public int getSerialId() {
		// serialId is public and can be set directly, so a negative value is clamped and written
		// back here too.
		if (serialId < 0) {
			serialId = 0;
		}
		return serialId;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof NovelBook) {
			NovelBook novelBook = (NovelBook) o;
			// findFind is false, so srcCpId must match exactly, which keeps equals consistent with
			// hashCode.
			return isSameBook(novelBook, false);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: bookId "b1" with srcCpId 3 hashes the string "b1|3".
		String hashStr = bookId + "|" + srcCpId;
		return hashStr.hashCode();
	}

	@Override
	public String toString() {
		return "bookId: " + bookId + " srcCpId: " + srcCpId + " owner: "
				+ owner + ", title: " + name + ", serialID: " + serialId
				+ ", url: " + url + " type :"+type+" mNovelType :"+novelType+" mUpdate :"+updateState+" mReadSerialname :"+readSerialName;
	}
}
