/*
 * Pairs a string a with a long b and serializes them under JCE tags 0 and 1. a is omitted when
 * null, and b is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchHisItemU extends JceStruct {
    public String a = "";
    public long b = 0L;

    public SearchHisItemU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
    }
}
