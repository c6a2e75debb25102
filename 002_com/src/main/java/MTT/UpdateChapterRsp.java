package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpdateChapterRsp extends JceStruct {
    public Unk__ result = null;
    public Unk__ serialIds = null;
    public Unk__ updateTime = null;
    public Unk__ anchorCount = null;
    public Unk__ matchedAnchor = null;
    public Unk__ serials = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
