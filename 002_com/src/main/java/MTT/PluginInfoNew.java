/*
 * Describes one plugin with four strings at JCE tags 0 to 3: mimeType, url, version and md5. Each
 * is written only when non-null; readFrom reads the same tags and keeps current values for absent
 * ones, so a fresh instance keeps "".
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PluginInfoNew extends JceStruct {
    public String mimeType = "";
    public String url = "";
    public String version = "";
    public String md5 = "";

    public PluginInfoNew() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (mimeType != null) {
            _os.write(mimeType, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        if (version != null) {
            _os.write(version, 2);
        }
        if (md5 != null) {
            _os.write(md5, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        mimeType = _is.read(mimeType, 0, false);
        url = _is.read(url, 1, false);
        version = _is.read(version, 2, false);
        md5 = _is.read(md5, 3, false);
    }
}
