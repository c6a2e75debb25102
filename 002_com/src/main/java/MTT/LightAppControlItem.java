/*
 * Describes one control entry with a title, a URL and a selected flag at tags 0, 1 and 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppControlItem extends JceStruct {
    public String title = "";
    public String url = "";
    public boolean selected = false;

    public LightAppControlItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
        // The boolean is always written, so false is sent explicitly rather than omitted like a
        // null string.
        _os.write(selected, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.read(title, 0, false);
        url = _is.read(url, 1, false);
        selected = _is.read(selected, 2, false);
    }
}
