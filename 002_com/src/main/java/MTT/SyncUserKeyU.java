package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncUserKeyU extends JceStruct {
    public Unk__ userId = null;
    public Unk__ accountType = null;
    public Unk__ token = null;
    public Unk__ clientId = null;
    public Unk__ userAgent = null;
    public Unk__ qbId = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
