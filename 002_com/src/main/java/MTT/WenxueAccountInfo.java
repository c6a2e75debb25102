/*
 * Wraps an int balance at JCE tag 0, always written; a missing tag on read leaves balance
 * unchanged.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WenxueAccountInfo extends JceStruct {
    public int balance = 0;

    public WenxueAccountInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(balance, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        balance = _is.read(balance, 0, false);
    }
}
