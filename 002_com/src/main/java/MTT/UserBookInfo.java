/*
 * Bundles a book key struct, an int id and two nested structs, detail and read info, under JCE
 * tags 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookInfo extends JceStruct {
    public UserBookKey book = null;
    public int cpId = 0;
    public UserBookDetail detail = null;
    public UserBookReadInfo readInfo = null;

    public UserBookInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (book != null) {
            _os.write(book, 0);
        }
        // cpId is a primitive and always written, so tag 1 appears even when the struct fields
        // around it are null and omitted.
        _os.write(cpId, 1);
        if (detail != null) {
            _os.write(detail, 2);
        }
        if (readInfo != null) {
            _os.write(readInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_book == null) {
            cache_book = new UserBookKey();
        }
        book = (UserBookKey) _is.read(cache_book, 0, false);
        cpId = _is.read(cpId, 1, false);
        // Each nested struct has its own static prototype, built lazily on the first readFrom call
        // and shared by all instances.
        if (cache_detail == null) {
            cache_detail = new UserBookDetail();
        }
        detail = (UserBookDetail) _is.read(cache_detail, 2, false);
        if (cache_readInfo == null) {
            cache_readInfo = new UserBookReadInfo();
        }
        readInfo = (UserBookReadInfo) _is.read(cache_readInfo, 3, false);
    }

    static UserBookKey cache_book;
    static UserBookDetail cache_detail;
    static UserBookReadInfo cache_readInfo;
}
