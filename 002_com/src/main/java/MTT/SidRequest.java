/*
 * Request made of four strings, sid, qq, uin and a2, under JCE tags 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SidRequest extends JceStruct {
    public String sid = "";
    public String qq = "";
    public String uin = "";
    public String a2 = "";

    public SidRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each string is skipped when null, and readFrom treats all four tags as optional, so
        // partial requests still decode.
        if (sid != null) {
            _os.write(sid, 0);
        }
        if (qq != null) {
            _os.write(qq, 1);
        }
        if (uin != null) {
            _os.write(uin, 2);
        }
        if (a2 != null) {
            _os.write(a2, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sid = _is.read(sid, 0, false);
        qq = _is.read(qq, 1, false);
        uin = _is.read(uin, 2, false);
        a2 = _is.read(a2, 3, false);
    }
}
