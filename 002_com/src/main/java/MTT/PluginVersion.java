/*
 * Pairs a mimeType and a version string at JCE tags 0 and 1; each is written only when non-null
 * and read back optionally, keeping the prior value when its tag is missing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PluginVersion extends JceStruct {
    public String mimeType = "";
    public String version = "";

    public PluginVersion() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (mimeType != null) {
            _os.write(mimeType, 0);
        }
        if (version != null) {
            _os.write(version, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        mimeType = _is.read(mimeType, 0, false);
        version = _is.read(version, 1, false);
    }
}
