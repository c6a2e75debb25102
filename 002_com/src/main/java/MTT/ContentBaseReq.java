package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ContentBaseReq extends JceStruct {
    public int sourceType = 0;
    public String cid = "";
    public UserBase userBase = null;
    public ArrayList<Long> ids = null;
    public int platform = 0;
    public ArrayList<CidSummaryId> cidSummaryIds = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
