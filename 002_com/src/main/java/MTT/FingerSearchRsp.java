/*
 * Holds a text string at tag 0, an int type at tag 1 and an extra string at tag 2; the int is
 * always written, the strings only when non-null, and readFrom reads all three back by tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FingerSearchRsp extends JceStruct {
    public String text = "";
    public int type = 0;
    public String extra = "";

    public FingerSearchRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (text != null) {
            _os.write(text, 0);
        }
        _os.write(type, 1);
        if (extra != null) {
            _os.write(extra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        text = _is.read(text, 0, false);
        type = _is.read(type, 1, false);
        extra = _is.read(extra, 2, false);
    }
}
