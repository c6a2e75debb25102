package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgStatColumnOp extends JceStruct {
    public Unk__ columnId = null;
    public Unk__ opType = null;
    public Unk__ pageType = null;
    public Unk__ extInfo = null;
    public Unk__ count = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
