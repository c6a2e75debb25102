package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPBooKPayInfoReq extends JceStruct {
    public Unk__ bookId = null;
    public Unk__ serialIds = null;
    public Unk__ price = null;
    public Unk__ payType = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
