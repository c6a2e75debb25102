/*
 * Bundles a CommUserBase a, two ints b and c, strings d and f, and a byte array g, serialized
 * under JCE tags 0 to 5 in declaration order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetBindInfoReq extends JceStruct {
    public CommUserBase a = null;
    public int b = 0;
    public int c = 0;
    public String d = "";
    public String f = "";
    public byte[] g = null;

    public SetBindInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
        _os.write(c, 2);
        if (d != null) {
            _os.write(d, 3);
        }
        if (f != null) {
            _os.write(f, 4);
        }
        if (g != null) {
            _os.write(g, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // cache_a is a CommUserBase prototype made on the first read and shared by all instances.
        // It tells the stream which struct type tag 0 holds.
        if (cache_a == null) {
            cache_a = new CommUserBase();
        }
        a = (CommUserBase) _is.read(cache_a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
        d = _is.read(d, 3, false);
        f = _is.read(f, 4, false);
        g = _is.read(g, 5, false);
    }

    static CommUserBase cache_a;
}
