package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelMidasConfig extends JceStruct {
    public Unk__ offerId = null;
    public Unk__ params = null;
    public Unk__ isCoins = null;
    public Unk__ enableModify = null;
    public Unk__ pf = null;
    public Unk__ pfKey = null;
    public Unk__ zoneId = null;
    public Unk__ acctType = null;
    public Unk__ tokenUrl = null;
    public Unk__ payChannel = null;
    public Unk__ extraData = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
