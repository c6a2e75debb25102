/*
 * Holds strings, one int and four nested structs (BookSerialBookInfo, BookSerialCpInfo, Anchor,
 * BookSerialSource) as JCE tags 0 to 10. writeTo skips any null reference and always writes
 * serialId, and readFrom mirrors the tags in ascending order. Nested tags are decoded through four
 * static prototypes that are created on first use and shared by all instances. BookSerialInfo and
 * BookSerialContent both embed this struct, so its tag layout is part of theirs.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerial extends JceStruct {
    public String bookId = "";
    public BookSerialBookInfo bookInfo = null;
    public String lastSerialName = "";
    public BookSerialCpInfo cpInfo = null;
    public String serialKey = "";
    public Anchor anchor = null;
    public String extInfo = "";
    public BookSerialSource source = null;
    public int serialId = 0;
    public String serialUrl = "";
    public String serialTitle = "";

    public BookSerial() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (bookInfo != null) {
            _os.write(bookInfo, 1);
        }
        if (lastSerialName != null) {
            _os.write(lastSerialName, 2);
        }
        if (cpInfo != null) {
            _os.write(cpInfo, 3);
        }
        if (serialKey != null) {
            _os.write(serialKey, 4);
        }
        if (anchor != null) {
            _os.write(anchor, 5);
        }
        if (extInfo != null) {
            _os.write(extInfo, 6);
        }
        if (source != null) {
            _os.write(source, 7);
        }
        // serialId is the only primitive in this struct, so tag 8 is present in every output, even
        // when it is 0.
        _os.write(serialId, 8);
        if (serialUrl != null) {
            _os.write(serialUrl, 9);
        }
        if (serialTitle != null) {
            _os.write(serialTitle, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        // Builds the prototype for tag 1 only if it is still null; the same check runs before each
        // of the nested reads at tags 3, 5 and 7.
        if (cache_bookInfo == null) {
            cache_bookInfo = new BookSerialBookInfo();
        }
        bookInfo = (BookSerialBookInfo) _is.read(cache_bookInfo, 1, false);
        lastSerialName = _is.read(lastSerialName, 2, false);
        if (cache_cpInfo == null) {
            cache_cpInfo = new BookSerialCpInfo();
        }
        cpInfo = (BookSerialCpInfo) _is.read(cache_cpInfo, 3, false);
        serialKey = _is.read(serialKey, 4, false);
        if (cache_anchor == null) {
            cache_anchor = new Anchor();
        }
        anchor = (Anchor) _is.read(cache_anchor, 5, false);
        extInfo = _is.read(extInfo, 6, false);
        if (cache_source == null) {
            cache_source = new BookSerialSource();
        }
        source = (BookSerialSource) _is.read(cache_source, 7, false);
        serialId = _is.read(serialId, 8, false);
        serialUrl = _is.read(serialUrl, 9, false);
        serialTitle = _is.read(serialTitle, 10, false);
    }

    /**
     * These static prototypes are shared across every BookSerial instance and are used here only
     * as arguments to read.
     */
    static BookSerialBookInfo cache_bookInfo;
    static BookSerialCpInfo cache_cpInfo;
    static Anchor cache_anchor;
    static BookSerialSource cache_source;
}
