package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppPushCtlReq extends JceStruct {
    public Unk__ a = null;
    public int b = 0;
    public int c = 0;
    public byte e = (byte) 0;
    public byte f = (byte) 0;
    public String d = "";
    public byte[] g = null;
    public byte h = (byte) 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
