package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialContent extends JceStruct {
    public Unk__ content = null;
    public Unk__ serialInfo = null;
    public Unk__ payInfo = null;
    public Unk__ key = null;
    public Unk__ sourceUrl = null;
    public Unk__ serial = null;
    public Unk__ serialName = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
