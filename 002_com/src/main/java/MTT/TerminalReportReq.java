package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TerminalReportReq extends JceStruct {
    public int costTime = 0;
    public int reportType = 0;
    public String cmdInfo = "";
    public int resultCode = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
