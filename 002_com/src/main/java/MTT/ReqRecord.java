package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqRecord extends JceStruct {
    public Unk__ bizErrorCode = null;
    public Unk__ totalCount = null;
    public Unk__ status = null;
    public Unk__ pkgBuildCost = null;
    public Unk__ respPackSize = null;
    public Unk__ netStackBuildCost = null;
    public Unk__ localToServerCost = null;
    public Unk__ onServerCost = null;
    public Unk__ serverCode = null;
    public Unk__ responseCost = null;
    public Unk__ respToNativeCost = null;
    public Unk__ parseCost = null;
    public Unk__ serviceCost = null;
    public Unk__ phase = null;
    public Unk__ serverIp = null;
    public Unk__ errorCode = null;
    public Unk__ statusCode = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
