/*
 * Carries a book id, a serial-ids string, a price and a pay type as JCE tags 0 to 3, written and
 * read in that order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPBooKPayInfoReq extends JceStruct {
    public String bookId = "";
    public String serialIds = "";
    public int price = 0;
    public int payType = 0;

    public CPBooKPayInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null string is skipped rather than written, so the peer sees that tag as absent.
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        if (serialIds != null) {
            _os.write(serialIds, 1);
        }
        _os.write(price, 2);
        _os.write(payType, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        serialIds = _is.read(serialIds, 1, false);
        price = _is.read(price, 2, false);
        payType = _is.read(payType, 3, false);
    }
}
