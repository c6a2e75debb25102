package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SoftAnalyseInfo extends JceStruct {
    public int safeLevel = 0;
    public String advice = "";
    public String detailDesc = "";
    public String detailTitle = "";
    public int riskType = 0;
    public String levelDesc = "";
    public String checkAdvise = "";
    public String checkDesc = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
