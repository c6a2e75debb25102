/*
 * Describes a video with picUrl, url, an int type, title and source under tags 0 to 4. Only the
 * int is written unconditionally, and each string is written when non-null. readFrom mirrors that
 * tag order, so a string absent from the stream keeps its current value, which is "" on a fresh
 * instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GeoVideoInfo extends JceStruct {
    public String picUrl = "";
    public String url = "";
    public int type = 0;
    public String title = "";
    public String source = "";

    public GeoVideoInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (picUrl != null) {
            _os.write(picUrl, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        _os.write(type, 2);
        if (title != null) {
            _os.write(title, 3);
        }
        if (source != null) {
            _os.write(source, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        picUrl = _is.read(picUrl, 0, false);
        url = _is.read(url, 1, false);
        type = _is.read(type, 2, false);
        title = _is.read(title, 3, false);
        source = _is.read(source, 4, false);
    }
}
