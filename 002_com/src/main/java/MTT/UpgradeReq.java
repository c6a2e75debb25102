/*
 * Encodes an upgrade request as a JCE struct with tags 0 to 6: a nested UserBase, two ints and
 * four strings. writeTo skips the struct and any string that is null. readFrom reads each tag as
 * optional and builds the nested struct from a shared static prototype.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpgradeReq extends JceStruct {
    public UserBase userBase = null;
    public int requestType = 0;
    public int protocolVersion = 0;
    public String versionInfo = "";
    public String deviceInfo = "";
    public String deviceExtInfo = "";
    public String qarMd5 = "";

    public UpgradeReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        // requestType and protocolVersion are primitives, so tags 1 and 2 appear in every encoding
        // even when they hold 0.
        _os.write(requestType, 1);
        _os.write(protocolVersion, 2);
        if (versionInfo != null) {
            _os.write(versionInfo, 3);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 4);
        }
        if (deviceExtInfo != null) {
            _os.write(deviceExtInfo, 5);
        }
        if (qarMd5 != null) {
            _os.write(qarMd5, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        requestType = _is.read(requestType, 1, false);
        protocolVersion = _is.read(protocolVersion, 2, false);
        versionInfo = _is.read(versionInfo, 3, false);
        deviceInfo = _is.read(deviceInfo, 4, false);
        deviceExtInfo = _is.read(deviceExtInfo, 5, false);
        qarMd5 = _is.read(qarMd5, 6, false);
    }

    static UserBase cache_userBase;
}
