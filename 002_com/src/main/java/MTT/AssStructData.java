/*
 * A byte array at JCE tag 0, skipped while null as it starts, followed by an int type at tag 1
 * that is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssStructData extends JceStruct {
    public byte[] bytes = null;
    public int type = 0;

    public AssStructData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bytes != null) {
            _os.write(bytes, 0);
        }
        _os.write(type, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bytes = _is.read(bytes, 0, false);
        type = _is.read(type, 1, false);
    }
}
