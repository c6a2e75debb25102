package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class HotListRsp extends JceStruct {
    public Unk__ hotWords = null;
    public Unk__ source = null;
    public Unk__ interval = null;
    public Unk__ disabled = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
