/*
 * Holds an int type at tag 0 and an id string at tag 1. This is the reverse of IDCenterIdStruct,
 * which puts its string at tag 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IdStruct extends JceStruct {
    public int type = 0;
    public String id = "";

    public IdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (id != null) {
            _os.write(id, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        id = _is.read(id, 1, false);
    }
}
