/*
 * Four JCE fields in tag order 0 to 3: book id, batch flag, start index and count. Only bookId can
 * be left out, when it is null; readFrom keeps each field's current value for any tag that is
 * absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class getWenXueChapsPayInfoReq extends JceStruct {
    public String bookId = "";
    public boolean isBatch = false;
    public int startIndex = 0;
    public int count = 0;

    public getWenXueChapsPayInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(isBatch, 1);
        _os.write(startIndex, 2);
        _os.write(count, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        isBatch = _is.read(isBatch, 1, false);
        startIndex = _is.read(startIndex, 2, false);
        count = _is.read(count, 3, false);
    }
}
