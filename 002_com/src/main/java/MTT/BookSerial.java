package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerial extends JceStruct {
    public String bookId = "";
    public BookSerialBookInfo bookInfo = null;
    public String lastSerialName = "";
    public BookSerialCpInfo cpInfo = null;
    public Unk__ serialKey = null;
    public Anchor anchor = null;
    public String extInfo = "";
    public BookSerialSource source = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
