/*
 * Wraps one int code at JCE tag 0; the code is always written, and reading a stream without tag 0
 * leaves it unchanged.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelCmdStatus extends JceStruct {
    public int code = 0;

    public NovelCmdStatus() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
    }
}
