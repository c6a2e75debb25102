package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TransportRequest extends JceStruct {
    public CommUserBase a = null;
    public ArrayList<BinaryGuid> b = null;
    public Message c = null;
    public Unk__ d = null;
    public int e = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
