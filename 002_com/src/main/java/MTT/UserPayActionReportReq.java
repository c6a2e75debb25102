/*
 * Packs a pay action record (serial ids string, book id, price, pay type and result) into JCE tags
 * 0 to 4 and reads it back with the same tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserPayActionReportReq extends JceStruct {
    public String serialIds = "";
    public String bookId = "";
    public int price = 0;
    public int payType = 0;
    public int result = 0;

    public UserPayActionReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (serialIds != null) {
            _os.write(serialIds, 0);
        }
        if (bookId != null) {
            _os.write(bookId, 1);
        }
        _os.write(price, 2);
        _os.write(payType, 3);
        _os.write(result, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A missing optional tag returns the value passed in, so fields absent from the input keep
        // their current values.
        serialIds = _is.read(serialIds, 0, false);
        bookId = _is.read(bookId, 1, false);
        price = _is.read(price, 2, false);
        payType = _is.read(payType, 3, false);
        result = _is.read(result, 4, false);
    }
}
