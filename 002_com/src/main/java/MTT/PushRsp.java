package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushRsp extends JceStruct {
    public Unk__ ret = null;
    public Unk__ interval = null;
    public Unk__ allSentFlag = null;
    public Unk__ cookie = null;
    public Unk__ dataVersion = null;
    public Unk__ pushDatas = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
