package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageFile extends JceStruct {
    public Unk__ b = null;
    public Unk__ a = null;
    public Unk__ e = null;
    public Unk__ c = null;
    public Unk__ d = null;
    public Unk__ url = null;
    public Unk__ name = null;
    public Unk__ modifyTime = null;
    public Unk__ size = null;
    public Unk__ mimeType = null;
    public Unk__ title = null;
    public Unk__ timestamp = null;
    public Unk__ downloadUrl = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
