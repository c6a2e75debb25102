/*
 * Wraps one int force at JCE tag 0; it is always written, even when 0, and read back optionally.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PreferencesReqByCmdProxy extends JceStruct {
    public int force = 0;

    public PreferencesReqByCmdProxy() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(force, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        force = _is.read(force, 0, false);
    }
}
