package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SummaryBaseReq extends JceStruct {
    public UserBase userBase = null;
    public int sourceType = 0;
    public String cid = "";
    public long sid = 0L;
    public long eid = 0L;
    public int type = 0;
    public int platform = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
