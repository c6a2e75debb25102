package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginReq extends JceStruct {
    public UserBase userBase = null;
    public byte[] guid = null;
    public byte[] encryptedGuid = null;
    public Unk__ imei = null;
    public Unk__ imsi = null;
    public int flag = 0;
    public Unk__ uin = null;
    public String extra = "";
    public byte actionType = (byte) 0;
    public String apkMd5 = "";
    public String token = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
