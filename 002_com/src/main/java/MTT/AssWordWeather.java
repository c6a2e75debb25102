/*
 * Carries nine strings as a JCE struct at tags 0 through 8 that serializes itself to a tagged
 * stream and restores itself from one. Its last four fields have the same names and order as
 * AssWordTime's tags 1 to 4, shifted here to tags 5 to 8.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordWeather extends JceStruct {
    public String key = "";
    public String f = "";
    public String a = "";
    public String b = "";
    public String temperature = "";
    public String upperStart = "";
    public String upperEnd = "";
    public String lowerStart = "";
    public String lowerEnd = "";

    public AssWordWeather() {
    }

    /**
     * Writes tags in ascending order and omits null strings; every field starts as an empty
     * string, so a tag is missing only if a caller stored null in it.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (f != null) {
            _os.write(f, 1);
        }
        if (a != null) {
            _os.write(a, 2);
        }
        if (b != null) {
            _os.write(b, 3);
        }
        if (temperature != null) {
            _os.write(temperature, 4);
        }
        if (upperStart != null) {
            _os.write(upperStart, 5);
        }
        if (upperEnd != null) {
            _os.write(upperEnd, 6);
        }
        if (lowerStart != null) {
            _os.write(lowerStart, 7);
        }
        if (lowerEnd != null) {
            _os.write(lowerEnd, 8);
        }
    }

    /**
     * Passing false makes each tag optional, so an absent tag is not an error; reads follow the
     * same ascending order as writeTo because the reader scans the stream forward.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        f = _is.read(f, 1, false);
        a = _is.read(a, 2, false);
        b = _is.read(b, 3, false);
        temperature = _is.read(temperature, 4, false);
        upperStart = _is.read(upperStart, 5, false);
        upperEnd = _is.read(upperEnd, 6, false);
        lowerStart = _is.read(lowerStart, 7, false);
        lowerEnd = _is.read(lowerEnd, 8, false);
    }
}
