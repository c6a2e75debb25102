package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushData extends JceStruct {
    public Unk__ a = null;
    public Unk__ e = null;
    public Unk__ b = null;
    public Unk__ c = null;
    public Unk__ g = null;
    public Unk__ h = null;
    public Unk__ f = null;
    public Unk__ i = null;
    public Unk__ appId = null;
    public Unk__ payload = null;
    public Unk__ dedupFlag = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
