package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSummaryReq extends JceStruct {
    public int maxPageSize = 0;
    public int pageSize = 0;
    public SummaryBaseReq baseReq = null;
    public int requestType = 0;
    public boolean authorMode = false;
    public int networkType = 0;
    public int beginIndex = 0;
    public int endIndex = 0;
    public boolean needPicture = false;
    public int picQuality = 0;
    public int picWidth = 0;
    public int picHeight = 0;
    public float density = 0f;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
