package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MbItem extends JceStruct {
    public byte[] id = null;
    public int e = 0;
    public String d = "";
    public String deviceName = "";
    public int deviceType = 0;
    public int bindType = 0;
    public byte[] a = null;
    public int b = 0;
    public int f = 0;
    public byte[] mac = null;
    public int type = 0;
    public int priority = 0;

    public MbItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (id != null) {
            _os.write(id, 0);
        }
        _os.write(e, 1);
        if (d != null) {
            _os.write(d, 2);
        }
        if (deviceName != null) {
            _os.write(deviceName, 3);
        }
        _os.write(deviceType, 4);
        _os.write(bindType, 5);
        if (a != null) {
            _os.write(a, 6);
        }
        _os.write(b, 7);
        _os.write(f, 8);
        if (mac != null) {
            _os.write(mac, 9);
        }
        _os.write(type, 10);
        _os.write(priority, 11);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        e = _is.read(e, 1, false);
        d = _is.read(d, 2, false);
        deviceName = _is.read(deviceName, 3, false);
        deviceType = _is.read(deviceType, 4, false);
        bindType = _is.read(bindType, 5, false);
        a = _is.read(a, 6, false);
        b = _is.read(b, 7, false);
        f = _is.read(f, 8, false);
        mac = _is.read(mac, 9, false);
        type = _is.read(type, 10, false);
        priority = _is.read(priority, 11, false);
    }
}
