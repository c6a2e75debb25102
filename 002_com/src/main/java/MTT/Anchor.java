package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Anchor extends JceStruct {
    public Unk__ serialId = null;
    public int serialIndex = 0;
    public String serialName = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
