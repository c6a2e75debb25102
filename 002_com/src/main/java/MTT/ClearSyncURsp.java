/*
 * Wraps one timestamp string under JCE tag 0; it is written only when non-null and read back as
 * optional, keeping the current value if absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClearSyncURsp extends JceStruct {
    public String timestamp = "";

    public ClearSyncURsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (timestamp != null) {
            _os.write(timestamp, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        timestamp = _is.read(timestamp, 0, false);
    }
}
