/*
 * Holds eleven tagged fields, 0 through 10: four ints, six strings and one byte array. The ints
 * are always written, while each string and the array are skipped when null. readFrom reads the
 * tags back in the same order and keeps the current value for any tag that is missing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TokenFeatureRsp extends JceStruct {
    public int f = 0;
    public int c = 0;
    public String g = "";
    public String i = "";
    public int h = 0;
    public byte[] j = null;
    public String d = "";
    public int a = 0;
    /**
     * returnCode is a String, so it goes through the string overloads and is omitted when null,
     * unlike the int fields.
     */
    public String returnCode = "";
    public String token = "";
    public String onOff = "";

    public TokenFeatureRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(f, 0);
        _os.write(c, 1);
        if (g != null) {
            _os.write(g, 2);
        }
        if (i != null) {
            _os.write(i, 3);
        }
        _os.write(h, 4);
        if (j != null) {
            _os.write(j, 5);
        }
        if (d != null) {
            _os.write(d, 6);
        }
        _os.write(a, 7);
        if (returnCode != null) {
            _os.write(returnCode, 8);
        }
        if (token != null) {
            _os.write(token, 9);
        }
        if (onOff != null) {
            _os.write(onOff, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        f = _is.read(f, 0, false);
        c = _is.read(c, 1, false);
        g = _is.read(g, 2, false);
        i = _is.read(i, 3, false);
        h = _is.read(h, 4, false);
        // j has null as its fallback, so it stays null when tag 5 is absent.
        j = _is.read(j, 5, false);
        d = _is.read(d, 6, false);
        a = _is.read(a, 7, false);
        returnCode = _is.read(returnCode, 8, false);
        token = _is.read(token, 9, false);
        onOff = _is.read(onOff, 10, false);
    }
}
