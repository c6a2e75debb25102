package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BoardSummaryRsp extends JceStruct {
    public Unk__ summaries = null;
    public Unk__ boardId = null;
    public Unk__ boardTitle = null;
    public Unk__ boardLayout = null;
    public Unk__ boardStyle = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
