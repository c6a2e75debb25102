package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyBindInfoReq extends JceStruct {
    public CommUserBase userBase = null;
    public int type = 0;
    public String mid = "";
    public String bindId = "";
    public Unk__ deviceId = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
