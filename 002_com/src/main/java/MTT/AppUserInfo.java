package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppUserInfo extends JceStruct {
    public String deviceId = "";
    public byte[] deviceKey = null;
    public String userAgent = "";
    public String accountId = "";
    public String comments = "";
    public String sid = "";
    public int option = 0;
    public ReportInfo reportInfo = null;
    public boolean extraFlag = false;
    public int linkType = 0;
    public boolean enableFlag = false;
    public Unk__ guid = null;
    public boolean validLogin = false;
    public String qbId = "";
    public int accountType = 0;
    public Unk__ guestToken = null;
    public int screenWidth = 0;
    public int screenDensityDpi = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
