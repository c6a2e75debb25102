package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpgradeReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ requestType = null;
    public Unk__ protocolVersion = null;
    public Unk__ versionInfo = null;
    public Unk__ deviceInfo = null;
    public Unk__ deviceExtInfo = null;
    public Unk__ qarMd5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
