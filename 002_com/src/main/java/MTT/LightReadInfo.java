/*
 * Holds five strings, from appId to type, at JCE tags 0 to 4. Here appId is a string, unlike the
 * int app ids in the light app structs.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightReadInfo extends JceStruct {
    public String appId = "";
    public String label = "";
    public String cid = "";
    public String extra = "";
    public String type = "";

    public LightReadInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each null field is skipped on write. On read, an absent tag keeps the field's prior
        // value instead of overwriting it.
        if (appId != null) {
            _os.write(appId, 0);
        }
        if (label != null) {
            _os.write(label, 1);
        }
        if (cid != null) {
            _os.write(cid, 2);
        }
        if (extra != null) {
            _os.write(extra, 3);
        }
        if (type != null) {
            _os.write(type, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        label = _is.read(label, 1, false);
        cid = _is.read(cid, 2, false);
        extra = _is.read(extra, 3, false);
        type = _is.read(type, 4, false);
    }
}
