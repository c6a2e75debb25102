package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialSource extends JceStruct {
    public Unk__ sourceId = null;
    public Unk__ sourceSerialId = null;
    public Unk__ sourceUrl = null;
    public Unk__ updateTime = null;
    public Unk__ sourceName = null;
    public String showUrl = "";
    public String url = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
