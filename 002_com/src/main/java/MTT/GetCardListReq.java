package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetCardListReq extends JceStruct {
    public NavUserInfo userInfo = null;
    public ArrayList<SectionInfo> sections = null;
    public int refresh = 0;
    public short needDefaultCards = (short) 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
