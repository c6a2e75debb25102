package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class STFlowData extends JceStruct {
    public Unk__ key = null;
    public Unk__ startTime = null;
    public Unk__ endTime = null;
    public Unk__ wifiRequestFlow = null;
    public Unk__ wifiResponseFlow = null;
    public Unk__ mobileRequestFlow = null;
    public Unk__ mobileResponseFlow = null;
    public Unk__ moduleName = null;
    public Unk__ secondaryRequestFlow = null;
    public Unk__ secondaryResponseFlow = null;
    public Unk__ primaryRequestFlow = null;
    public Unk__ primaryResponseFlow = null;
    public Unk__ requestName = null;
    public Unk__ requestTime = null;
    public Unk__ reportTime = null;
    public Unk__ baseRequestFlow = null;
    public Unk__ baseResponseFlow = null;
    public Unk__ requestFlow = null;
    public Unk__ responseFlow = null;
    public Unk__ flowType = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
