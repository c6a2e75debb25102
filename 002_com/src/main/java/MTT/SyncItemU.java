package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncItemU extends JceStruct {
    public Unk__ extra = null;
    public Unk__ lastVisitTime = null;
    public Unk__ firstVisitTime = null;
    public Unk__ syncFlag = null;
    public Unk__ content = null;
    public Unk__ serverId = null;
    public Unk__ version = null;
    public Unk__ opTime = null;
    public Unk__ deleted = null;
    public Unk__ data = null;
    public Unk__ b = null;
    public Unk__ e = null;
    public Unk__ a = null;
    public Unk__ c = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
