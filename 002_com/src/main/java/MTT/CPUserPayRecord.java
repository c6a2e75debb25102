package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CPUserPayRecord extends JceStruct {
    public Unk__ bookId = null;
    public Unk__ title = null;
    public Unk__ author = null;
    public Unk__ coverUrl = null;
    public Unk__ rating = null;
    public Unk__ score = null;
    public Unk__ updateTime = null;
    public Unk__ lastSerialName = null;
    public Unk__ lastSerialUrl = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
