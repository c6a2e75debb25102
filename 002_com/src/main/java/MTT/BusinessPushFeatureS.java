/*
 * Holds nine tagged fields, five ints and four strings, and moves them to and from the JCE wire
 * format. Each field is written under a fixed tag and read back from that tag as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BusinessPushFeatureS extends JceStruct {
    public int a = 0;
    public int c = 0;
    public String b = "";
    public int d = 0;
    public String e = "";
    public String g = "";
    public String f = "";
    public int h = 0;
    public int i = 0;

    public BusinessPushFeatureS() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tags follow the write order, not the field letters: c is tag 1 and b is tag 2, g is tag
        // 5 and f is tag 6.
        _os.write(a, 0);
        _os.write(c, 1);
        if (b != null) {
            _os.write(b, 2);
        }
        _os.write(d, 3);
        if (e != null) {
            _os.write(e, 4);
        }
        if (g != null) {
            _os.write(g, 5);
        }
        if (f != null) {
            _os.write(f, 6);
        }
        _os.write(h, 7);
        _os.write(i, 8);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read is optional and passes the current value as its default, so a tag missing from
        // the stream leaves that field unchanged.
        a = _is.read(a, 0, false);
        c = _is.read(c, 1, false);
        b = _is.read(b, 2, false);
        d = _is.read(d, 3, false);
        e = _is.read(e, 4, false);
        g = _is.read(g, 5, false);
        f = _is.read(f, 6, false);
        h = _is.read(h, 7, false);
        i = _is.read(i, 8, false);
    }
}
