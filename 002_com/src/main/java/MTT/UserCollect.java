package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserCollect extends JceStruct {
    public String bookId = "";
    public Unk__ currentChapter = null;
    public long addTime = 0L;
    public Unk__ readTime = null;
    public Unk__ readProgress = null;
    public Anchor lastAnchor = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
