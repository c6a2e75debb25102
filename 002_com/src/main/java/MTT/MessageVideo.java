package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageVideo extends JceStruct {
    public String a = "";
    public String c = "";
    public String b = "";
    public String f = "";
    public int d = 0;
    public int e = 0;
    public String title = "";
    public String webUrl = "";
    public String videoUrl = "";
    public int position = 0;
    public int duration = 0;

    public MessageVideo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        if (c != null) {
            _os.write(c, 1);
        }
        if (b != null) {
            _os.write(b, 2);
        }
        if (f != null) {
            _os.write(f, 3);
        }
        _os.write(d, 4);
        _os.write(e, 5);
        if (title != null) {
            _os.write(title, 6);
        }
        if (webUrl != null) {
            _os.write(webUrl, 7);
        }
        if (videoUrl != null) {
            _os.write(videoUrl, 8);
        }
        _os.write(position, 9);
        _os.write(duration, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        c = _is.read(c, 1, false);
        b = _is.read(b, 2, false);
        f = _is.read(f, 3, false);
        d = _is.read(d, 4, false);
        e = _is.read(e, 5, false);
        title = _is.read(title, 6, false);
        webUrl = _is.read(webUrl, 7, false);
        videoUrl = _is.read(videoUrl, 8, false);
        position = _is.read(position, 9, false);
        duration = _is.read(duration, 10, false);
    }
}
