package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadPvStatInfo extends JceStruct {
    public Unk__ type = null;
    public Unk__ appKey = null;
    public Unk__ channel = null;
    public Unk__ pageKey = null;
    public Unk__ articleId = null;
    public Unk__ readCount = null;
    public Unk__ title = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
