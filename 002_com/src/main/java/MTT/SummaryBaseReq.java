package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SummaryBaseReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ sourceType = null;
    public Unk__ cid = null;
    public Unk__ sid = null;
    public Unk__ eid = null;
    public Unk__ type = null;
    public Unk__ platform = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
