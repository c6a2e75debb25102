package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpgradeReq extends JceStruct {
    public UserBase userBase = null;
    public int requestType = 0;
    public int protocolVersion = 0;
    public Unk__ versionInfo = null;
    public Unk__ deviceInfo = null;
    public Unk__ deviceExtInfo = null;
    public String qarMd5 = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
