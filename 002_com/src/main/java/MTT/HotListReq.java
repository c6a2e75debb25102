/*
 * Encodes a hot-list request as a version string at tag 0, an int type at tag 1 and a userAgent
 * string at tag 2. The strings are skipped when null, and the int is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class HotListReq extends JceStruct {
    public String version = "";
    public int type = 0;
    public String userAgent = "";

    public HotListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (version != null) {
            _os.write(version, 0);
        }
        _os.write(type, 1);
        if (userAgent != null) {
            _os.write(userAgent, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        version = _is.read(version, 0, false);
        type = _is.read(type, 1, false);
        userAgent = _is.read(userAgent, 2, false);
    }
}
