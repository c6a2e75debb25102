/*
 * Request carrying a client type, a device name, a nested CommUserBase and a raw uuid byte array
 * under JCE tags 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SendWebQRScanInfoRequest extends JceStruct {
    public int clientType = 0;
    public String deviceName = "";
    public CommUserBase userBase = null;
    public byte[] uuid = null;

    public SendWebQRScanInfoRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(clientType, 0);
        if (deviceName != null) {
            _os.write(deviceName, 1);
        }
        // userBase and uuid start as null and are omitted until a caller sets them.
        if (userBase != null) {
            _os.write(userBase, 2);
        }
        if (uuid != null) {
            _os.write(uuid, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        clientType = _is.read(clientType, 0, false);
        deviceName = _is.read(deviceName, 1, false);
        // A CommUserBase prototype is created once and shared through the static field, so the
        // stream knows which struct type to decode at tag 2.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 2, false);
        uuid = _is.read(uuid, 3, false);
    }

    static CommUserBase cache_userBase;
}
