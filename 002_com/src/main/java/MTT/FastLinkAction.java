package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLinkAction extends JceStruct {
    public Unk__ link = null;
    public Unk__ type = null;
    public Unk__ prevLink = null;
    public Unk__ app1 = null;
    public Unk__ app2 = null;
    public Unk__ actionType = null;
    public Unk__ firstLink = null;
    public Unk__ secondLink = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
