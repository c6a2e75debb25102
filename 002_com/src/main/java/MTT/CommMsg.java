/*
 * Carries url, title and content strings plus a byte-array payload as JCE tags 0 to 3, each
 * omitted from the output when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommMsg extends JceStruct {
    public String url = "";
    public String title = "";
    public String content = "";
    public byte[] payload = null;

    public CommMsg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (content != null) {
            _os.write(content, 2);
        }
        if (payload != null) {
            _os.write(payload, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads run in the same tag order as the writes. Each absent tag leaves its field as it
        // was, so payload stays null on a fresh instance.
        url = _is.read(url, 0, false);
        title = _is.read(title, 1, false);
        content = _is.read(content, 2, false);
        payload = _is.read(payload, 3, false);
    }
}
