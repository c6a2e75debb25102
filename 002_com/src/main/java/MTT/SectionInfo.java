package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SectionInfo extends JceStruct {
    public int id = 0;
    public Unk__ name = null;
    public int flags = 0;
    public int status = 0;
    public String md5 = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
