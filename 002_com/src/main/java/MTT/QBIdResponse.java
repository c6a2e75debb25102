package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QBIdResponse extends JceStruct {
    public Unk__ info = null;
    public Unk__ header = null;
    public Unk__ idStruct = null;
    public Unk__ b = null;
    public Unk__ c = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
