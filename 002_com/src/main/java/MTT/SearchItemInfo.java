/*
 * Describes one search item by page key, id, title and URL, all strings, serialized under JCE tags
 * 0 to 3.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchItemInfo extends JceStruct {
    public String pageKey = "";
    public String id = "";
    public String title = "";
    public String url = "";

    public SearchItemInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each string is written only when non-null, so any subset of the four tags may appear.
        // readFrom treats all four tags as optional.
        if (pageKey != null) {
            _os.write(pageKey, 0);
        }
        if (id != null) {
            _os.write(id, 1);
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
        pageKey = _is.read(pageKey, 0, false);
        id = _is.read(id, 1, false);
        title = _is.read(title, 2, false);
        url = _is.read(url, 3, false);
    }
}
