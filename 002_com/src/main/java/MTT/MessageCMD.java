/*
 * Wraps one command string at JCE tag 0. A null cmd is not written, and an absent tag on read
 * leaves cmd unchanged.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageCMD extends JceStruct {
    public String cmd = "";

    public MessageCMD() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cmd != null) {
            _os.write(cmd, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cmd = _is.read(cmd, 0, false);
    }
}
