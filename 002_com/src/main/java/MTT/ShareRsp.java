package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareRsp extends JceStruct {
    public Unk__ url = null;
    public Unk__ picUrl = null;
    public Unk__ title = null;
    public Unk__ isShortUrl = null;
    public Unk__ shareTail = null;
    public Unk__ summary = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
