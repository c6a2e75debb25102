/*
 * A link message with title, URL and image URL strings at tags 0 to 2. Null strings are skipped on
 * write, and absent tags keep their prior values on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageUrl extends JceStruct {
    public String title = "";
    public String url = "";
    public String imageUrl = "";

    public MessageUrl() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        if (imageUrl != null) {
            _os.write(imageUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.read(title, 0, false);
        url = _is.read(url, 1, false);
        imageUrl = _is.read(imageUrl, 2, false);
    }
}
