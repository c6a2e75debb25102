package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetListReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ loginInfo = null;
    public Unk__ parentId = null;
    public Unk__ orderBy = null;
    public Unk__ timeout = null;
    public Unk__ smallThumb = null;
    public Unk__ largeThumb = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
