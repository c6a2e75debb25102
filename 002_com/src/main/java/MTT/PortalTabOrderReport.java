/*
 * Carries referUrl at JCE tag 0 and url at tag 1, both strings written only when non-null;
 * readFrom reads the same tags optionally, so missing ones keep their current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PortalTabOrderReport extends JceStruct {
    public String referUrl = "";
    public String url = "";

    public PortalTabOrderReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (referUrl != null) {
            _os.write(referUrl, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        referUrl = _is.read(referUrl, 0, false);
        url = _is.read(url, 1, false);
    }
}
