package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMbRequest extends JceStruct {
    public CommUserBase a = null;
    public int b = 0;
    public Unk__ d = null;
    public Unk__ c = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
