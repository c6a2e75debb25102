/*
 * Identifies a light app by an int id plus name and version strings at tags 0 to 2. The id is
 * always written, while null strings are skipped.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppInfo extends JceStruct {
    public int appId = 0;
    public String name = "";
    public String version = "";

    public LightAppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appId, 0);
        if (name != null) {
            _os.write(name, 1);
        }
        if (version != null) {
            _os.write(version, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        name = _is.read(name, 1, false);
        version = _is.read(version, 2, false);
    }
}
