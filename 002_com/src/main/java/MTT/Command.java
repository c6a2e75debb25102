/*
 * Carries a byte-array payload under tag 0 and an int command id under tag 1. The payload is
 * skipped when null, and the id is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Command extends JceStruct {
    public byte[] payload = null;
    public int cmdId = 0;

    public Command() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (payload != null) {
            _os.write(payload, 0);
        }
        _os.write(cmdId, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        payload = _is.read(payload, 0, false);
        cmdId = _is.read(cmdId, 1, false);
    }
}
