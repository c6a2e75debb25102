package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class optBookReq extends JceStruct {
    public Unk__ optType = null;
    public Unk__ bookIds = null;
    public Unk__ cpIds = null;
    public Unk__ collects = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
