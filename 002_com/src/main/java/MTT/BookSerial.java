package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerial extends JceStruct {
    public Unk__ bookId = null;
    public Unk__ bookInfo = null;
    public Unk__ lastSerialName = null;
    public Unk__ cpInfo = null;
    public Unk__ serialKey = null;
    public Unk__ anchor = null;
    public Unk__ extInfo = null;
    public Unk__ source = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
