package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageFile extends JceStruct {
    public String b = "";
    public String a = "";
    public long e = 0L;
    public long c = 0L;
    public String d = "";
    public String url = "";
    public String name = "";
    public long modifyTime = 0L;
    public long size = 0L;
    public String mimeType = "";
    public String title = "";
    public long timestamp = 0L;
    public String downloadUrl = "";

    public MessageFile() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        if (a != null) {
            _os.write(a, 1);
        }
        _os.write(e, 2);
        _os.write(c, 3);
        if (d != null) {
            _os.write(d, 4);
        }
        if (url != null) {
            _os.write(url, 5);
        }
        if (name != null) {
            _os.write(name, 6);
        }
        _os.write(modifyTime, 7);
        _os.write(size, 8);
        if (mimeType != null) {
            _os.write(mimeType, 9);
        }
        if (title != null) {
            _os.write(title, 10);
        }
        _os.write(timestamp, 11);
        if (downloadUrl != null) {
            _os.write(downloadUrl, 12);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        b = _is.read(b, 0, false);
        a = _is.read(a, 1, false);
        e = _is.read(e, 2, false);
        c = _is.read(c, 3, false);
        d = _is.read(d, 4, false);
        url = _is.read(url, 5, false);
        name = _is.read(name, 6, false);
        modifyTime = _is.read(modifyTime, 7, false);
        size = _is.read(size, 8, false);
        mimeType = _is.read(mimeType, 9, false);
        title = _is.read(title, 10, false);
        timestamp = _is.read(timestamp, 11, false);
        downloadUrl = _is.read(downloadUrl, 12, false);
    }
}
