/*
 * Three ints under JCE tags 0, 1 and 2, all always written, so every encoding has all three tags;
 * readFrom reads each as optional, with the current value as fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppPushOnOffInfo extends JceStruct {
    public int a = 0;
    public int b = 0;
    public int c = 0;

    public AppPushOnOffInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        _os.write(c, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
    }
}
