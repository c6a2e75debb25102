package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ guid = null;
    public Unk__ encryptedGuid = null;
    public Unk__ imei = null;
    public Unk__ imsi = null;
    public Unk__ flag = null;
    public Unk__ uin = null;
    public Unk__ extra = null;
    public Unk__ actionType = null;
    public Unk__ apkMd5 = null;
    public Unk__ token = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
