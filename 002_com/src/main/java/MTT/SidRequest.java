package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SidRequest extends JceStruct {
    public Unk__ sid = null;
    public Unk__ qq = null;
    public Unk__ uin = null;
    public Unk__ a2 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
