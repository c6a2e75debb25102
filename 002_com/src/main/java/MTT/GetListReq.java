package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetListReq extends JceStruct {
    public CommUserBase userBase = null;
    public Unk__ loginInfo = null;
    public String parentId = "";
    public int orderBy = 0;
    public int timeout = 0;
    public Unk__ smallThumb = null;
    public Unk__ largeThumb = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
