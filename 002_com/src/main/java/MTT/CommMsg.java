package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommMsg extends JceStruct {
    public Unk__ data = null;
    public Unk__ url = null;
    public Unk__ title = null;
    public Unk__ content = null;
    public Unk__ body = null;
    public Unk__ payload = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
