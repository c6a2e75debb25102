package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MbItem extends JceStruct {
    public byte[] id = null;
    public int e = 0;
    public String d = "";
    public String deviceName = "";
    public int deviceType = 0;
    public int bindType = 0;
    public byte[] a = null;
    public int b = 0;
    public int f = 0;
    public byte[] mac = null;
    public int type = 0;
    public int priority = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
