package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STFlowData extends JceStruct {
    public String key = "";
    public long startTime = 0L;
    public long endTime = 0L;
    public Unk__ wifiRequestFlow = null;
    public Unk__ wifiResponseFlow = null;
    public Unk__ mobileRequestFlow = null;
    public Unk__ mobileResponseFlow = null;
    public String moduleName = "";
    public Unk__ secondaryRequestFlow = null;
    public Unk__ secondaryResponseFlow = null;
    public Unk__ primaryRequestFlow = null;
    public Unk__ primaryResponseFlow = null;
    public String requestName = "";
    public Unk__ requestTime = null;
    public long reportTime = 0L;
    public Unk__ baseRequestFlow = null;
    public Unk__ baseResponseFlow = null;
    public Unk__ requestFlow = null;
    public Unk__ responseFlow = null;
    public String flowType = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
