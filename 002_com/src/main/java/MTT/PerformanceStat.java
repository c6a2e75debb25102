package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PerformanceStat extends JceStruct {
    public Unk__ module = null;
    public Unk__ netStatus = null;
    public Unk__ commType = null;
    public Unk__ serverIp = null;
    public Unk__ deviceId = null;
    public Unk__ qq = null;
    public Unk__ totalTimeCost = null;
    public Unk__ totalFlowSize = null;
    public Unk__ reqRecords = null;
    public Unk__ qproxyCount = null;
    public Unk__ directCount = null;
    public Unk__ totalNetCost = null;
    public Unk__ totalServiceCost = null;
    public Unk__ avgNetStackBuildCost = null;
    public Unk__ avgOnServerCost = null;
    public Unk__ avgRespToNativeCost = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
