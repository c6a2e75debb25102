/*
 * Describes one book as a JCE struct of twenty-four fields under tags 0 to 23: strings, ints, a
 * float, two longs and four nested structs. writeTo emits each field under its tag in ascending
 * order, skipping null strings and structs. readFrom reads the same tags in the same order, all as
 * optional. The four nested types are decoded through static prototypes that are created on first
 * use and shared across instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookDetail extends JceStruct {
    public String bookId = "";
    public String name = "";
    public int coverType = 0;
    public String author = "";
    public String owner = "";
    public String coverUrl = "";
    public String intro = "";
    public String category = "";
    public int status = 0;
    public int wordCount = 0;
    public float rating = 0f;
    public int chargeType = 0;
    /**
     * updateTimeMillis and lastReadTime are longs, written under tags 12 and 19 whether or not
     * they are zero.
     */
    public long updateTimeMillis = 0L;
    public int readTimes = 0;
    public String lastChapterTitle = "";
    public String lastSerialName = "";
    public int totalSerials = 0;
    public UserBookLinks links = null;
    public String sourceName = "";
    public long lastReadTime = 0L;
    public UserBookLocalInfo localInfo = null;
    public UserBookProgress priceInfo = null;
    public int bookState = 0;
    public UserBookLastChapter lastChapter = null;

    public UserBookDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        // Primitive fields such as coverType are written every time, so tags 2, 8 to 13, 16, 19
        // and 22 are always in the output.
        _os.write(coverType, 2);
        if (author != null) {
            _os.write(author, 3);
        }
        if (owner != null) {
            _os.write(owner, 4);
        }
        if (coverUrl != null) {
            _os.write(coverUrl, 5);
        }
        if (intro != null) {
            _os.write(intro, 6);
        }
        if (category != null) {
            _os.write(category, 7);
        }
        _os.write(status, 8);
        _os.write(wordCount, 9);
        // rating is a float, written with the stream's float encoding under tag 10 and read back
        // the same way.
        _os.write(rating, 10);
        _os.write(chargeType, 11);
        _os.write(updateTimeMillis, 12);
        _os.write(readTimes, 13);
        if (lastChapterTitle != null) {
            _os.write(lastChapterTitle, 14);
        }
        if (lastSerialName != null) {
            _os.write(lastSerialName, 15);
        }
        _os.write(totalSerials, 16);
        // A null nested struct is skipped, so tag 17 is then absent from the output.
        if (links != null) {
            _os.write(links, 17);
        }
        if (sourceName != null) {
            _os.write(sourceName, 18);
        }
        _os.write(lastReadTime, 19);
        if (localInfo != null) {
            _os.write(localInfo, 20);
        }
        if (priceInfo != null) {
            _os.write(priceInfo, 21);
        }
        _os.write(bookState, 22);
        if (lastChapter != null) {
            _os.write(lastChapter, 23);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each string read passes the current value as its default, so a missing tag leaves the
        // field as it was, which is the empty string on a fresh instance.
        bookId = _is.read(bookId, 0, false);
        name = _is.read(name, 1, false);
        coverType = _is.read(coverType, 2, false);
        author = _is.read(author, 3, false);
        owner = _is.read(owner, 4, false);
        coverUrl = _is.read(coverUrl, 5, false);
        intro = _is.read(intro, 6, false);
        category = _is.read(category, 7, false);
        status = _is.read(status, 8, false);
        wordCount = _is.read(wordCount, 9, false);
        rating = _is.read(rating, 10, false);
        chargeType = _is.read(chargeType, 11, false);
        updateTimeMillis = _is.read(updateTimeMillis, 12, false);
        readTimes = _is.read(readTimes, 13, false);
        lastChapterTitle = _is.read(lastChapterTitle, 14, false);
        lastSerialName = _is.read(lastSerialName, 15, false);
        totalSerials = _is.read(totalSerials, 16, false);
        // The empty UserBookLinks is only a type prototype for the tag 17 read; it is created once
        // and reused by every later readFrom.
        if (cache_links == null) {
            cache_links = new UserBookLinks();
        }
        links = (UserBookLinks) _is.read(cache_links, 17, false);
        sourceName = _is.read(sourceName, 18, false);
        lastReadTime = _is.read(lastReadTime, 19, false);
        if (cache_localInfo == null) {
            cache_localInfo = new UserBookLocalInfo();
        }
        localInfo = (UserBookLocalInfo) _is.read(cache_localInfo, 20, false);
        if (cache_priceInfo == null) {
            cache_priceInfo = new UserBookProgress();
        }
        priceInfo = (UserBookProgress) _is.read(cache_priceInfo, 21, false);
        // bookState under tag 22 is read between the priceInfo and lastChapter reads, which keeps
        // the reads in the same ascending tag order as writeTo.
        bookState = _is.read(bookState, 22, false);
        if (cache_lastChapter == null) {
            cache_lastChapter = new UserBookLastChapter();
        }
        lastChapter = (UserBookLastChapter) _is.read(cache_lastChapter, 23, false);
    }

    static UserBookLinks cache_links;
    static UserBookLocalInfo cache_localInfo;
    static UserBookProgress cache_priceInfo;
    static UserBookLastChapter cache_lastChapter;
}
