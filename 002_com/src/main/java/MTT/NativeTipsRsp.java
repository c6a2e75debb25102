package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NativeTipsRsp extends JceStruct {
    public Unk__ result = null;
    public Unk__ retCode = null;
    public Unk__ title = null;
    public Unk__ tipType = null;
    public Unk__ tipText = null;
    public Unk__ enableFlag = null;
    public Unk__ url = null;
    public Unk__ tipsType = null;
    public Unk__ subType = null;
    public Unk__ content = null;
    public Unk__ actionText = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
