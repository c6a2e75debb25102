package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelCmdReq extends JceStruct {
    public TerminalReportReq report = null;
    public String channel = "";
    public int cmdId = 0;
    public byte[] body = null;
    public UserID userId = null;
    public int cpId = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
