package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BrokerUserInfo extends JceStruct {
    public Unk__ userId = null;
    public Unk__ userAgent = null;
    public Unk__ localeCode = null;
    public Unk__ deviceInfo = null;
    public Unk__ clientInfo = null;
    public Unk__ deviceFlag = null;
    public Unk__ apnName = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
