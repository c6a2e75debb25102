package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STPV extends JceStruct {
    public String domain = "";
    public int pageType = 0;
    public int loginType = 0;
    public int flowStatCount = 0;
    public int pvCount = 0;
    public Unk__ flow = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
