/*
 * Holds an airQuality string at JCE tag 0 and the int b at tag 1; the int is always written, the
 * string only when non-null, and reads keep current values for absent tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PM25Data extends JceStruct {
    public String airQuality = "";
    public int b = 0;

    public PM25Data() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (airQuality != null) {
            _os.write(airQuality, 0);
        }
        _os.write(b, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        airQuality = _is.read(airQuality, 0, false);
        b = _is.read(b, 1, false);
    }
}
