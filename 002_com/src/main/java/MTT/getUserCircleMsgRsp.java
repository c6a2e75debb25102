/*
 * Holds one message count as JCE tag 0, always written; readFrom keeps the current count, 0 by
 * default, when the tag is absent.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class getUserCircleMsgRsp extends JceStruct {
    public int msgCount = 0;

    public getUserCircleMsgRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(msgCount, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        msgCount = _is.read(msgCount, 0, false);
    }
}
