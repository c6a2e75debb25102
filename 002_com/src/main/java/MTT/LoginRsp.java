package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginRsp extends JceStruct {
    public byte[] loginData = null;
    public VerifyRspExt verifyExt = null;
    public Unk__ loginResult = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
