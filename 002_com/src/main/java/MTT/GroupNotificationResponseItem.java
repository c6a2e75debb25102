/*
 * Carries two ints, written at tags 0 and 1 on every call even when zero, and read back in the
 * same order as optional fields.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GroupNotificationResponseItem extends JceStruct {
    public int b = 0;
    public int a = 0;

    public GroupNotificationResponseItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(b, 0);
        _os.write(a, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        b = _is.read(b, 0, false);
        a = _is.read(a, 1, false);
    }
}
