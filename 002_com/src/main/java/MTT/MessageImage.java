/*
 * An image message holding a title and a URL at tags 0 and 1; either string is omitted from the
 * output when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageImage extends JceStruct {
    public String title = "";
    public String url = "";

    public MessageImage() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.read(title, 0, false);
        url = _is.read(url, 1, false);
    }
}
