/*
 * Holds one string under JCE tag 0; a null value is omitted on write, and the read treats the tag
 * as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UniPluginRsp extends JceStruct {
    public String md5 = "";

    public UniPluginRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (md5 != null) {
            _os.write(md5, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        md5 = _is.read(md5, 0, false);
    }
}
