package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SectionInfo extends JceStruct {
    public Unk__ id = null;
    public Unk__ name = null;
    public Unk__ flags = null;
    public Unk__ status = null;
    public Unk__ md5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
