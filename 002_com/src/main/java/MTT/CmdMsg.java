/*
 * Carries a command string and a raw byte-array parameter block as JCE tags 0 and 1, each left out
 * when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CmdMsg extends JceStruct {
    public String command = "";
    public byte[] params = null;

    public CmdMsg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (command != null) {
            _os.write(command, 0);
        }
        if (params != null) {
            _os.write(params, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Both reads are optional and fall back to the current values of the fields.
        command = _is.read(command, 0, false);
        params = _is.read(params, 1, false);
    }
}
