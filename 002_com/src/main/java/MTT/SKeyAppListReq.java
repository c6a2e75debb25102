package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SKeyAppListReq extends JceStruct {
    public Unk__ userInfo = null;
    public Unk__ src = null;
    public Unk__ traceId = null;
    public Unk__ extraFlag = null;
    public Unk__ option = null;
    public Unk__ cacheMode = null;
    public Unk__ requestType = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
