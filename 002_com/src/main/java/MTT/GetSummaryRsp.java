package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSummaryRsp extends JceStruct {
    public Unk__ showComment = null;
    public Unk__ toupaiSites = null;
    public Unk__ lockSummaries = null;
    public Unk__ boardSummaries = null;
    public Unk__ beginTime = null;
    public Unk__ endTime = null;
    public Unk__ sourceType = null;
    public Unk__ contents = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
