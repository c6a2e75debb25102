/*
 * Wraps a book id string at JCE tag 0, omitted on write when null and read back as optional with
 * the current value as default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class getBookQuanInfoReq extends JceStruct {
    public String bookId = "";

    public getBookQuanInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
    }
}
