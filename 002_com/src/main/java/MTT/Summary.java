/*
 * Pairs a nested BaseSummary at tag 0 with two longs at tags 1 and 2. The nested struct is written
 * only when set, while both longs are always written, even when they are 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Summary extends JceStruct {
    public BaseSummary base = null;
    public long cid = 0L;
    public long sid = 0L;

    public Summary() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (base != null) {
            _os.write(base, 0);
        }
        _os.write(cid, 1);
        _os.write(sid, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The shared BaseSummary passed to the stream only marks the struct type expected at tag
        // 0. It is created on the first read and reused after that.
        if (cache_base == null) {
            cache_base = new BaseSummary();
        }
        base = (BaseSummary) _is.read(cache_base, 0, false);
        cid = _is.read(cid, 1, false);
        sid = _is.read(sid, 2, false);
    }

    static BaseSummary cache_base;
}
