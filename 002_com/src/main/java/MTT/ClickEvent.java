/*
 * Holds an int type, a byte array and an extra string as JCE tags 0 to 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClickEvent extends JceStruct {
    public int type = 0;
    public byte[] data = null;
    public String extra = "";

    public ClickEvent() {
    }

    /**
     * Stores the given array reference itself, so later changes by the caller show up in writeTo.
     * A null data or extra means that tag is omitted.
     */
    public ClickEvent(int type, byte[] data, String extra) {
        this.type = type;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (data != null) {
            _os.write(data, 1);
        }
        if (extra != null) {
            _os.write(extra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        data = _is.read(data, 1, false);
        extra = _is.read(extra, 2, false);
    }
}
