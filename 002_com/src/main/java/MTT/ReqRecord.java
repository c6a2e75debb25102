package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqRecord extends JceStruct {
    public int bizErrorCode = 0;
    public int totalCount = 0;
    public int status = 0;
    public long pkgBuildCost = 0L;
    public int respPackSize = 0;
    public int netStackBuildCost = 0;
    public int localToServerCost = 0;
    public int onServerCost = 0;
    public int serverCode = 0;
    public int responseCost = 0;
    public int respToNativeCost = 0;
    public int parseCost = 0;
    public int serviceCost = 0;
    public String phase = "";
    public String serverIp = "";
    public int errorCode = 0;
    public int statusCode = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
