package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WupCostData extends JceStruct {
    public Unk__ funcName = null;
    public Unk__ serverName = null;
    public Unk__ sendTime = null;
    public Unk__ decodeTime = null;
    public Unk__ notifyTime = null;
    public Unk__ handleTime = null;
    public Unk__ inMultiPackage = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
