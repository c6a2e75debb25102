package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TerminalReportReq extends JceStruct {
    public Unk__ costTime = null;
    public Unk__ reportType = null;
    public Unk__ cmdInfo = null;
    public Unk__ resultCode = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
