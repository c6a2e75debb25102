package com.tencent.mtt.external.read;

/**
 * articleId and sourceUrl start null, while the other strings start empty. Check them for null
 * before comparing.
 */
public class ReadArticleInfo {
    public String articleId;
    public String title = "";
    public String summary = "";
    public String author = "";
    public String coverImage = "";
    public String category = "";
    public String tagName = "";
    public String sourceName = "";
    public String extraInfo = "";
    public int articleType;
    public long timestamp;
    public int retryCount = 0;
    public int loadedCount = 0;
    public long sizeBytes = 0L;
    public long downloadedBytes = 0L;
    public long totalBytes = 0L;
    public long lastModified = 0L;
    public String extension = "";
    public int imageCount;
    public boolean visible = false;
    public String linkUrl = "";
    public String coverLink = "";
    public String shareUrl = "";
    public int channelId = -1;
    public String pageTitle = "";
    public int flagCount = 0;
    public String region = "";
    public int loadState;
    public int position;
    public long startTime;
    public long endTime;
    public int rank = 0;
    public String hint = "";
    public int priority = 0;
    public int clickCount = 0;
    public int viewCount = 0;
    public int likeCount = 0;
    public String sourceUrl;
    /** The summary's cover picture; coverImage holds its title, as the list and article views read it. */
    public String imageUrl = "";
    /** Further data the server sends with a summary. */
    public String siteId = "";
    public String displayStyle = "";
    public String picList = "";
    public String tagList = "";
    public String flag = "";
    public String extra = "";
    public int pageIndex;
    public int highlighted;
    /** Where the summary sits in its board, and the board it belongs to. */
    public int itemPosition;
    public String boardId = "";
    public int boardStyle;
    public String boardTitle = "";
    public int boardLayout;
    /** The size of the cover picture, where it is known. */
    public long imageWidth;
    public long imageHeight;
}
