package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCardListReq extends JceStruct {
    public Unk__ userInfo = null;
    public Unk__ sections = null;
    public Unk__ refresh = null;
    public Unk__ needDefaultCards = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
