/*
 * An entry with two byte arrays, id and mac, a name string and six int fields, at JCE tags 0 to 8.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MbItem extends JceStruct {
    public byte[] id = null;
    public String deviceName = "";
    public int deviceType = 0;
    public int bindType = 0;
    public int b = 0;
    public int f = 0;
    public byte[] mac = null;
    public int type = 0;
    public int priority = 0;

    public MbItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The two byte arrays and the name are written only when non-null. The six ints, b and f
        // among them, always go out, so readers get 0 for unset values.
        if (id != null) {
            _os.write(id, 0);
        }
        if (deviceName != null) {
            _os.write(deviceName, 1);
        }
        _os.write(deviceType, 2);
        _os.write(bindType, 3);
        _os.write(b, 4);
        _os.write(f, 5);
        if (mac != null) {
            _os.write(mac, 6);
        }
        _os.write(type, 7);
        _os.write(priority, 8);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads mirror writeTo tag for tag. A byte array whose tag is absent keeps its prior
        // value, which is null on a new object.
        id = _is.read(id, 0, false);
        deviceName = _is.read(deviceName, 1, false);
        deviceType = _is.read(deviceType, 2, false);
        bindType = _is.read(bindType, 3, false);
        b = _is.read(b, 4, false);
        f = _is.read(f, 5, false);
        mac = _is.read(mac, 6, false);
        type = _is.read(type, 7, false);
        priority = _is.read(priority, 8, false);
    }
}
