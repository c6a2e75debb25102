package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Message extends JceStruct {
    public int type = 0;
    public Intent content = null;
    public int a = 0;
    public byte[] b = null;
    public Unk__ c = null;
    public int d = 0;
    public int source = 0;
    public Unk__ deviceName = null;
    public byte[] data = null;
    public int openMode = 0;
    public String senderName = "";
    public byte[] body = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
