package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PushRsp extends JceStruct {
    public int ret = 0;
    public int interval = 0;
    public int allSentFlag = 0;
    public Unk__ cookie = null;
    public byte[] dataVersion = null;
    public ArrayList<PushData> pushDatas = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
