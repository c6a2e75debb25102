/*
 * Holds an int at tag 0 and a nested SearchHisItemU at tag 1. The int is always written and the
 * nested item only when it is non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncDataU extends JceStruct {
    public int a = 0;
    public SearchHisItemU c = null;

    public SyncDataU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        if (c != null) {
            _os.write(c, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        // The shared SearchHisItemU is made once and only marks the struct type that tag 1 must
        // decode as.
        if (cache_c == null) {
            cache_c = new SearchHisItemU();
        }
        c = (SearchHisItemU) _is.read(cache_c, 1, false);
    }

    static SearchHisItemU cache_c;
}
