package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BrokerUserInfo extends JceStruct {
    public Unk__ userId = null;
    public String userAgent = "";
    public String localeCode = "";
    public Unk__ deviceInfo = null;
    public Unk__ clientInfo = null;
    public byte deviceFlag = (byte) 0;
    public String apnName = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
