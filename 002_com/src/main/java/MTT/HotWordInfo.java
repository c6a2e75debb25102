/*
 * Carries one hot-word entry as an int type at tag 0 and two strings at tags 1 and 2. The int is
 * always written, and null strings are left out.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class HotWordInfo extends JceStruct {
    public int type = 0;
    public String text = "";
    public String url = "";

    public HotWordInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (text != null) {
            _os.write(text, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        text = _is.read(text, 1, false);
        url = _is.read(url, 2, false);
    }
}
