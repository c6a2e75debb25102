package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Message extends JceStruct {
    public Unk__ type = null;
    public Unk__ content = null;
    public Unk__ a = null;
    public Unk__ b = null;
    public Unk__ c = null;
    public Unk__ d = null;
    public Unk__ source = null;
    public Unk__ deviceName = null;
    public Unk__ data = null;
    public Unk__ openMode = null;
    public Unk__ senderName = null;
    public Unk__ body = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
