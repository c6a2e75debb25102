package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Anchor extends JceStruct {
    public Unk__ serialId = null;
    public Unk__ serialIndex = null;
    public Unk__ serialName = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
