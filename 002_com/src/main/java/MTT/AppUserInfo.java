package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppUserInfo extends JceStruct {
    public Unk__ deviceId = null;
    public Unk__ deviceKey = null;
    public Unk__ userAgent = null;
    public Unk__ accountId = null;
    public Unk__ comments = null;
    public Unk__ sid = null;
    public Unk__ option = null;
    public Unk__ reportInfo = null;
    public Unk__ extraFlag = null;
    public Unk__ linkType = null;
    public Unk__ enableFlag = null;
    public Unk__ guid = null;
    public Unk__ validLogin = null;
    public Unk__ qbId = null;
    public Unk__ accountType = null;
    public Unk__ guestToken = null;
    public Unk__ screenWidth = null;
    public Unk__ screenDensityDpi = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
