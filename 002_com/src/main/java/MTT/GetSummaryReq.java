package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSummaryReq extends JceStruct {
    public Unk__ maxPageSize = null;
    public Unk__ pageSize = null;
    public Unk__ baseReq = null;
    public Unk__ requestType = null;
    public Unk__ authorMode = null;
    public Unk__ networkType = null;
    public Unk__ beginIndex = null;
    public Unk__ endIndex = null;
    public Unk__ needPicture = null;
    public Unk__ picQuality = null;
    public Unk__ picWidth = null;
    public Unk__ picHeight = null;
    public Unk__ density = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
