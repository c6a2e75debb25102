/*
 * Request with a single version string at JCE tag 0. It is written only when non-null and read
 * back as optional, so a missing tag keeps the current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchItemReq extends JceStruct {
    public String version = "";

    public SearchItemReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (version != null) {
            _os.write(version, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        version = _is.read(version, 0, false);
    }
}
