package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserPayActionReportReq extends JceStruct {
    public Unk__ serialIds = null;
    public Unk__ bookId = null;
    public Unk__ price = null;
    public Unk__ payType = null;
    public Unk__ result = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
