/*
 * Holds a command response as three JCE tagged fields, written and read at tags 0, 1 and 2; cmdId
 * is always written, even when 0, while a null body or status is left out.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelCmdRsp extends JceStruct {
    public byte[] body = null;
    public int cmdId = 0;
    public NovelCmdStatus status = null;

    public NovelCmdRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (body != null) {
            _os.write(body, 0);
        }
        _os.write(cmdId, 1);
        if (status != null) {
            _os.write(status, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        body = _is.read(body, 0, false);
        cmdId = _is.read(cmdId, 1, false);
        // Shared prototype for decoding tag 2, created on the first read.
        if (cache_status == null) {
            cache_status = new NovelCmdStatus();
        }
        status = (NovelCmdStatus) _is.read(cache_status, 2, false);
    }

    static NovelCmdStatus cache_status;
}
