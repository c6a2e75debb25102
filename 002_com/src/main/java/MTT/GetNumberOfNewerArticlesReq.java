package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNumberOfNewerArticlesReq extends JceStruct {
    public UserBase userBase = null;
    public int platform = 0;
    public String cid = "";
    public long lastTime = 0L;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
