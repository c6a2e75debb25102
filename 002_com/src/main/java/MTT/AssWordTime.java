/*
 * Holds five strings as one JCE struct at tags 0 to 4 and converts it to and from a tagged stream;
 * writeTo and readFrom must keep the same tag numbers for a value to round-trip.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordTime extends JceStruct {
    public String time = "";
    public String upperStart = "";
    public String upperEnd = "";
    public String lowerStart = "";
    public String lowerEnd = "";

    public AssWordTime() {
    }

    /**
     * Skips any field set to null, so its tag is absent from the output; for example, with
     * upperEnd null only tags 0, 1, 3 and 4 are written.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (time != null) {
            _os.write(time, 0);
        }
        if (upperStart != null) {
            _os.write(upperStart, 1);
        }
        if (upperEnd != null) {
            _os.write(upperEnd, 2);
        }
        if (lowerStart != null) {
            _os.write(lowerStart, 3);
        }
        if (lowerEnd != null) {
            _os.write(lowerEnd, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        time = _is.read(time, 0, false);
        upperStart = _is.read(upperStart, 1, false);
        upperEnd = _is.read(upperEnd, 2, false);
        lowerStart = _is.read(lowerStart, 3, false);
        lowerEnd = _is.read(lowerEnd, 4, false);
    }
}
