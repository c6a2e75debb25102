package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushReportMsg extends JceStruct {
    public Unk__ appId = null;
    public Unk__ msgId = null;
    public Unk__ eventType = null;
    public Unk__ action = null;
    public Unk__ actionValue = null;
    public Unk__ extra = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
