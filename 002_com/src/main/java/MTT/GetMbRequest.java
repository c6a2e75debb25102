/*
 * Request struct with four fields written under tags 0 to 3 in the order a, b, d, c. The int is
 * always written, and the others only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMbRequest extends JceStruct {
    public CommUserBase a = null;
    public int b = 0;
    public String d = "";
    public String c = "";

    public GetMbRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
        if (d != null) {
            _os.write(d, 2);
        }
        if (c != null) {
            _os.write(c, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_a == null) {
            cache_a = new CommUserBase();
        }
        a = (CommUserBase) _is.read(cache_a, 0, false);
        b = _is.read(b, 1, false);
        // d is read before c because d holds tag 2 and c holds tag 3.
        d = _is.read(d, 2, false);
        c = _is.read(c, 3, false);
    }

    static CommUserBase cache_a;
}
