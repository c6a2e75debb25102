package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserBookInfo extends JceStruct {
    public Unk__ book = null;
    public Unk__ cpId = null;
    public Unk__ detail = null;
    public Unk__ readInfo = null;
    public Unk__ a = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
