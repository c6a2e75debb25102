package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncUserKeyU extends JceStruct {
    public String userId = "";
    public int accountType = 0;
    public String token = "";
    public Unk__ clientId = null;
    public String userAgent = "";
    public String qbId = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
