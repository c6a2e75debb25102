package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommMsg extends JceStruct {
    public byte[] data = null;
    public String url = "";
    public String title = "";
    public String content = "";
    public byte[] body = null;
    public byte[] payload = null;

    public CommMsg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        if (content != null) {
            _os.write(content, 3);
        }
        if (body != null) {
            _os.write(body, 4);
        }
        if (payload != null) {
            _os.write(payload, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = _is.read(data, 0, false);
        url = _is.read(url, 1, false);
        title = _is.read(title, 2, false);
        content = _is.read(content, 3, false);
        body = _is.read(body, 4, false);
        payload = _is.read(payload, 5, false);
    }
}
