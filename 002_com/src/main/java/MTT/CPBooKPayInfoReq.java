package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPBooKPayInfoReq extends JceStruct {
    public String bookId = "";
    public String serialIds = "";
    public int price = 0;
    public int payType = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
