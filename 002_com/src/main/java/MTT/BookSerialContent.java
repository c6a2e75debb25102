package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialContent extends JceStruct {
    public String content = "";
    public BookSerialInfo serialInfo = null;
    public ChapPayInfo payInfo = null;
    public BookSerialContentKey key = null;
    public Unk__ sourceUrl = null;
    public BookSerial serial = null;
    public String serialName = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
