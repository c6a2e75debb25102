package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelMidasConfig extends JceStruct {
    public String offerId = "";
    public String params = "";
    public boolean isCoins = false;
    public boolean enableModify = false;
    public String pf = "";
    public String pfKey = "";
    public String zoneId = "";
    public String acctType = "";
    public String tokenUrl = "";
    public String payChannel = "";
    public byte[] extraData = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
