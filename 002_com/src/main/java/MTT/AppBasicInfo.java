package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppBasicInfo extends JceStruct {
    public Unk__ type = null;
    public Unk__ subType = null;
    public Unk__ code = null;
    public Unk__ url = null;
    public Unk__ extName = null;
    public Unk__ extType = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
