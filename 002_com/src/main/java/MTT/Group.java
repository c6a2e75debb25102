package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Group extends JceStruct {
    public Unk__ type = null;
    public Unk__ items = null;
    public Unk__ extra = null;
    public Unk__ d = null;
    public Unk__ c = null;
    public Unk__ b = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
