package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VerifyBindInfoReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ type = null;
    public Unk__ mid = null;
    public Unk__ bindId = null;
    public Unk__ deviceId = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
