/*
 * Encodes two strings, a and b, at tags 0 and 1 and two ints, c and d, at tags 2 and 3 with JCE.
 * Strings are skipped when null, the ints are always written, and every tag is optional on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqWeatherInfoEx extends JceStruct {
    public String a = "";
    public String b = "";
    public int c = 0;
    public int d = 0;

    public ReqWeatherInfoEx() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        if (b != null) {
            _os.write(b, 1);
        }
        _os.write(c, 2);
        _os.write(d, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
        d = _is.read(d, 3, false);
    }
}
