/*
 * Share response with a URL, a picture URL, a title, the int isShortUrl, a share tail and a
 * summary string, serialized under JCE tags 0 to 5.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareRsp extends JceStruct {
    public String url = "";
    public String picUrl = "";
    public String title = "";
    public int isShortUrl = 0;
    public String shareTail = "";
    public String summary = "";

    public ShareRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (picUrl != null) {
            _os.write(picUrl, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        // isShortUrl is an int, not a boolean. It is always written, and readers get whatever
        // number the sender used.
        _os.write(isShortUrl, 3);
        if (shareTail != null) {
            _os.write(shareTail, 4);
        }
        if (summary != null) {
            _os.write(summary, 5);
        }
    }

    /**
     * All six tags are optional on read. A missing one leaves that field at its current value.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
        picUrl = _is.read(picUrl, 1, false);
        title = _is.read(title, 2, false);
        isShortUrl = _is.read(isShortUrl, 3, false);
        shareTail = _is.read(shareTail, 4, false);
        summary = _is.read(summary, 5, false);
    }
}
