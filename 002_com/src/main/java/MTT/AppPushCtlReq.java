/*
 * Serializes eight fields under JCE tags 0 to 7 in declaration order: a string, two ints, two
 * bytes, a string, a byte array and a byte, all read back as optional tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppPushCtlReq extends JceStruct {
    public String a = "";
    public int b = 0;
    public int c = 0;
    public byte e = (byte) 0;
    public byte f = (byte) 0;
    public String d = "";
    public byte[] g = null;
    public byte h = (byte) 0;

    public AppPushCtlReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
        _os.write(c, 2);
        _os.write(e, 3);
        _os.write(f, 4);
        if (d != null) {
            _os.write(d, 5);
        }
        // Only g starts null, so a fresh instance writes seven tags and omits tag 6; the bytes at
        // 3, 4 and 7 are always written.
        if (g != null) {
            _os.write(g, 6);
        }
        _os.write(h, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
        e = _is.read(e, 3, false);
        f = _is.read(f, 4, false);
        d = _is.read(d, 5, false);
        g = _is.read(g, 6, false);
        h = _is.read(h, 7, false);
    }
}
