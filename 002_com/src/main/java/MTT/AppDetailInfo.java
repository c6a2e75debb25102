/*
 * Holds four strings under JCE tags 0 to 3 in declaration order, read back as optional tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppDetailInfo extends JceStruct {
    public String openType = "";
    public String url = "";
    public String appId = "";
    public String title = "";

    public AppDetailInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each string is written only when not null, so a detail with all four set to null encodes
        // to empty bytes, while the empty-string defaults still emit all four tags.
        if (openType != null) {
            _os.write(openType, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        if (appId != null) {
            _os.write(appId, 2);
        }
        if (title != null) {
            _os.write(title, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        openType = _is.read(openType, 0, false);
        url = _is.read(url, 1, false);
        appId = _is.read(appId, 2, false);
        title = _is.read(title, 3, false);
    }
}
