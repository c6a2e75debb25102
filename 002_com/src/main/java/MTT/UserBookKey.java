/*
 * Identifies a book by a string id under JCE tag 0 and an int count under tag 1. The id is dropped
 * on write only if it is null, while the count is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookKey extends JceStruct {
    public String bookId = "";
    public int serialCount = 0;

    public UserBookKey() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(serialCount, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        serialCount = _is.read(serialCount, 1, false);
    }
}
