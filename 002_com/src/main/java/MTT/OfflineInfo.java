/*
 * Pairs a url string (tag 0) with an int opType (tag 1) in JCE form; opType is always written, the
 * url only when non-null, and missing tags keep current values on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineInfo extends JceStruct {
    public String url = "";
    public int opType = 0;

    public OfflineInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        _os.write(opType, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
        opType = _is.read(opType, 1, false);
    }
}
