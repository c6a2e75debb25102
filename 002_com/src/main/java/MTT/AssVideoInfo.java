/*
 * Three strings under JCE tags 0 to 2 in declaration order, key, c then b, each written only when
 * not null and read back as optional tags with the current value as fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssVideoInfo extends JceStruct {
    public String key = "";
    public String c = "";
    public String b = "";

    public AssVideoInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (c != null) {
            _os.write(c, 1);
        }
        if (b != null) {
            _os.write(b, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        c = _is.read(c, 1, false);
        b = _is.read(b, 2, false);
    }
}
