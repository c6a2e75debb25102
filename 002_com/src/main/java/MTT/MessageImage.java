package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageImage extends JceStruct {
    public String b = "";
    public String a = "";
    public String title = "";
    public String url = "";

    public MessageImage() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        if (a != null) {
            _os.write(a, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        if (url != null) {
            _os.write(url, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        b = _is.read(b, 0, false);
        a = _is.read(a, 1, false);
        title = _is.read(title, 2, false);
        url = _is.read(url, 3, false);
    }
}
