package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageBindChange extends JceStruct {
    public int bindType = 0;
    public MbItem item = null;
    public int action = 0;
    public Unk__ extra = null;
    public int a = 0;
    public String group = "";
    public String replacedMac = "";
    public int changeType = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
