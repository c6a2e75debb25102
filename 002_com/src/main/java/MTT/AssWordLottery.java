/*
 * Serializes ten fields under JCE tags 0 to 9 in declaration order: seven strings, then title and
 * subtitle as ints, then a string description.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordLottery extends JceStruct {
    public String key = "";
    public String b = "";
    public String d = "";
    public String e = "";
    public String a = "";
    public String redBalls = "";
    public String blueBalls = "";
    public int title = 0;
    public int subtitle = 0;
    public String description = "";

    public AssWordLottery() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each string is written only when not null, so setting one to null removes its tag; with
        // the empty-string defaults a fresh instance writes all ten.
        if (key != null) {
            _os.write(key, 0);
        }
        if (b != null) {
            _os.write(b, 1);
        }
        if (d != null) {
            _os.write(d, 2);
        }
        if (e != null) {
            _os.write(e, 3);
        }
        if (a != null) {
            _os.write(a, 4);
        }
        if (redBalls != null) {
            _os.write(redBalls, 5);
        }
        if (blueBalls != null) {
            _os.write(blueBalls, 6);
        }
        // title and subtitle are ints here, written unconditionally at tags 7 and 8 and read back
        // with the int fallback, so they carry numbers rather than text.
        _os.write(title, 7);
        _os.write(subtitle, 8);
        if (description != null) {
            _os.write(description, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        b = _is.read(b, 1, false);
        d = _is.read(d, 2, false);
        e = _is.read(e, 3, false);
        a = _is.read(a, 4, false);
        redBalls = _is.read(redBalls, 5, false);
        blueBalls = _is.read(blueBalls, 6, false);
        title = _is.read(title, 7, false);
        subtitle = _is.read(subtitle, 8, false);
        description = _is.read(description, 9, false);
    }
}
