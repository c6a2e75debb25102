package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FingerSearchReq extends JceStruct {
    public Unk__ guid = null;
    public Unk__ text = null;
    public Unk__ textOffset = null;
    public Unk__ surroundingText = null;
    public Unk__ surroundingOffset = null;
    public Unk__ left = null;
    public Unk__ top = null;
    public Unk__ right = null;
    public Unk__ bottom = null;
    public Unk__ url = null;
    public Unk__ title = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
