/*
 * Holds an int version and four strings under JCE tags 0 to 4, written in tag order and read back
 * by the same tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UniPluginReq extends JceStruct {
    public int sdkVersion = 0;
    public String cpuType = "";
    public String pluginListMd5 = "";
    public String deviceId = "";
    public String userAgent = "";

    public UniPluginReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(sdkVersion, 0);
        // Strings default to empty rather than null, so they are normally written; only a field
        // set to null is dropped from the output.
        if (cpuType != null) {
            _os.write(cpuType, 1);
        }
        if (pluginListMd5 != null) {
            _os.write(pluginListMd5, 2);
        }
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
        if (userAgent != null) {
            _os.write(userAgent, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sdkVersion = _is.read(sdkVersion, 0, false);
        cpuType = _is.read(cpuType, 1, false);
        pluginListMd5 = _is.read(pluginListMd5, 2, false);
        deviceId = _is.read(deviceId, 3, false);
        userAgent = _is.read(userAgent, 4, false);
    }
}
