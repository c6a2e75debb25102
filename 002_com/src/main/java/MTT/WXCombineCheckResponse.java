/*
 * Wraps one int at JCE tag 0, always written; on read, a missing tag leaves the current value, 0
 * for a new instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXCombineCheckResponse extends JceStruct {
    public int b = 0;

    public WXCombineCheckResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(b, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        b = _is.read(b, 0, false);
    }
}
