package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MbItem extends JceStruct {
    public Unk__ id = null;
    public Unk__ e = null;
    public Unk__ d = null;
    public Unk__ deviceName = null;
    public Unk__ deviceType = null;
    public Unk__ bindType = null;
    public Unk__ a = null;
    public Unk__ b = null;
    public Unk__ f = null;
    public Unk__ mac = null;
    public Unk__ type = null;
    public Unk__ priority = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
