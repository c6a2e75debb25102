package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppAction extends JceStruct {
    public Unk__ source = null;
    public Unk__ appId = null;
    public Unk__ actionType = null;
    public Unk__ count = null;
    public Unk__ position = null;
    public Unk__ extInfo = null;
    public Unk__ pageType = null;
    public Unk__ action = null;
    public Unk__ report = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
