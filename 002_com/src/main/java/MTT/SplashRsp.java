package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SplashRsp extends JceStruct {
    public Unk__ condMd5 = null;
    public Unk__ picMd5 = null;
    public Unk__ picData = null;
    public Unk__ effectTime = null;
    public Unk__ invalidTime = null;
    public Unk__ showSecond = null;
    public Unk__ showNum = null;
    public Unk__ picUrl = null;
    public Unk__ buttons = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
