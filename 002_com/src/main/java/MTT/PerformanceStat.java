package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PerformanceStat extends JceStruct {
    public String module = "";
    public String netStatus = "";
    public byte commType = (byte) 0;
    public String serverIp = "";
    public Unk__ deviceId = null;
    public String qq = "";
    public int totalTimeCost = 0;
    public int totalFlowSize = 0;
    public ArrayList<ReqRecord> reqRecords = null;
    public int qproxyCount = 0;
    public int directCount = 0;
    public long totalNetCost = 0L;
    public long totalServiceCost = 0L;
    public int avgNetStackBuildCost = 0;
    public int avgOnServerCost = 0;
    public int avgRespToNativeCost = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
