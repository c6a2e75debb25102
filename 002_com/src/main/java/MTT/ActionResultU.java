package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ActionResultU extends JceStruct {
    public Unk__ action = null;
    public Unk__ extra = null;
    public Unk__ time = null;
    public Unk__ actionType = null;
    public Unk__ localId = null;
    public Unk__ serverId = null;
    public Unk__ version = null;
    public Unk__ result = null;
    public Unk__ b = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
