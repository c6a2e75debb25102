/*
 * Holds a single string at tag 0, set either after the no-argument constructor or through the
 * one-argument one. A null url writes an empty struct.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** What a tab app shares: its share url. */
public final class TabAppShareInfo extends JceStruct {
    public String url = "";

    public TabAppShareInfo() {
    }

    public TabAppShareInfo(String url) {
        this.url = url;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.read(url, 0, false);
    }
}
