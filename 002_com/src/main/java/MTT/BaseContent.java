package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BaseContent extends JceStruct {
    public Unk__ id = null;
    public Unk__ title = null;
    public Unk__ source = null;
    public Unk__ pictures = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
