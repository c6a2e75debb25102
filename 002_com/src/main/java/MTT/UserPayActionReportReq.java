package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserPayActionReportReq extends JceStruct {
    public String serialIds = "";
    public String bookId = "";
    public int price = 0;
    public int payType = 0;
    public int result = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
