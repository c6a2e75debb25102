/*
 * Carries a client type, a device name, a network type, a nested CommUserBase, a uuid as bytes and
 * a server url as JCE tags 0 to 5. Only the int is always written; the rest are written only when
 * non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ConfirmWebQRLoginRequest extends JceStruct {
    public int clientType = 0;
    public String deviceName = "";
    public String netType = "";
    public CommUserBase userBase = null;
    public byte[] uuid = null;
    public String serverUrl = "";

    public ConfirmWebQRLoginRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(clientType, 0);
        if (deviceName != null) {
            _os.write(deviceName, 1);
        }
        if (netType != null) {
            _os.write(netType, 2);
        }
        if (userBase != null) {
            _os.write(userBase, 3);
        }
        if (uuid != null) {
            _os.write(uuid, 4);
        }
        if (serverUrl != null) {
            _os.write(serverUrl, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        clientType = _is.read(clientType, 0, false);
        deviceName = _is.read(deviceName, 1, false);
        netType = _is.read(netType, 2, false);
        // A static default CommUserBase is built on the first read and reused as the template for
        // the nested tag 3.
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 3, false);
        // The default passed in is the field's own value, so uuid stays null on a new instance
        // when tag 4 is absent.
        uuid = _is.read(uuid, 4, false);
        serverUrl = _is.read(serverUrl, 5, false);
    }

    static CommUserBase cache_userBase;
}
