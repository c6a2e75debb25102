/*
 * Holds a byte array at tag 0. It is written only when non-null and stays null after readFrom if
 * tag 0 is absent, since null is its fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsExtraInfo extends JceStruct {
    public byte[] data = null;

    public TipsExtraInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = _is.read(data, 0, false);
    }
}
