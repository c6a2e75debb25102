/*
 * Encodes two ints, opType at tag 0 and count at tag 1, with JCE. Both are always written, and
 * each read keeps the current value when its tag is missing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadOpInfo extends JceStruct {
    public int opType = 0;
    public int count = 0;

    public ReadOpInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(opType, 0);
        _os.write(count, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        opType = _is.read(opType, 0, false);
        count = _is.read(count, 1, false);
    }
}
