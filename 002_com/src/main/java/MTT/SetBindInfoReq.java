package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetBindInfoReq extends JceStruct {
    public CommUserBase a = null;
    public int b = 0;
    public int c = 0;
    public String d = "";
    public Unk__ f = null;
    public byte[] g = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
