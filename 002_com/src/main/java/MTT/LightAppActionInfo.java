/*
 * Pairs an app id with an action code, both ints at JCE tags 0 and 1 and always written, so an
 * unset field travels as 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppActionInfo extends JceStruct {
    public int appId = 0;
    public int action = 0;

    public LightAppActionInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appId, 0);
        _os.write(action, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        action = _is.read(action, 1, false);
    }
}
