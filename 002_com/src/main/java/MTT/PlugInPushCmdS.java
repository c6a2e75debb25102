/*
 * Wraps one int command at JCE tag 0; it is always written, even when 0, and a stream lacking tag
 * 0 leaves it unchanged.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PlugInPushCmdS extends JceStruct {
    public int command = 0;

    public PlugInPushCmdS() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(command, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        command = _is.read(command, 0, false);
    }
}
