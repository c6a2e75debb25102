package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class HotListRsp extends JceStruct {
    public ArrayList<HotWordInfo> hotWords = null;
    public String source = "";
    public Unk__ interval = null;
    public boolean disabled = false;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
