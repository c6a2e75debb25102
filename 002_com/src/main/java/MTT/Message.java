package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Message extends JceStruct {
    public int type = 0;
    public String content = "";
    public int a = 0;
    public byte[] b = null;
    public String c = "";
    public int d = 0;
    public int source = 0;
    public String deviceName = "";
    public byte[] data = null;
    public int openMode = 0;
    public String senderName = "";
    public byte[] body = null;

    public Message() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (content != null) {
            _os.write(content, 1);
        }
        _os.write(a, 2);
        if (b != null) {
            _os.write(b, 3);
        }
        if (c != null) {
            _os.write(c, 4);
        }
        _os.write(d, 5);
        _os.write(source, 6);
        if (deviceName != null) {
            _os.write(deviceName, 7);
        }
        if (data != null) {
            _os.write(data, 8);
        }
        _os.write(openMode, 9);
        if (senderName != null) {
            _os.write(senderName, 10);
        }
        if (body != null) {
            _os.write(body, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        content = _is.read(content, 1, false);
        a = _is.read(a, 2, false);
        b = _is.read(b, 3, false);
        c = _is.read(c, 4, false);
        d = _is.read(d, 5, false);
        source = _is.read(source, 6, false);
        deviceName = _is.read(deviceName, 7, false);
        data = _is.read(data, 8, false);
        openMode = _is.read(openMode, 9, false);
        senderName = _is.read(senderName, 10, false);
        body = _is.read(body, 11, false);
    }
}
