/*
 * Holds one push item with eleven tagged fields, tags 0 to 10, encoded and decoded through JCE
 * streams; PushRsp carries a list of these. Primitive fields are always written. The byte array at
 * tag 3 and the strings at tags 4 and 9 are written only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushData extends JceStruct {
    public int a = 0;
    public int e = 0;
    public int b = 0;
    public byte[] c = null;
    public String g = "";
    public byte h = (byte) 0;
    public byte f = (byte) 0;
    public byte i = (byte) 0;
    public int appId = 0;
    public String payload = "";
    public int dedupFlag = 0;

    public PushData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tags 0, 1 and 2 go to a, e and b in that order, so the tag numbers set the layout, not
        // the order of the field names.
        _os.write(a, 0);
        _os.write(e, 1);
        _os.write(b, 2);
        if (c != null) {
            _os.write(c, 3);
        }
        if (g != null) {
            _os.write(g, 4);
        }
        // The byte fields at tags 5, 6 and 7 are always written, including when they are zero.
        _os.write(h, 5);
        _os.write(f, 6);
        _os.write(i, 7);
        _os.write(appId, 8);
        if (payload != null) {
            _os.write(payload, 9);
        }
        _os.write(dedupFlag, 10);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        e = _is.read(e, 1, false);
        b = _is.read(b, 2, false);
        // A missing tag 3 leaves the byte array null on a fresh object.
        c = _is.read(c, 3, false);
        g = _is.read(g, 4, false);
        h = _is.read(h, 5, false);
        f = _is.read(f, 6, false);
        i = _is.read(i, 7, false);
        appId = _is.read(appId, 8, false);
        payload = _is.read(payload, 9, false);
        dedupFlag = _is.read(dedupFlag, 10, false);
    }
}
