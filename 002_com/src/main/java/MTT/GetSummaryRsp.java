package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetSummaryRsp extends JceStruct {
    public int showComment = 0;
    public ArrayList<ToupaiSite> toupaiSites = null;
    public ArrayList<LockSummary> lockSummaries = null;
    public ArrayList<BoardSummaryRsp> boardSummaries = null;
    public long beginTime = 0L;
    public long endTime = 0L;
    public int sourceType = 0;
    public ArrayList<Content> contents = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
