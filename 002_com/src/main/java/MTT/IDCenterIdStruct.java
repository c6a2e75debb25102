/*
 * Pairs an id string at tag 0 with an int type at tag 1. The string is skipped when null, and the
 * int is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterIdStruct extends JceStruct {
    public String id = "";
    public int type = 0;

    public IDCenterIdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (id != null) {
            _os.write(id, 0);
        }
        _os.write(type, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        type = _is.read(type, 1, false);
    }
}
