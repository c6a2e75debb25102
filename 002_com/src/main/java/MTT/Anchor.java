/*
 * Holds a serial's id, index and name as a JCE struct under tags 0, 1 and 2; the name is written
 * only when not null, and readFrom treats each tag as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Anchor extends JceStruct {
    public int serialId = 0;
    public int serialIndex = 0;
    public String serialName = "";

    public Anchor() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(serialId, 0);
        _os.write(serialIndex, 1);
        if (serialName != null) {
            _os.write(serialName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        serialId = _is.read(serialId, 0, false);
        serialIndex = _is.read(serialIndex, 1, false);
        serialName = _is.read(serialName, 2, false);
    }
}
