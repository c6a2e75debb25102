package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterIdStruct extends JceStruct {
    public Unk__ id = null;
    public Unk__ type = null;
    public Unk__ a = null;
    public Unk__ b = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
