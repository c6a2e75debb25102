/*
 * Carries a web app install event as a JCE struct with fields at tags 0 to 4. writeTo and readFrom
 * must use the same tag for each field, so changing a tag breaks data exchanged with the peer.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InstallWebAppEvent extends JceStruct {
    public int appId = 0;
    public String title = "";
    public String url = "";
    public String iconUrl = "";
    public String openUrl = "";

    public InstallWebAppEvent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // appId is always written, and each string is written only when non-null. On read, a
        // missing tag leaves the field at its current value.
        _os.write(appId, 0);
        if (title != null) {
            _os.write(title, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (openUrl != null) {
            _os.write(openUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        title = _is.read(title, 1, false);
        url = _is.read(url, 2, false);
        iconUrl = _is.read(iconUrl, 3, false);
        openUrl = _is.read(openUrl, 4, false);
    }
}
