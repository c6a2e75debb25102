package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushData extends JceStruct {
    public int a = 0;
    public int e = 0;
    public int b = 0;
    public byte[] c = null;
    public String g = "";
    public byte h = (byte) 0;
    public byte f = (byte) 0;
    public byte i = (byte) 0;
    public int appId = 0;
    public Unk__ payload = null;
    public int dedupFlag = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
