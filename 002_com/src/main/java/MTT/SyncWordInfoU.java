/*
 * Holds two strings, keyword at tag 0 and keyExtra at tag 1. Each is written only when non-null
 * and read back with its current value as the fallback, so a null field arrives as the reader's
 * own default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncWordInfoU extends JceStruct {
    public String keyword = "";
    public String keyExtra = "";

    public SyncWordInfoU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (keyword != null) {
            _os.write(keyword, 0);
        }
        if (keyExtra != null) {
            _os.write(keyExtra, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        keyword = _is.read(keyword, 0, false);
        keyExtra = _is.read(keyExtra, 1, false);
    }
}
