/*
 * Holds a shelf-data response of ten tagged fields, from a UserBookInfo list at tag 0 to
 * bannerInfo at tag 9. writeTo always emits the three ints and skips each null reference field.
 * readFrom reads tags 0 to 9 in the same order, with none required. The book list and the banner
 * are decoded through static prototypes that are created on the first read and shared by every
 * instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetShelfDataRsp extends JceStruct {
    public ArrayList<UserBookInfo> books = null;
    public int result = 0;
    public String sysTime = "";
    public int userType = 0;
    public String bookmarkMd5 = "";
    public ShelfBanner banner = null;
    public String tipsKey = "";
    public int tipsState = 0;
    public byte[] tipsData = null;
    public String bannerInfo = "";

    public GetShelfDataRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null reference field leaves its tag out of the stream entirely. With only books null,
        // the output starts at tag 1.
        if (books != null) {
            _os.write(books, 0);
        }
        _os.write(result, 1);
        if (sysTime != null) {
            _os.write(sysTime, 2);
        }
        _os.write(userType, 3);
        if (bookmarkMd5 != null) {
            _os.write(bookmarkMd5, 4);
        }
        if (banner != null) {
            _os.write(banner, 5);
        }
        if (tipsKey != null) {
            _os.write(tipsKey, 6);
        }
        _os.write(tipsState, 7);
        if (tipsData != null) {
            _os.write(tipsData, 8);
        }
        if (bannerInfo != null) {
            _os.write(bannerInfo, 9);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // A one-element list serves as the decode template, so the stream knows each element is a
        // UserBookInfo.
        if (cache_books == null) {
            ArrayList<UserBookInfo> t_books = new ArrayList<>();
            t_books.add(new UserBookInfo());
            cache_books = t_books;
        }
        books = (ArrayList<UserBookInfo>) _is.read((Object) cache_books, 0, false);
        result = _is.read(result, 1, false);
        sysTime = _is.read(sysTime, 2, false);
        userType = _is.read(userType, 3, false);
        bookmarkMd5 = _is.read(bookmarkMd5, 4, false);
        // Nested structs are decoded through a prototype instance, built once here and reused on
        // later reads.
        if (cache_banner == null) {
            cache_banner = new ShelfBanner();
        }
        banner = (ShelfBanner) _is.read(cache_banner, 5, false);
        tipsKey = _is.read(tipsKey, 6, false);
        tipsState = _is.read(tipsState, 7, false);
        // tipsData is raw bytes at tag 8, and this class stores it as read without looking inside
        // it.
        tipsData = _is.read(tipsData, 8, false);
        bannerInfo = _is.read(bannerInfo, 9, false);
    }

    static ArrayList<UserBookInfo> cache_books;
    static ShelfBanner cache_banner;
}
