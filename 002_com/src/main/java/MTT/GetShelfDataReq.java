package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetShelfDataReq extends JceStruct {
    public Unk__ start = null;
    public Unk__ count = null;
    public Unk__ skinId = null;
    public Unk__ bannerId = null;
    public Unk__ dataTypes = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
