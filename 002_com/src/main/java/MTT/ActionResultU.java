package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ActionResultU extends JceStruct {
    public int action = 0;
    public String extra = "";
    public long time = 0L;
    public String actionType = "";
    public String localId = "";
    public String serverId = "";
    public long version = 0L;
    public int result = 0;
    public String b = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
