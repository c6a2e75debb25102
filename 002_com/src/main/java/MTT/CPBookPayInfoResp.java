package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPBookPayInfoResp extends JceStruct {
    public Unk__ result = null;
    public Unk__ paidSerials = null;
    public Unk__ retCode = null;
    public Unk__ detail = null;
    public Unk__ retMsg = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
