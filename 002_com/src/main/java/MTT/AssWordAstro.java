/*
 * Serializes nine fields under JCE tags 0 to 8 in declaration order, seven strings then two ints,
 * and reads them back as optional tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordAstro extends JceStruct {
    public String key = "";
    public String f = "";
    public String e = "";
    public String a = "";
    public String title = "";
    public String subtitle = "";
    public String detail = "";
    public int stars = 0;
    public int maxStars = 0;

    public AssWordAstro() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The strings at tags 0 to 6 are each skipped when null; the empty-string defaults mean a
        // fresh instance still writes all nine tags.
        if (key != null) {
            _os.write(key, 0);
        }
        if (f != null) {
            _os.write(f, 1);
        }
        if (e != null) {
            _os.write(e, 2);
        }
        if (a != null) {
            _os.write(a, 3);
        }
        if (title != null) {
            _os.write(title, 4);
        }
        if (subtitle != null) {
            _os.write(subtitle, 5);
        }
        if (detail != null) {
            _os.write(detail, 6);
        }
        // stars and maxStars at tags 7 and 8 are always written, so a zero count still appears in
        // the encoding.
        _os.write(stars, 7);
        _os.write(maxStars, 8);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        f = _is.read(f, 1, false);
        e = _is.read(e, 2, false);
        a = _is.read(a, 3, false);
        title = _is.read(title, 4, false);
        subtitle = _is.read(subtitle, 5, false);
        detail = _is.read(detail, 6, false);
        stars = _is.read(stars, 7, false);
        maxStars = _is.read(maxStars, 8, false);
    }
}
