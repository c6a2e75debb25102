package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpdateChapterReq extends JceStruct {
    public Unk__ bookId = null;
    public Unk__ updateType = null;
    public Unk__ lastUpdateTime = null;
    public Unk__ anchorCount = null;
    public Unk__ anchors = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
