package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OptContentRsp extends JceStruct {
    public Unk__ contents = null;
    public Unk__ bookId = null;
    public Unk__ result = null;
    public Unk__ serialContents = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
