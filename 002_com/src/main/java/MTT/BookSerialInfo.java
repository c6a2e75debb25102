/*
 * Holds author and book name strings, a nested BookSerial, an int count and a long time value as
 * JCE tags 0 to 4.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialInfo extends JceStruct {
    public String author = "";
    public String bookName = "";
    public BookSerial serial = null;
    public int serialCount = 0;
    public long updateTime = 0L;

    public BookSerialInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (author != null) {
            _os.write(author, 0);
        }
        if (bookName != null) {
            _os.write(bookName, 1);
        }
        if (serial != null) {
            _os.write(serial, 2);
        }
        _os.write(serialCount, 3);
        _os.write(updateTime, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        author = _is.read(author, 0, false);
        bookName = _is.read(bookName, 1, false);
        // The prototype for tag 2 is created on the first decode and then reused; a stream without
        // tag 2 still reads serialCount and updateTime normally, since every read is optional.
        if (cache_serial == null) {
            cache_serial = new BookSerial();
        }
        serial = (BookSerial) _is.read(cache_serial, 2, false);
        serialCount = _is.read(serialCount, 3, false);
        updateTime = _is.read(updateTime, 4, false);
    }

    static BookSerial cache_serial;
}
