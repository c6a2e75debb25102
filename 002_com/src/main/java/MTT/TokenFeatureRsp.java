package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TokenFeatureRsp extends JceStruct {
    public Unk__ f = null;
    public Unk__ c = null;
    public Unk__ g = null;
    public Unk__ i = null;
    public Unk__ h = null;
    public Unk__ j = null;
    public Unk__ d = null;
    public Unk__ a = null;
    public Unk__ returnCode = null;
    public Unk__ token = null;
    public Unk__ onOff = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
