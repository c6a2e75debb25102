package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNumberOfNewerArticlesReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ platform = null;
    public Unk__ cid = null;
    public Unk__ lastTime = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
