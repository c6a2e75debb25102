/*
 * A single int discount as JCE tag 0, always written; when the tag is absent on read, the current
 * value stays, 0 by default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class userBookDiscount extends JceStruct {
    public int discount = 0;

    public userBookDiscount() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(discount, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        discount = _is.read(discount, 0, false);
    }
}
