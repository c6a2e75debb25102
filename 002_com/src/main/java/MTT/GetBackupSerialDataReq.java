/*
 * Carries a bookId string at tag 0, an int serialIndex at tag 1 and a nested Anchor struct at tag
 * 2; the int is always written, the others only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetBackupSerialDataReq extends JceStruct {
    public String bookId = "";
    public int serialIndex = 0;
    public Anchor anchor = null;

    public GetBackupSerialDataReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bookId != null) {
            _os.write(bookId, 0);
        }
        _os.write(serialIndex, 1);
        if (anchor != null) {
            _os.write(anchor, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bookId = _is.read(bookId, 0, false);
        serialIndex = _is.read(serialIndex, 1, false);
        // Static Anchor prototype, created once and shared, which guides the decoding of tag 2.
        if (cache_anchor == null) {
            cache_anchor = new Anchor();
        }
        anchor = (Anchor) _is.read(cache_anchor, 2, false);
    }

    static Anchor cache_anchor;
}
