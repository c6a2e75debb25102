package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelCmdReq extends JceStruct {
    public Unk__ report = null;
    public Unk__ channel = null;
    public Unk__ cmdId = null;
    public Unk__ body = null;
    public Unk__ userId = null;
    public Unk__ cpId = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
