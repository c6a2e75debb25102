/*
 * Five strings under JCE tags 0 to 4, assigned in declaration order rather than by name, so c is
 * tag 1, d tag 2, b tag 3 and a tag 4.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssAppInfo extends JceStruct {
    public String key = "";
    public String c = "";
    public String d = "";
    public String b = "";
    public String a = "";

    public AssAppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each is written only when not null; readFrom reads the five tags back as optional.
        if (key != null) {
            _os.write(key, 0);
        }
        if (c != null) {
            _os.write(c, 1);
        }
        if (d != null) {
            _os.write(d, 2);
        }
        if (b != null) {
            _os.write(b, 3);
        }
        if (a != null) {
            _os.write(a, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        c = _is.read(c, 1, false);
        d = _is.read(d, 2, false);
        b = _is.read(b, 3, false);
        a = _is.read(a, 4, false);
    }
}
