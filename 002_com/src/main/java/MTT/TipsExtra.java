/*
 * Holds a single int, type, at tag 0, which is always written, even when it is 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsExtra extends JceStruct {
    public int type = 0;

    public TipsExtra() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
    }
}
