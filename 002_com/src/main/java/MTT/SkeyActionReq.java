package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SkeyActionReq extends JceStruct {
    public Unk__ userInfo = null;
    public Unk__ actions = null;
    public Unk__ limitMode = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
