package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageBindChange extends JceStruct {
    public Unk__ bindType = null;
    public Unk__ item = null;
    public Unk__ action = null;
    public Unk__ extra = null;
    public Unk__ a = null;
    public Unk__ group = null;
    public Unk__ replacedMac = null;
    public Unk__ changeType = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
