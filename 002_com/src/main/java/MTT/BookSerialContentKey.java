package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialContentKey extends JceStruct {
    public Unk__ serialIndex = null;
    public Unk__ sourceId = null;
    public Unk__ cacheKey = null;
    public Unk__ anchor = null;
    public Unk__ extInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
