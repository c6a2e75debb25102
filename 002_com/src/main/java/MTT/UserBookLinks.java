/*
 * Holds three strings under JCE tags 0, 1 and 2, each written only when non-null. readFrom reads
 * every tag as optional and keeps a field's current value when its tag is absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookLinks extends JceStruct {
    public String url = "";
    public String shareUrl = "";
    public String tags = "";

    public UserBookLinks() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (shareUrl != null) {
            _os.write(shareUrl, 1);
        }
        if (tags != null) {
            _os.write(tags, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
        shareUrl = _is.read(shareUrl, 1, false);
        tags = _is.read(tags, 2, false);
    }
}
