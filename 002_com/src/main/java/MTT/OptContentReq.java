/*
 * Requests book content as JCE tags 0 to 4: bookId, contentType, a list of BookSerialContentKey,
 * payFlag and preload. The int and boolean fields are always written; bookId and keys are omitted
 * when null. readFrom reads the same tags, each optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class OptContentReq extends JceStruct {
    public String bookId = "";
    public int contentType = 0;
    public ArrayList<BookSerialContentKey> keys = null;
    public boolean payFlag = false;
    public int preload = 0;

    public OptContentReq() {
    }

    /**
     * Stores keys as the given list reference, so later changes to that list show up in the next
     * writeTo.
     */
    public OptContentReq(String bookId, int contentType, ArrayList<BookSerialContentKey> keys, boolean payFlag,
            int preload) {
        this.bookId = bookId;
        this.contentType = contentType;
        this.keys = keys;
        this.payFlag = payFlag;
        this.preload = preload;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(contentType, 1);
        if (keys != null) {
            _os.write(keys, 2);
        }
        _os.write(payFlag, 3);
        _os.write(preload, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        contentType = _is.read(contentType, 1, false);
        // Prototype list with one default key, telling the stream the element type at tag 2; it is
        // static and shared.
        if (cache_keys == null) {
            ArrayList<BookSerialContentKey> t_keys = new ArrayList<>();
            t_keys.add(new BookSerialContentKey());
            cache_keys = t_keys;
        }
        keys = (ArrayList<BookSerialContentKey>) _is.read((Object) cache_keys, 2, false);
        payFlag = _is.read(payFlag, 3, false);
        preload = _is.read(preload, 4, false);
    }

    static ArrayList<BookSerialContentKey> cache_keys;
}
