/*
 * Wraps one TerminalInfo at tag 0, which the constructor can set. writeTo sends it only when
 * non-null, and readFrom decodes it against a shared TerminalInfo created on the first read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TerminalGetTokenReq extends JceStruct {
    public TerminalInfo info = null;

    public TerminalGetTokenReq() {
    }

    public TerminalGetTokenReq(TerminalInfo info) {
        this.info = info;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (info != null) {
            _os.write(info, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The shared instance only marks the struct type for tag 0; every TerminalGetTokenReq
        // reuses it.
        if (cache_info == null) {
            cache_info = new TerminalInfo();
        }
        info = (TerminalInfo) _is.read(cache_info, 0, false);
    }

    static TerminalInfo cache_info;
}
