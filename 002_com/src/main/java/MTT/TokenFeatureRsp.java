package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TokenFeatureRsp extends JceStruct {
    public int f = 0;
    public int c = 0;
    public String g = "";
    public Unk__ i = null;
    public int h = 0;
    public byte[] j = null;
    public Unk__ d = null;
    public int a = 0;
    public Unk__ returnCode = null;
    public Unk__ token = null;
    public Unk__ onOff = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
