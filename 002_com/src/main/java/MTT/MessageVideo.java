package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageVideo extends JceStruct {
    public Unk__ a = null;
    public Unk__ c = null;
    public Unk__ b = null;
    public Unk__ f = null;
    public Unk__ d = null;
    public Unk__ e = null;
    public Unk__ title = null;
    public Unk__ webUrl = null;
    public Unk__ videoUrl = null;
    public Unk__ position = null;
    public Unk__ duration = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
