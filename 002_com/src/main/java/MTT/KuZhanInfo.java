/*
 * Pairs two strings, key and b, as JCE tags 0 and 1; either one is left out of the output when
 * null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class KuZhanInfo extends JceStruct {
    public String key = "";
    public String b = "";

    public KuZhanInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (b != null) {
            _os.write(b, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        b = _is.read(b, 1, false);
    }
}
