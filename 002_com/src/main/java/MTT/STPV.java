package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STPV extends JceStruct {
    public Unk__ domain = null;
    public Unk__ pageType = null;
    public Unk__ loginType = null;
    public Unk__ flowStatCount = null;
    public Unk__ pvCount = null;
    public Unk__ flow = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
