/*
 * Holds three strings, uin, subUin and key, under JCE tags 0 to 2. Each is left out of the output
 * when null and read back as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyRsp extends JceStruct {
    public String uin = "";
    public String subUin = "";
    public String key = "";

    public VerifyRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (uin != null) {
            _os.write(uin, 0);
        }
        if (subUin != null) {
            _os.write(subUin, 1);
        }
        if (key != null) {
            _os.write(key, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Missing tags keep the field's current value, which is the empty string for a new
        // instance.
        uin = _is.read(uin, 0, false);
        subUin = _is.read(subUin, 1, false);
        key = _is.read(key, 2, false);
    }
}
