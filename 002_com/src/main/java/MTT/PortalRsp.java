/*
 * Wraps a single portalInfo string at JCE tag 0, written only when non-null and left unchanged on
 * read if the tag is absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PortalRsp extends JceStruct {
    public String portalInfo = "";

    public PortalRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (portalInfo != null) {
            _os.write(portalInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        portalInfo = _is.read(portalInfo, 0, false);
    }
}
