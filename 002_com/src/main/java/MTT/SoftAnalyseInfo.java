package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SoftAnalyseInfo extends JceStruct {
    public Unk__ safeLevel = null;
    public Unk__ advice = null;
    public Unk__ detailDesc = null;
    public Unk__ detailTitle = null;
    public Unk__ riskType = null;
    public Unk__ levelDesc = null;
    public Unk__ checkAdvise = null;
    public Unk__ checkDesc = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
