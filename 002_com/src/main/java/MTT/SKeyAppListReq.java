package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SKeyAppListReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public String src = "";
    public String traceId = "";
    public boolean extraFlag = false;
    public int option = 0;
    public int cacheMode = 0;
    public int requestType = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
