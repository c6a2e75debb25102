package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WupCostData extends JceStruct {
    public int funcName = 0;
    public int serverName = 0;
    public long sendTime = 0L;
    public long decodeTime = 0L;
    public long notifyTime = 0L;
    public long handleTime = 0L;
    public boolean inMultiPackage = false;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
