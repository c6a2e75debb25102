package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialContentKey extends JceStruct {
    public int serialIndex = 0;
    public String sourceId = "";
    public String cacheKey = "";
    public Anchor anchor = null;
    public String extInfo = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
